/*
 * Receives the input method's answer to a show or hide request and closes the keyboard through
 * KeyboardUtils.closeKeyboard when that answer reports a hidden keyboard.
 */
package com.oplus.pay.assets.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.bank.util.KeyboardUtils;

public class KeyboardResultReceiver extends ResultReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Does nothing when a patch redirect handles the call, and ignores every other result code,
     * such as a shown keyboard.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle bundle) {
        // 1 and 3 are the "keyboard hidden" result codes of InputMethodManager
        if ((!PatchProxy.proxy(new Object[]{new Integer(resultCode), bundle}, this, changeQuickRedirect, false, 391, new Class[]{Integer.TYPE, Bundle.class}, Void.TYPE).isSupported) && (resultCode == 1 || resultCode == 3)) {
            KeyboardUtils.closeKeyboard();
        }
    }

    /**
     * With a null Handler, results are not posted to a Looper but run on whichever thread delivers
     * them; the protected constructor limits creation to subclasses and this package.
     */
    protected KeyboardResultReceiver() {
        super((Handler) null);
    }
}
