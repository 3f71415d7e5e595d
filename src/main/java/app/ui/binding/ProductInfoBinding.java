/*
 * Binds the product info block. bind looks up ten children of the given view in a fixed order,
 * binds the combined product info container through CombineProductInfoBinding as soon as it is
 * found, and passes the results to a private constructor that stores them in public final fields.
 * When PatchProxy supplies the result, nothing is looked up. Any missing id stops the search with
 * a NullPointerException naming that id. PayResultBinding.bind calls this to fill its
 * layoutProductInfoInfo.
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

public final class ProductInfoBinding {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Nested binding over the layout_combine_product_info child, exposing its name and original
     * price text views.
     */
    public final CombineProductInfoBinding combineProductInfo;

    public final LinearLayout llProductInfo;

    /**
     * Comes from payment_method_info_container; the constructor takes it as its fourth argument,
     * right after productDescriptionLayout.
     */
    public final LinearLayout paymentMethodInfoContainer;

    public final LinearLayout productDescriptionLayout;

    private final LinearLayout rootView;

    public final TextView tvOriginalPrice;

    public final TextView tvPaymentMethod;

    public final TextView tvPaymentMethodLabel;

    public final TextView tvProductDescriptionDesc;

    public final TextView tvProductName;

    /**
     * Arguments are positional and six are TextViews, so reordering the call in bind would still
     * compile but wire views to the wrong fields; of the two middle LinearLayouts, the first goes
     * to productDescriptionLayout and the second to paymentMethodInfoContainer.
     */
    private ProductInfoBinding(LinearLayout linearLayout, CombineProductInfoBinding combineProductInfoBinding, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6) {
        this.rootView = linearLayout;
        this.combineProductInfo = combineProductInfoBinding;
        this.llProductInfo = linearLayout2;
        this.productDescriptionLayout = linearLayout3;
        this.paymentMethodInfoContainer = linearLayout4;
        this.tvOriginalPrice = textView;
        this.tvPaymentMethod = textView2;
        this.tvPaymentMethodLabel = textView3;
        this.tvProductDescriptionDesc = textView4;
        this.tvProductName = textView6;
    }

    public static ProductInfoBinding bind(View view) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, patchRedirect, true, 8062, new Class[]{View.class}, ProductInfoBinding.class);
        if (proxy.isSupported) {
            return (ProductInfoBinding) proxy.result;
        }
        // missingId always names the id being looked up; when a lookup returns null the nested ifs
        // fall through to the throw with that value.
        int missingId = R.id.layout_combine_product_info;
        View combineProductView = ViewBindings.findChildViewById(view, R.id.layout_combine_product_info);
        if (combineProductView != null) {
            // CombineProductInfoBinding.bind runs immediately, so if tv_combine_name is absent
            // inside it, that id is reported even when later ids here are also missing.
            CombineProductInfoBinding combineProductBinding = CombineProductInfoBinding.bind(combineProductView);
            missingId = R.id.layout_ll_product_info;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_ll_product_info);
            if (linearLayout != null) {
                missingId = R.id.layout_product_description;
                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_product_description);
                if (linearLayout2 != null) {
                    missingId = R.id.payment_method_info_container;
                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.payment_method_info_container);
                    if (linearLayout3 != null) {
                        missingId = R.id.tv_original_price;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_original_price);
                        if (textView != null) {
                            missingId = R.id.tv_payment_method;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_payment_method);
                            if (textView2 != null) {
                                missingId = R.id.tv_payment_method_label;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_payment_method_label);
                                if (textView3 != null) {
                                    missingId = R.id.tv_product_description_desc;
                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_product_description_desc);
                                    if (textView4 != null) {
                                        missingId = R.id.tv_product_description_title;
                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_product_description_title);
                                        if (textView5 != null) {
                                            missingId = R.id.tv_product_name;
                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_product_name);
                                            if (textView6 != null) {
                                                // Casting the root to LinearLayout happens only
                                                // here, after all ten lookups succeeded.
                                                return new ProductInfoBinding((LinearLayout) view, combineProductBinding, linearLayout, linearLayout2, linearLayout3, textView, textView2, textView3, textView4, textView5, textView6);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with tv_payment_method_label missing, six lookups pass and the message ends in
        // id/tv_payment_method_label.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Returns the view that bind received.
     */
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
