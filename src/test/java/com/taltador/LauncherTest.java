/*
 * Robolectric tests start the app cold through TestSupport.launch and check which screen it ends
 * on. One case clears the stored data and expects the phone number screen, a ready call controller
 * and the test backend's URL saved as the API URL. The other signs in and registers a fake
 * contacts provider, then expects the home screen with three tabs, the balance text and the first
 * contact loaded. Each test starts the backend first, and tearDown resets TestSupport after every
 * test.
 */
package com.taltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.BuddyStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start: Launcher_1 brings up the call service, learns the API server from the bootstrap file,
 * loads the contacts and opens the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The phone book, holding one contact.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Each query returns the same single row, whatever its selection. The row has two values,
         * so the caller's projection must name exactly two columns, or MatrixCursor rejects the
         * row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ann", "+94 77 123 4567"});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded, so Robolectric can create it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The type and write methods are stubs, because these tests only read contacts.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void freshInstallEndsOnPhoneNumberScreen() {
        BackendServer backend = TestSupport.backend();
        // A store built on the application context is wiped before launch, so the app finds no
        // saved account.
        new BuddyStore(TestSupport.app()).clearAll();

        Activity screen = TestSupport.launch();

        assertTrue(screen instanceof PhoneNumber_2);
        assertTrue(CallController.isReady());
        // A new BuddyStore on the launched screen reads back the URL that launch stored, which
        // must be the backend's own URL.
        assertEquals(backend.url(), new BuddyStore(screen).getApiUrl());
        // isShown also needs every ancestor to be visible, so all four sign-up controls must
        // really be on screen.
        for (int id : new int[]{R.id.countryCode, R.id.enter_phone_number_et, R.id.checkbox_terms, R.id.enter_submit_phone_number_iv}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }

    @Test
    public void storedAccountEndsOnHomeWithItsBalanceAndContacts() {
        TestSupport.backend();
        TestSupport.signIn();
        // Registering Contacts under ContactsContract.AUTHORITY sends the app's contact queries to
        // the one-row provider above.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);

        Activity screen = TestSupport.launch();

        assertTrue(screen instanceof Home_4);
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount());
        TextView credits = screen.findViewById(R.id.txtCreditValue);
        // The credit text arrives after launch, so the test waits for it instead of asserting at
        // once. 12.50 is the signed-in account's balance before any purchase.
        TestSupport.waitFor(() -> credits.getText().toString().equals("Credits: 12.50"));
        // contactList is static on Launcher_1 and holds the provider's single row.
        assertEquals("Ann", Launcher_1.contactList.get(0).name);
    }
}
