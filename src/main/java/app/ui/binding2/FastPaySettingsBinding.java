/*
 * Inflates one layout resource and checks that two child views, fragment_container_subscription
 * and layout_title, are present before wrapping the root LinearLayout. Each static entry point
 * first asks PatchProxy whether changeQuickRedirect supplies a result. When isSupported is true,
 * that result is returned and the body below is skipped. Otherwise the one-argument inflate
 * delegates to the three-argument form, which hands the root to bind, so every path to a new
 * binding passes the same checks.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

/**
 * 快速支付设置页 binding
 */
public final class FastPaySettingsBinding {

    /**
     * Static hook read by every PatchProxy.proxy call in this class. While it yields no supported
     * result, the normal bodies run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private final LinearLayout rootView;

    private FastPaySettingsBinding(LinearLayout rootView,
            FrameLayout fragmentContainerSubscription, View layoutTitle) {
        this.rootView = rootView;
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public static FastPaySettingsBinding inflate(LayoutInflater inflater) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inflater}, null, changeQuickRedirect, true,
                11220, new Class[]{LayoutInflater.class}, FastPaySettingsBinding.class);
        if (proxy.isSupported) {
            return (FastPaySettingsBinding) proxy.result;
        } else {
            return inflate(inflater, null, false);
        }
    }

    /**
     * parent may be null only when attachToParent is false, because addView dereferences it
     * otherwise.
     */
    public static FastPaySettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true,
                11221, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, FastPaySettingsBinding.class);
        if (proxy.isSupported) {
            return (FastPaySettingsBinding) proxy.result;
        } else {
            // Inflating with attachToRoot false returns the inflated root itself rather than
            // parent, and a non-null parent still supplies layout params.
            View root = inflater.inflate(R.layout.opay_ft_pay_subscription_activity_fast_pay_settings, parent, false);
            if (attachToParent) {
                // The root is added before bind runs, so if bind throws, the view stays attached
                // to parent.
                parent.addView(root);
            }
            return bind(root);
        }
    }

    /**
     * Checks fragment_container_subscription first and then layout_title, and throws
     * NullPointerException naming the first one missing. rootView must be a LinearLayout, or the
     * cast in the constructor call throws ClassCastException.
     */
    public static FastPaySettingsBinding bind(View rootView) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true,
                11222, new Class[]{View.class}, FastPaySettingsBinding.class);
        if (proxy.isSupported) {
            return (FastPaySettingsBinding) proxy.result;
        } else {
            // id of the first required view that is missing, reported in the exception
            int id;
            FrameLayout fragmentContainerSubscription = (FrameLayout) ViewBindings.findChildViewById(rootView,
                    R.id.fragment_container_subscription);
            if (fragmentContainerSubscription != null) {
                View layoutTitle = ViewBindings.findChildViewById(rootView, R.id.layout_title);
                if (layoutTitle != null) {
                    return new FastPaySettingsBinding((LinearLayout) rootView,
                            fragmentContainerSubscription, layoutTitle);
                }
                // fragment_container_subscription was found, so layout_title is the missing view.
                id = R.id.layout_title;
            } else {
                id = R.id.fragment_container_subscription;
            }
            // getResourceName gives the full "package:id/name" form, for example ending in
            // id/layout_title.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
    }
}
