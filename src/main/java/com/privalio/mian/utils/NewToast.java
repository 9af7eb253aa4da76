/*
 * Helpers for short toasts and for building dialogs; the dialog builders return dialogs that are
 * not yet shown, so the caller decides when to call show and keeps the reference to dismiss it.
 */
package com.privalio.mian.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public class NewToast {

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short tip shown at the top of the screen.
     */
    public static void makeTips(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Top and horizontally centred gravity with zero offsets puts the toast against the top
        // edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * A progress dialog, not yet shown.
     */
    public static Dialog makeDialog(Context context, String msg, boolean cancelable,
            DialogInterface.OnCancelListener l) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        // Back-press and outside taps reach this listener only when cancelable is true; an
        // explicit cancel call reaches it either way.
        dialog.setOnCancelListener(l);
        return dialog;
    }

    /**
     * A confirm dialog, not yet shown, in the given theme (0: the default). Confirm calls
     * submitClick; cancel cancels the dialog, which calls the cancel listener.
     */
    public static Dialog makeAlertDialog(Context context, String msg, int theme, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener, final OnSubmitClickListener submitListener) {
        return new AlertDialog.Builder(context, theme).setMessage(msg).setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // submitListener must not be null whenever the confirm button can be
                        // pressed; the dialog closes itself after this callback.
                        submitListener.submitClick();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing makes this button run the same
                        // cancelListener as a back-press.
                        dialog.cancel();
                    }
                }).create();
    }

    public interface OnSubmitClickListener {
        public void submitClick();
    }
}
