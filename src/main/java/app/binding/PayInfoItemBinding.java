/*
 * Wraps the non-clickable pay info item layout, whose root must be a
 * COUICardListSelectedItemLayout. inflate builds the view tree detached, attaches it to the parent
 * if asked, and passes it to bind. bind checks that the item layout and both text views exist
 * before it builds the wrapper. Both static methods first offer the call to the Robust patch proxy
 * through changeQuickRedirect, and return the patch's result whenever it reports support.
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

/**
 * View binding for the non-clickable pay info item layout.
 */
public final class PayInfoItemBinding {
    /**
     * inflate and bind both check this hook; when no patch claims the call, the normal body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private final COUICardListSelectedItemLayout rootView;

    private PayInfoItemBinding(COUICardListSelectedItemLayout rootView,
        RelativeLayout itemLayout, COUICardListSelectedItemLayout root,
        TextView textTitle, TextView textValue) {
        this.rootView = rootView;
    }

    public COUICardListSelectedItemLayout getRoot() {
        return rootView;
    }

    public static PayInfoItemBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        // The proxy takes arguments as an Object array, so the boolean is boxed as a Byte of 1 or
        // 0.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 16555, new Class[]{ LayoutInflater.class, ViewGroup.class, boolean.class }, PayInfoItemBinding.class);
        if (result.isSupported) {
            return (PayInfoItemBinding) result.result;
        }
        // The tree is inflated with attach set to false so that the item's own root comes back,
        // not the parent. An attachToParent of true needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_trade_center_payinfo_item_noclick, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PayInfoItemBinding bind(View rootView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ rootView }, null, changeQuickRedirect, true, 16556, new Class[]{ View.class }, PayInfoItemBinding.class);
        if (result.isSupported) {
            return (PayInfoItemBinding) result.result;
        }
        // id holds the last looked-up view so a missing one can be reported by name
        int id = R.id.item_layout;
        // A failed lookup breaks out of this labelled block to the throw, skipping the return.
        missingId: {
            RelativeLayout itemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemLayout == null) {
                break missingId;
            }

            // Casting the root here means a root of another type throws ClassCastException, not
            // the missing-view error.
            COUICardListSelectedItemLayout root = (COUICardListSelectedItemLayout) rootView;

            id = R.id.text_title;
            TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.text_value;
            TextView textValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textValue == null) {
                break missingId;
            }

            return new PayInfoItemBinding((COUICardListSelectedItemLayout) rootView, itemLayout, root,
                textTitle, textValue);
        }
        // For example, if text_title is absent, id still holds R.id.text_title, and the message
        // ends with that resource's name in package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
