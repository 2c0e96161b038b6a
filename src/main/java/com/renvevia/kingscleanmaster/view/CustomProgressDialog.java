/*
 * Builds the dialog from progress_dialog_view and the CustomProgressDialog style, shows the given
 * message, and spins the image only while the dialog's window has focus.
 */
package com.renvevia.kingscleanmaster.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

/**
 * The waiting dialog: a turning image and a message. Back cancels it, which calls its cancel
 * listener.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.progress_dialog_view);
        setCancelable(true);
        // A tap outside does nothing, so back is the user's only way to close it.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView image = (ImageView) findViewById(R.id.loadingImageView);
        // The rotation restarts whenever focus returns and stops when focus leaves.
        if (hasFocus) {
            image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.one_key_ratate));
        } else {
            image.clearAnimation();
        }
    }
}
