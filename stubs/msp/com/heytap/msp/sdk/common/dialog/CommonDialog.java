// Stand-in for the service platform SDK's dialog (not served): a title, a message and one button
// that calls confirm(); cancelling calls cancel().
package com.heytap.msp.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;

public class CommonDialog extends Dialog {
    public CommonDialog(Activity activity, String title, String message, String button, boolean cancelable, OnCallback callback) {
        super(activity);
        setTitle(title);
        setCancelable(cancelable);
        android.widget.TextView text = new android.widget.TextView(activity);
        text.setText(message);
        android.widget.Button confirm = new android.widget.Button(activity);
        confirm.setText(button);
        confirm.setOnClickListener(v -> callback.confirm());
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(confirm);
        setContentView(layout);
        setOnCancelListener(d -> callback.cancel());
    }
}
