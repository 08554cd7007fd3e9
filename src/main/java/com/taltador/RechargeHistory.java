/*
 * Shows the account's recharge history in a vertical list loaded from the server when the screen
 * opens. RechargeLoader gets the item list, adapter, empty-state text and list view, and
 * RechargeCallback gets that loader for the asynchronous fetch. This activity only starts the
 * request and shows a loading dialog. Without a network connection, an error dialog appears and
 * nothing is requested.
 */
package com.taltador;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.RechargeHistoryPack.RechargeAdapter;
import com.taltador.RechargeHistoryPack.RechargeCallback;
import com.taltador.RechargeHistoryPack.RechargeItem;
import com.taltador.RechargeHistoryPack.RechargeLoader;
import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.buddySupportMods.TalkStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class RechargeHistory extends Activity {
    /**
     * The same list instance is handed to RechargeLoader.
     */
    private List<RechargeItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    TextView headerText, emptyText;
    LinearLayout backArrow;
    RechargeAdapter adapter;
    TalkStore helper;
    BuddyStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        // Bar colours and the gradient background are applied only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable d = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(d);
        }
        setContentView(R.layout.layout_recharge_history);
        helper = new TalkStore(this);
        session = new BuddyStore(this);

        emptyText = (TextView) findViewById(R.id.txt_no_data);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.recharge_history));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_recharge_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // The list scrolls vertically, one item per row.
        recyclerView.setLayoutManager(layoutManager);

        // The request is made only when NetworkChecker reports a connection; otherwise the else
        // branch shows an error dialog.
        if (new NetworkChecker(this).isConnected()) {
            RechargeLoader loader = new RechargeLoader(RechargeHistory.this, session, items, adapter, emptyText, recyclerView);
            String accountNo = session.getAccountNo();
            // The loading dialog is held on the loader, which is the object RechargeCallback
            // receives.
            loader.loadingDialog = new LoadingDialog(loader.context, "");
            loader.loadingDialog.show();
            try {
                // enqueue is asynchronous. The catch only covers building the request, and closes
                // the loading dialog; the call's own failures reach RechargeCallback.
                new Retrofit.Builder().baseUrl(loader.session.getApiUrl()).build().create(APIService.class)
                        .fetchRechargeHistory(ApiConfig.rechargeHistoryPath, accountNo)
                        .enqueue(new RechargeCallback(loader));
            } catch (Exception e) {
                e.printStackTrace();
                // Closes the loading dialog when the request could not be built or queued.
                loader.loadingDialog.loadingDialog.dismiss();
            }
        } else {
            // Uses the network-error title and message strings; the list stays as the layout left
            // it.
            new MessageNotifier(RechargeHistory.this, getResources().getString(R.string.network_connection_error),
                    getResources().getString(R.string.network_connection_error_mgs))
                    .showErrorDialog();
        }

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
