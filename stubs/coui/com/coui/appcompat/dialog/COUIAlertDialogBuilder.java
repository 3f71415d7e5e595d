// Stand-in for the COUI widget library's alert-dialog builder (com.coui.appcompat.dialog.COUIAlertDialogBuilder;
// not served): the AppCompat builder with the theme the caller passes (R.style.COUIAlertDialog_*).
package com.coui.appcompat.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The library lays out its dialog frame after show(); the AppCompat dialog needs nothing more. */
    public void onDialogShown() {
    }
}
