/*
 * Handles the recharge-history reply by writing into its RechargeLoader. Entries are appended to
 * loader.items. Then either a new RechargeAdapter over that list is set on the RecyclerView, or
 * the empty text replaces the list.
 */
package com.taltador.RechargeHistoryPack;

import android.view.View;
import android.widget.Toast;

import com.taltador.buddySupportMods.MessageNotifier;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The reply to the recharge-history request: each entry becomes a row of the loader's list, or
 * the empty text is shown when there is none.
 */
public final class RechargeCallback implements Callback<ResponseBody> {
    final RechargeLoader loader;

    public RechargeCallback(RechargeLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The loader's loadingDialog is not set by its constructor, so it must be assigned and
        // shown before the request is sent.
        loader.loadingDialog.loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
            // Matched ignoring case, so "true" and "TRUE" both read the history; any other status
            // adds nothing.
            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                JSONArray history = jsonObject.getJSONArray("history");
                for (int i = 0; i < history.length(); i++) {
                    JSONObject entry = history.getJSONObject(i);
                    loader.items.add(new RechargeItem(entry.getString("date"), entry.getString("amount"),
                            entry.getString("description")));
                }
            }
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (loader.items.isEmpty()) {
            loader.emptyText.setVisibility(View.VISIBLE);
            loader.recyclerView.setVisibility(View.GONE);
        } else {
            // A new adapter replaces the loader's each time, built over the same items list.
            loader.adapter = new RechargeAdapter(loader.items);
            loader.recyclerView.setAdapter(loader.adapter);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        loader.loadingDialog.loadingDialog.dismiss();
        new MessageNotifier(loader.context, "Please try again", Toast.LENGTH_LONG).showToast();
    }
}
