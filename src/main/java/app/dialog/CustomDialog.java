/*
 * Dialog subclass whose back-press override simply defers to the standard Dialog behaviour.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
