/*
 * Binds the non-clickable row layout: its COUICardListSelectedItemLayout root must contain an
 * item_layout RelativeLayout and text_title and text_value views. inflate produces the row and
 * passes it to bind, which looks the children up in that order and builds the holder only when all
 * three exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

public final class PayinfoAcrossItemNoclickBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final COUICardListSelectedItemLayout rootView;
    private PayinfoAcrossItemNoclickBinding(COUICardListSelectedItemLayout itemLayout, RelativeLayout relativeLayout, COUICardListSelectedItemLayout itemLayout2, TextView textView, TextView textView2) {
        this.rootView = itemLayout;
    }
    public COUICardListSelectedItemLayout getRootView() {
        return this.rootView;
    }
    public static PayinfoAcrossItemNoclickBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // A supporting redirect short-circuits the method with its own result; the flag is carried
        // as a Byte of 1 or 0 paired with Boolean.TYPE.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16547, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, PayinfoAcrossItemNoclickBinding.class);
        if (proxy.isSupported) {
            return (PayinfoAcrossItemNoclickBinding) proxy.result;
        }
        // Inflation uses viewGroup only for layout params; attaching is done by addView when
        // attachToParent is true, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_trade_center_payinfo_across_item_noclick, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static PayinfoAcrossItemNoclickBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16548, new Class[]{View.class}, PayinfoAcrossItemNoclickBinding.class);
        if (proxy.isSupported) {
            return (PayinfoAcrossItemNoclickBinding) proxy.result;
        }
        // i tracks the ID currently sought; if text_title is missing, i equals R.id.text_title
        // when control reaches the throw, so the message names that view.
        int i = R.id.item_layout;
        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.item_layout);
        if (relativeLayout != null) {
            // Casting here means a root of another type throws ClassCastException once item_layout
            // has been found.
            COUICardListSelectedItemLayout itemLayout = (COUICardListSelectedItemLayout) view;
            i = R.id.text_title;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_title);
            if (textView != null) {
                i = R.id.text_value;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.text_value);
                if (textView2 != null) {
                    return new PayinfoAcrossItemNoclickBinding(itemLayout, relativeLayout, itemLayout, textView, textView2);
                }
            }
        }
        // The thrown NullPointerException carries the resource name of the first missing child.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
