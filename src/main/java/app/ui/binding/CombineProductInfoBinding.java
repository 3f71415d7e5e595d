/*
 * Wraps a LinearLayout holding two TextViews and resolves them once through bind, so callers read
 * them as fields instead of searching by id. bind first lets PatchProxy supply the whole result.
 * Otherwise it looks each child up in order and throws NullPointerException naming the first id it
 * cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

public final class CombineProductInfoBinding {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The view given to bind, cast to LinearLayout; getRoot hands it back.
     */
    private final LinearLayout rootView;

    public final TextView tvCombineName;

    public final TextView tvCombineOriginalPrice;

    private CombineProductInfoBinding(LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, TextView textView2) {
        this.rootView = linearLayout;
        this.tvCombineName = textView;
        this.tvCombineOriginalPrice = textView2;
    }

    public static CombineProductInfoBinding bind(View view) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, patchRedirect, true, 8042, new Class[]{View.class}, CombineProductInfoBinding.class);
        if (proxy.isSupported) {
            return (CombineProductInfoBinding) proxy.result;
        }
        // A root that is not a LinearLayout fails here with ClassCastException, before any child
        // lookup runs.
        LinearLayout linearLayout = (LinearLayout) view;
        int missingId = R.id.tv_combine_name;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_combine_name);
        if (textView != null) {
            missingId = R.id.tv_combine_original_price;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_combine_original_price);
            if (textView2 != null) {
                return new CombineProductInfoBinding(linearLayout, linearLayout, textView, textView2);
            }
        }
        // missingId tracks the id being searched, so if tv_combine_name is found but
        // tv_combine_original_price is not, the message ends in id/tv_combine_original_price.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
