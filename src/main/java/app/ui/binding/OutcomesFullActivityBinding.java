/*
 * Binds the full outcomes screen. inflate builds the layout and passes its root to bind, and bind
 * finds eight child views and turns four of them into nested bindings, so the activity reaches
 * deep views through fields such as paymentInfoContainer.tvPaymentAmount. Each entry point first
 * asks PatchProxy for a result and returns that result unchanged when isSupported is set. Lookups
 * run in a fixed order and stop at the first missing id, which is reported in a
 * NullPointerException. Payment info is bound through PayResultBinding, ProductInfoBinding and
 * CombineProductInfoBinding in turn, and each of them fails the same way.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

public final class OutcomesFullActivityBinding {

    /**
     * Read into a local at the start of each static method and passed to PatchProxy.proxy; this
     * class never assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public final FrameLayout activityContainer;

    public final View bottomLine;

    /**
     * Built by BottomButtonAreaBinding.bind from the btn_info_container view as soon as that view
     * is found, before later ids are searched.
     */
    public final BottomButtonAreaBinding btnInfoContainer;

    public final LinearLayout marketingContainer;

    /**
     * Built by PayResultBinding.bind, which itself binds product info and the combined product
     * info inside it, so a view missing at any of those levels makes this bind throw too.
     */
    public final PayResultBinding paymentInfoContainer;

    public final NestedScrollView scrollViewContainer;

    private final LinearLayout rootView;

    public final ToolbarBinding toolbarContainer;

    /**
     * Bound last, inside the constructor call, only after every other id was found.
     */
    public final VipRightInfoBinding vipInfoContainer;

    private OutcomesFullActivityBinding(LinearLayout linearLayout, FrameLayout frameLayout, View view, BottomButtonAreaBinding bottomButtonAreaBinding, LinearLayout linearLayout2, PayResultBinding payResultBinding, NestedScrollView nestedScrollView, ToolbarBinding toolbarBinding, VipRightInfoBinding vipRightInfoBinding) {
        this.rootView = linearLayout;
        this.activityContainer = frameLayout;
        this.bottomLine = view;
        this.btnInfoContainer = bottomButtonAreaBinding;
        this.marketingContainer = linearLayout2;
        this.paymentInfoContainer = payResultBinding;
        this.scrollViewContainer = nestedScrollView;
        this.toolbarContainer = toolbarBinding;
        this.vipInfoContainer = vipRightInfoBinding;
    }

    public static OutcomesFullActivityBinding bind(View view) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, patchRedirect, true, 8018, new Class[]{View.class}, OutcomesFullActivityBinding.class);
        if (proxy.isSupported) {
            return (OutcomesFullActivityBinding) proxy.result;
        }
        // missingId is set before each lookup, so when the chain stops it holds the absent id; a
        // view missing inside payment_info_container is instead reported by PayResultBinding.bind
        // with its own id.
        int missingId = R.id.activity_container;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.activity_container);
        if (frameLayout != null) {
            missingId = R.id.bottom_line;
            View bottomLineView = ViewBindings.findChildViewById(view, R.id.bottom_line);
            if (bottomLineView != null) {
                missingId = R.id.btn_info_container;
                View btnInfoView = ViewBindings.findChildViewById(view, R.id.btn_info_container);
                if (btnInfoView != null) {
                    // The nested bind runs here rather than at the end, so its own checks happen
                    // before marketing_container is searched.
                    BottomButtonAreaBinding btnInfoBinding = BottomButtonAreaBinding.bind(btnInfoView);
                    missingId = R.id.marketing_container;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.marketing_container);
                    if (linearLayout != null) {
                        missingId = R.id.payment_info_container;
                        View paymentInfoView = ViewBindings.findChildViewById(view, R.id.payment_info_container);
                        if (paymentInfoView != null) {
                            PayResultBinding paymentInfoBinding = PayResultBinding.bind(paymentInfoView);
                            missingId = R.id.scroll_view_container;
                            NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.scroll_view_container);
                            if (nestedScrollView != null) {
                                missingId = R.id.toolbar_container;
                                View toolbarView = ViewBindings.findChildViewById(view, R.id.toolbar_container);
                                if (toolbarView != null) {
                                    ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                    missingId = R.id.vip_info_container;
                                    View vipInfoView = ViewBindings.findChildViewById(view, R.id.vip_info_container);
                                    if (vipInfoView != null) {
                                        // The root itself is cast to LinearLayout here; a
                                        // different root type throws ClassCastException only after
                                        // every child was found and bound.
                                        return new OutcomesFullActivityBinding((LinearLayout) view, frameLayout, bottomLineView, btnInfoBinding, linearLayout, paymentInfoBinding, nestedScrollView, toolbarBinding, VipRightInfoBinding.bind(vipInfoView));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public static OutcomesFullActivityBinding inflate(LayoutInflater layoutInflater) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater}, null, patchRedirect, true, 8016, new Class[]{LayoutInflater.class}, OutcomesFullActivityBinding.class);
        // Passing a null parent and false means the inflated view gets no layout params from a
        // parent and is returned on its own.
        return proxy.isSupported ? (OutcomesFullActivityBinding) proxy.result : inflate(layoutInflater, null, false);
    }

    public static OutcomesFullActivityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 8017, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, OutcomesFullActivityBinding.class);
        if (proxy.isSupported) {
            return (OutcomesFullActivityBinding) proxy.result;
        }
        // attachToRoot is false so inflate returns the layout's own root, not the parent;
        // attaching is done by hand afterwards, so bind always receives the inflated root.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_outcomes_full_activity_outcomes, viewGroup, false);
        // attachToParent true with a null viewGroup throws NullPointerException at addView.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
