package com.pj.collection.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    /** A confirm dialog that neither back nor a touch outside can close: OK or Cancel. */
    public static void showConfirmDialogNo(Context context, String title, String msg,
                                           DialogInterface.OnClickListener ok,
                                           DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}
