/*
 * Binds the payment result block. bind searches the given view for eight children in a fixed
 * order, turns the product info container into a ProductInfoBinding on the spot, and returns an
 * object whose public fields hold the found views. PatchProxy may supply the whole result first.
 * The first id that cannot be found ends the search with a NullPointerException naming it.
 * OutcomesFullActivityBinding.bind calls this to build its paymentInfoContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.outcomes.ui.PayResultArea;
import com.oplus.pay.outcomes.ui.view.OutComeExpandableRecyclerView;
import androidx.viewbinding.ViewBindings;

public final class PayResultBinding {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Nested binding made from the layout_product_info_info child; it carries its own combined
     * product info binding.
     */
    public final ProductInfoBinding layoutProductInfoInfo;

    public final LinearLayout llOrderDetails;

    public final LinearLayout llProductAmountInfo;

    /**
     * Typed as OutComeExpandableRecyclerView, so the view with id pay_info_recyclerView must be
     * that class or the cast in bind throws ClassCastException.
     */
    public final OutComeExpandableRecyclerView payInfoRecyclerView;

    public final PayResultArea praResult;

    public final TextView tvCurrencySymbol;

    public final TextView tvPaymentAmount;

    public final TextView tvResultState;

    /**
     * Arguments are positional and three are TextViews, so the order of bind's constructor call
     * decides which text view lands in which field.
     */
    private PayResultBinding(LinearLayout linearLayout, ProductInfoBinding productInfoBinding, LinearLayout linearLayout2, LinearLayout linearLayout3, OutComeExpandableRecyclerView outComeExpandableRecyclerView, PayResultArea payResultArea, TextView textView, TextView textView2, TextView textView3) {
        this.layoutProductInfoInfo = productInfoBinding;
        this.llOrderDetails = linearLayout2;
        this.llProductAmountInfo = linearLayout3;
        this.payInfoRecyclerView = outComeExpandableRecyclerView;
        this.praResult = payResultArea;
        this.tvCurrencySymbol = textView;
        this.tvPaymentAmount = textView2;
        this.tvResultState = textView3;
    }

    public static PayResultBinding bind(View view) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, patchRedirect, true, 8058, new Class[]{View.class}, PayResultBinding.class);
        if (proxy.isSupported) {
            return (PayResultBinding) proxy.result;
        }
        // Each missingId assignment comes just before its lookup, keeping the exception message in
        // step with the search.
        int missingId = R.id.layout_product_info_info;
        View productInfoView = ViewBindings.findChildViewById(view, R.id.layout_product_info_info);
        if (productInfoView != null) {
            // Binding the product info here means a view missing inside it, say tv_product_name,
            // is reported before ll_order_details is even searched.
            ProductInfoBinding productInfoBinding = ProductInfoBinding.bind(productInfoView);
            missingId = R.id.ll_order_details;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_order_details);
            if (linearLayout != null) {
                missingId = R.id.ll_product_amount_info;
                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_product_amount_info);
                if (linearLayout2 != null) {
                    missingId = R.id.pay_info_recyclerView;
                    OutComeExpandableRecyclerView outComeExpandableRecyclerView = (OutComeExpandableRecyclerView) ViewBindings.findChildViewById(view, R.id.pay_info_recyclerView);
                    if (outComeExpandableRecyclerView != null) {
                        missingId = R.id.pra_result;
                        PayResultArea payResultArea = (PayResultArea) ViewBindings.findChildViewById(view, R.id.pra_result);
                        if (payResultArea != null) {
                            missingId = R.id.tv_currency_symbol;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_currency_symbol);
                            if (textView != null) {
                                missingId = R.id.tv_payment_amount;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_payment_amount);
                                if (textView2 != null) {
                                    missingId = R.id.tv_result_state;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.tv_result_state);
                                    if (textView3 != null) {
                                        return new PayResultBinding((LinearLayout) view, productInfoBinding, linearLayout, linearLayout2, outComeExpandableRecyclerView, payResultArea, textView, textView2, textView3);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if every view exists except tv_payment_amount, the chain stops right after
        // tv_currency_symbol and the message names tv_payment_amount.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
