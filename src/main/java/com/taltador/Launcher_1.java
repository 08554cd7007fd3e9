/*
 * Runs the start-up steps in a fixed order, each triggered by the end of the one before. onCreate
 * starts buddyLibService if needed and posts waitForService, which polls until CallController is
 * ready. fetchApiUrl then refreshes the stored API URL, and every outcome of it (offline, failed
 * or answered) calls loadContacts. loadContacts may stop to ask for the contacts permission, in
 * which case onRequestPermissionsResult resumes the chain. openNext ends it by choosing the next
 * screen.
 */
package com.taltador;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.taltador.buddyInterface.APIService;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddyLibs.buddyLibService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.ContactItem;
import com.taltador.buddySupportMods.NetworkChecker;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The start: brings up the call service and waits for its core, fetches the bootstrap file that
 * names the API server, loads the device contacts, then opens the home screen when an account is
 * stored and the phone number screen when not.
 */
public class Launcher_1 extends Activity {
    /**
     * Filled in place on every start, so Home_4.contacts, which is this same list, follows it.
     */
    public static ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();
    private Handler handler;
    BuddyStore settings;

    /**
     * Re-posts itself every 30 ms until the core is ready; onDestroy removes it if the screen goes
     * first.
     */
    private final Runnable waitForService = new Runnable() {
        @Override
        public void run() {
            if (CallController.isReady()) {
                fetchApiUrl();
            } else {
                handler.postDelayed(this, 30);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new BuddyStore(this);
        handler = new Handler();
        if (!buddyLibService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, buddyLibService.class));
        }
        // Posted rather than run directly, so the first check happens after onCreate returns.
        handler.post(waitForService);
    }

    /**
     * Offline, or when the file can't be read, the API server stored last time stays.
     */
    private void fetchApiUrl() {
        if (!new NetworkChecker(this).isConnected()) {
            loadContacts();
            return;
        }
        try {
            // Built from the fixed bootstrap host, not from the stored API URL that this request
            // may replace.
            new Retrofit.Builder().baseUrl(ApiConfig.baseHost).build().create(APIService.class)
                    .getAPIUrl(ApiConfig.baseUrlPath).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String baseURL = new JSONObject(new String(response.body().bytes())).getString("baseURL");
                        // An empty baseURL keeps the stored one; any read or parse error lands in
                        // the catch, and contacts load anyway.
                        if (!TextUtils.isEmpty(baseURL))
                            settings.setApiUrl(baseURL);
                    } catch (IOException | JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    loadContacts();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    loadContacts();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            loadContacts();
        }
    }

    private void loadContacts() {
        // From Android 6.0 on, without the permission the method asks and returns;
        // onRequestPermissionsResult calls it again once granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            return;
        }
        // Cleared before filling, since the static list outlives this activity and a later start
        // would otherwise add every contact again.
        contactList.clear();
        // One row per phone number, so a contact with two numbers gives two items, sorted by
        // display name; indexes 0 and 1 follow the projection order.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactList.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        openNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is cancelled, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        settings.setPermissionContact(granted ? "granted" : "denied");
        if (granted)
            loadContacts();
        else
            openNext();
    }

    private void openNext() {
        // Any non-null stored username, even an empty one, leads to Home_4.
        Class<?> next = settings.getUsername() != null ? Home_4.class : PhoneNumber_2.class;
        startActivity(new Intent(this, next));
        // Finished so Back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(waitForService);
        super.onDestroy();
    }
}
