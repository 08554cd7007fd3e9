/*
 * Shows one of two messages for the given context: a custom toast built from message and duration,
 * or a modal error dialog built from title and body. Each constructor fills only the fields for
 * one of these. The other pair stays null or 0, so callers must call the method that matches the
 * constructor they used.
 */
package com.taltador.buddySupportMods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;

public final class MessageNotifier {
    String body;
    public Context context;
    public int duration;

    public String message;

    String title;

    public MessageNotifier(Context context, String title, String body) {
         this.context = context;
         this.title = title;
         this.body = body;

    }

    public MessageNotifier(Context context, String message, int duration) {
         this.context = context;
         this.message = message;
         this.duration = duration;
    }

    public void showToast() {
        // The context must be an Activity, or the cast throws ClassCastException. If the current
        // layout has no toast_layout_root, inflate receives a null root.
        View toastView = ((LayoutInflater)this.context.
                                        getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                                        inflate(R.layout.toast_custom_colorprimary, (ViewGroup)((Activity)this.context).findViewById(R.id.toast_layout_root));
        ((TextView)toastView.findViewById(R.id.toastMessage)).setText(message);
        Toast toast = new Toast(context);
        // The toast sits 100 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        // duration goes to Toast.setDuration, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }

    public void showErrorDialog() {
        final Dialog msgDialog = new Dialog(this.context);
        // It must be requested before setContentView.
        msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDialog.setContentView(R.layout.networkerrorpopup);
        // Back presses and outside touches are both disabled, so the OK button's dismiss is the
        // only way to close the dialog.
        msgDialog.setCancelable(false);
        msgDialog.setCanceledOnTouchOutside(false);
        TextView titleHost = (TextView)msgDialog.findViewById(R.id.title);
        TextView body = (TextView)msgDialog.findViewById(R.id.body);
        titleHost.setText(this.title);
        body.setText(this.body);
        ((Button)msgDialog.findViewById(R.id.ok_butn)).
                                                    setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
                msgDialog.dismiss();
            }
        });
        msgDialog.show();
    }

}
