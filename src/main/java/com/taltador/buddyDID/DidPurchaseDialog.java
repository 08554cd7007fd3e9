package com.taltador.buddyDID;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.buddy.R;

/**
 * Tells the result of a paid virtual-number purchase. With finish set, OK also closes the payment
 * screen, so the user is back on VirtualNumberActivity, which lists the new number.
 */
public final class DidPurchaseDialog {
    public void show(final Activity activity, String message, final boolean finish) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.txtHeading)).setText(activity.getString(R.string.success));
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(activity.getString(R.string.ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finish) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }
}
