/*
 * Registers PayFragment with StyleRegister under the style key "pay", unless a Robust patch set in
 * changeQuickRedirect reports that it handles the call.
 */
package pay.webview;

import com.heytap.webview.extension.activity.StyleRegister;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.webview.ui.PayFragment;

public final class PayFragmentRegistrar {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final void registerPayFragment() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 20082, new Class[0], void.class).isSupported) {
            return;
        }
        StyleRegister.registerFragment("pay", PayFragment.class);
    }
}
