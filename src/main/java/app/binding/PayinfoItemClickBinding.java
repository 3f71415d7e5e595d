/*
 * Creates a holder for a clickable row whose root COUICardListSelectedItemLayout must contain six
 * children: ImageViews icon_i and item_arrow, a COUIHintRedDot img_point, a RelativeLayout
 * item_layout and TextViews text_title and text_value. inflate builds the row and calls bind; bind
 * resolves the children one by one and throws on the first absent one, otherwise returning a
 * holder whose getRootView yields the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.coui.appcompat.reddot.COUIHintRedDot;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

public final class PayinfoItemClickBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final COUICardListSelectedItemLayout rootView;
    private PayinfoItemClickBinding(COUICardListSelectedItemLayout itemLayout, ImageView imageView, COUIHintRedDot redDot, ImageView imageView2, RelativeLayout relativeLayout, COUICardListSelectedItemLayout itemLayout2, TextView textView, TextView textView2) {
        this.rootView = itemLayout;
    }
    public COUICardListSelectedItemLayout getRootView() {
        return this.rootView;
    }
    public static PayinfoItemClickBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Robust check: if the redirect handles this method, the patched result is returned at
        // once, before any inflation.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16551, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, PayinfoItemClickBinding.class);
        if (proxy.isSupported) {
            return (PayinfoItemClickBinding) proxy.result;
        }
        // attach is false so the root takes its layout params from viewGroup without being added;
        // the addView that follows performs the attach, and throws NullPointerException if
        // viewGroup is null.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_trade_center_payinfo_item_click, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static PayinfoItemClickBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16552, new Class[]{View.class}, PayinfoItemClickBinding.class);
        if (proxy.isSupported) {
            return (PayinfoItemClickBinding) proxy.result;
        }
        // Each lookup first stores its ID in i; the nested checks stop at the first null, so with
        // every child present except text_value, i is R.id.text_value at the throw.
        int i = R.id.icon_i;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_i);
        if (imageView != null) {
            i = R.id.img_point;
            COUIHintRedDot redDot = (COUIHintRedDot) ViewBindings.findChildViewById(view, R.id.img_point);
            if (redDot != null) {
                i = R.id.item_arrow;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.item_arrow);
                if (imageView2 != null) {
                    i = R.id.item_layout;
                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.item_layout);
                    if (relativeLayout != null) {
                        // The root must be a COUICardListSelectedItemLayout; otherwise
                        // ClassCastException is thrown here, after the first four lookups have
                        // already passed.
                        COUICardListSelectedItemLayout itemLayout = (COUICardListSelectedItemLayout) view;
                        i = R.id.text_title;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_title);
                        if (textView != null) {
                            i = R.id.text_value;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_value);
                            if (textView2 != null) {
                                return new PayinfoItemClickBinding(itemLayout, imageView, redDot, imageView2, relativeLayout, itemLayout, textView, textView2);
                            }
                        }
                    }
                }
            }
        }
        // Missing children are reported as a NullPointerException carrying the resource name of i,
        // not its raw number.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
