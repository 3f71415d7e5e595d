/*
 * Binds a voucher list item rooted in a card-list item layout. bind checks four children in order:
 * btn_click, iv_icon, tv_sub_title, tv_title. It throws a NullPointerException naming the first
 * missing one. Only the root is stored, so callers reach the children through getRoot. inflate
 * inflates the item layout, attaches it if asked, then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class VoucherItemBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The only stored view; the constructor's other arguments are checked by bind but dropped.
     */
    private final COUICardListSelectedItemLayout cardLayout;

    private VoucherItemBinding(COUICardListSelectedItemLayout cardLayout, COUIButton btnClick, COUICardListSelectedItemLayout cardLayout2, ImageView ivIcon, TextView tvSubTitle, TextView tvTitle) {
        this.cardLayout = cardLayout;
    }

    /**
     * Before each lookup, i is set to that id, so a null result is reported by exactly that id.
     * Example: if tv_sub_title is absent, btn_click and iv_icon were found and the message names
     * tv_sub_title.
     */
    public static VoucherItemBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 7984, new Class[]{View.class}, VoucherItemBinding.class);
        if (patchProxyResult.isSupported) {
            return (VoucherItemBinding) patchProxyResult.result;
        }
        int i = R.id.btn_click;
        COUIButton clickButton = (COUIButton) ViewBindings.findChildViewById(rootView, i);
        if (clickButton != null) {
            // The root is cast right after btn_click is found, so a root of another type fails
            // before the remaining children are checked.
            COUICardListSelectedItemLayout itemLayout = (COUICardListSelectedItemLayout) rootView;
            i = R.id.iv_icon;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, i);
            if (imageView != null) {
                i = R.id.tv_sub_title;
                TextView subTitleView = (TextView) ViewBindings.findChildViewById(rootView, i);
                if (subTitleView != null) {
                    i = R.id.tv_title;
                    TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, i);
                    if (titleView != null) {
                        return new VoucherItemBinding(itemLayout, clickButton, itemLayout, imageView, subTitleView, titleView);
                    }
                }
            }
        }
        // Reached when any lookup above returns null; i still holds the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static VoucherItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, Byte.valueOf(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 7983, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, VoucherItemBinding.class);
        if (patchProxyResult.isSupported) {
            return (VoucherItemBinding) patchProxyResult.result;
        }
        // Inflated unattached so that the returned view is the item root; adding it afterwards
        // when attachToParent is true needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_outcomes_adapter_vou, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public COUICardListSelectedItemLayout getRoot() {
        return cardLayout;
    }
}
