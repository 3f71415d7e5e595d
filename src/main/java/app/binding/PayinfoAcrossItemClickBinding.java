/*
 * Binds a card-list row whose root is a COUICardListSelectedItemLayout holding ImageViews icon_i
 * and item_arrow, a COUIHintRedDot img_point, a RelativeLayout item_layout and TextViews
 * text_title and text_value. inflate creates the row and feeds it to bind, which looks up each
 * required child in a fixed order and either builds the holder or throws naming the first child it
 * could not find.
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

public final class PayinfoAcrossItemClickBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final COUICardListSelectedItemLayout rootView;
    private PayinfoAcrossItemClickBinding(COUICardListSelectedItemLayout itemLayout, ImageView imageView, COUIHintRedDot redDot, ImageView imageView2, RelativeLayout relativeLayout, COUICardListSelectedItemLayout itemLayout2, TextView textView, TextView textView2) {
        this.rootView = itemLayout;
    }
    public COUICardListSelectedItemLayout getRootView() {
        return this.rootView;
    }
    public static PayinfoAcrossItemClickBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // When a redirect supports this method, its result is returned and the layout is never
        // inflated; attachToParent is passed boxed as a Byte, 1 for true.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16543, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, PayinfoAcrossItemClickBinding.class);
        if (proxy.isSupported) {
            return (PayinfoAcrossItemClickBinding) proxy.result;
        }
        // The root gets layout params from viewGroup but is attached only by the explicit addView
        // below, so attachToParent false leaves the caller to add it.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_trade_center_payinfo_across_item_click, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static PayinfoAcrossItemClickBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16544, new Class[]{View.class}, PayinfoAcrossItemClickBinding.class);
        if (proxy.isSupported) {
            return (PayinfoAcrossItemClickBinding) proxy.result;
        }
        // i always holds the ID being searched for, so when a lookup returns null the chain falls
        // through to the throw with that ID; for example, if icon_i and img_point are found but
        // item_arrow is not, i is R.id.item_arrow and the message names it.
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
                        // The root is cast only after item_layout is found, so a wrong root type
                        // surfaces as ClassCastException at this point rather than as a
                        // missing-view error.
                        COUICardListSelectedItemLayout itemLayout = (COUICardListSelectedItemLayout) view;
                        i = R.id.text_title;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_title);
                        if (textView != null) {
                            i = R.id.text_value;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_value);
                            if (textView2 != null) {
                                return new PayinfoAcrossItemClickBinding(itemLayout, imageView, redDot, imageView2, relativeLayout, itemLayout, textView, textView2);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its resource name for the message.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
