/*
 * Binds a card layout whose ConstraintLayout root contains a constraint_card ConstraintLayout, an
 * ImageView iv1 and four TextViews: tvAmount, tvMiddle, tvTypeOrName and tvUnit. inflate creates
 * it from its resource and calls bind, which finds the six children in that order and builds the
 * holder, or throws for the first missing one. Only the root is returned later, through
 * getRootView.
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

public final class VipBuyPlaceAcrossLayoutBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final ConstraintLayout rootView;
    private VipBuyPlaceAcrossLayoutBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = constraintLayout;
    }
    public ConstraintLayout getRootView() {
        return this.rootView;
    }
    public static VipBuyPlaceAcrossLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // A patch redirect that supports this method returns its result here and skips inflating;
        // the flag travels as a Byte of 1 or 0.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16499, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, VipBuyPlaceAcrossLayoutBinding.class);
        if (proxy.isSupported) {
            return (VipBuyPlaceAcrossLayoutBinding) proxy.result;
        }
        // viewGroup informs the root's layout params but does not receive it yet; attachToParent
        // decides whether addView adds it, and with true a null viewGroup throws.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_layout_vip_buy_place_across, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static VipBuyPlaceAcrossLayoutBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16500, new Class[]{View.class}, VipBuyPlaceAcrossLayoutBinding.class);
        if (proxy.isSupported) {
            return (VipBuyPlaceAcrossLayoutBinding) proxy.result;
        }
        // i names the child under lookup; for instance, if tvMiddle is absent while
        // constraint_card, iv1 and tvAmount exist, i is R.id.tvMiddle when the throw runs.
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
                                // The root is cast here, after all six children are found, so a
                                // root that is not a ConstraintLayout throws ClassCastException
                                // only on this line.
                                return new VipBuyPlaceAcrossLayoutBinding((ConstraintLayout) view, constraintLayout, imageView, textView, textView2, textView3, textView4);
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
