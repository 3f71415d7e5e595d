/*
 * Wraps a card layout with a ConstraintLayout root and six required children: constraint_card,
 * iv1, tvAmount, tvMiddle, tvTypeOrName and tvUnit. inflate builds the tree and hands it to bind;
 * bind resolves the children in that order, returning a holder on success and otherwise throwing a
 * NullPointerException that names the first absent child. getRootView returns the stored root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

public final class VipBuyPlaceLayoutBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final ConstraintLayout rootView;
    private VipBuyPlaceLayoutBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = constraintLayout;
    }
    public ConstraintLayout getRootView() {
        return this.rootView;
    }
    public static VipBuyPlaceLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // If the Robust redirect claims this method, its result is returned unchanged and the body
        // below never runs.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16503, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, VipBuyPlaceLayoutBinding.class);
        if (proxy.isSupported) {
            return (VipBuyPlaceLayoutBinding) proxy.result;
        }
        // Passing attach as false keeps the inflater from adding the root, yet viewGroup still
        // supplies layout params; adding is left to addView when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_layout_vip_buy_place, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static VipBuyPlaceLayoutBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16504, new Class[]{View.class}, VipBuyPlaceLayoutBinding.class);
        if (proxy.isSupported) {
            return (VipBuyPlaceLayoutBinding) proxy.result;
        }
        // Before each lookup i is set to that child's ID, so the throw below reports whichever
        // lookup came back null first; with only tvUnit missing, the message names tvUnit.
        int i = R.id.constraint_card;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.constraint_card);
        if (constraintLayout != null) {
            i = R.id.iv1;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.iv1);
            if (imageView != null) {
                i = R.id.tvAmount;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvAmount);
                if (textView != null) {
                    i = R.id.tvMiddle;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tvMiddle);
                    if (textView2 != null) {
                        i = R.id.tvTypeOrName;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.tvTypeOrName);
                        if (textView3 != null) {
                            i = R.id.tvUnit;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.tvUnit);
                            if (textView4 != null) {
                                // The root cast sits at the end, so a root that is not a
                                // ConstraintLayout passes every child lookup and then fails with
                                // ClassCastException.
                                return new VipBuyPlaceLayoutBinding((ConstraintLayout) view, constraintLayout, imageView, textView, textView2, textView3, textView4);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the ID into its full resource name for the message.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
