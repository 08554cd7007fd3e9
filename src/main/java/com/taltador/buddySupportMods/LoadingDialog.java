/*
 * Shows a full-screen, non-cancelable dialog whose image runs a frame animation until code
 * dismisses the dialog held in the public loadingDialog field. That field stays null until show()
 * runs. Each call to show() builds a new Dialog and replaces the reference.
 */
package com.taltador.buddySupportMods;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.taltador.buddy.R;

public final class LoadingDialog {
    Context context;
    String message;
    public Dialog loadingDialog;

    public LoadingDialog(Context context, String message){
         this.context = context;
         this.message = message;
    }

    public void show(){
        loadingDialog = new Dialog(this.context);
        // It has to precede setContentView.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.dialog_bg));
        loadingDialog.setContentView(R.layout.custom_progressbar);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ImageView loadIcon = (ImageView)loadingDialog.findViewById(R.id.load_image);
        final AnimationDrawable loadAnimation = (AnimationDrawable)loadIcon.getDrawable();
        // The animation is started from a posted Runnable so that it runs once the view is
        // attached and laid out. Started earlier, the drawable can stay on its first frame.
        loadIcon.post(new Runnable() {
            @Override
            public void run() {
                loadAnimation.start();
            }
        });
    }
}
