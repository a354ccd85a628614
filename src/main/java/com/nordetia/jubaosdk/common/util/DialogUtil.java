package com.nordetia.jubaosdk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/** The cashier's dialogs: one progress dialog at a time, messages and item lists. */
public class DialogUtil {
    private static Dialog progressDialog;

    /** Shows view in a borderless, non-cancellable dialog; cancelable lets back close it. */
    public static void showProgress(Activity activity, View view, boolean cancelable) {
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        progressDialog = dialog;
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    public static void showMessage(Activity activity, int messageRes, boolean finishOnClose) {
        showMessage(activity, activity.getString(messageRes), finishOnClose);
    }

    /** A message with one OK button; finishOnClose finishes the activity when it closes. */
    public static void showMessage(final Activity activity, String message, final boolean finishOnClose) {
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnClose) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static AlertDialog createItemAlertDialog(Activity activity, String[] items,
                                                    DialogInterface.OnClickListener listener, boolean show) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setItems(items, listener).create();
        dialog.setCanceledOnTouchOutside(true);
        if (show) {
            dialog.show();
        }
        return dialog;
    }
}
