/*
 * Inflates one layout resource and binds its views. bind looks up 29 ids under the root in a fixed
 * order, stops at the first missing one and throws NullPointerException naming it, and otherwise
 * passes every found view to the private constructor. Each static entry point first consults
 * PatchProxy with changeQuickRedirect and returns its result when isSupported is true. Otherwise
 * inflate(inflater) delegates to the three-argument inflate, which inflates the layout and hands
 * the root to bind. Fields are written only in the constructor, so a binding never changes the
 * views it holds.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import androidx.core.widget.NestedScrollView;

import com.coui.appcompat.grid.COUIPercentWidthLinearLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

public final class RechargeDetailBinding {

    /**
     * Static hook passed to every PatchProxy.proxy call below. Each method passes its own constant
     * and argument types alongside it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Is the exact view passed to bind, cast to LinearLayout, and is returned unchanged by
     * getRootView.
     */
    private final LinearLayout rootView;
    /**
     * Resolved from R.id.actual_amount, the first id bind checks. It is non-null once bind
     * returns.
     */
    public final TextView actualAmount;
    /**
     * Resolved from R.id.app_name, the second check.
     */
    public final TextView appName;
    /**
     * Resolved from R.id.credit_discount. bind casts it to TextView, so a view of another class at
     * this id throws ClassCastException.
     */
    public final TextView creditDiscount;
    /**
     * Declared as a plain View, so any view class at R.id.credit_discount_divider is accepted.
     */
    public final View creditDiscountDivider;
    /**
     * Resolved from R.id.credit_discount_layout and must be a LinearLayout.
     */
    public final LinearLayout creditDiscountLayout;
    /**
     * Resolved from R.id.kebi_discount, the sixth check in bind.
     */
    public final TextView kebiDiscount;
    /**
     * A plain View from R.id.kebi_discount_divider. No subclass is required.
     */
    public final View kebiDiscountDivider;
    /**
     * A LinearLayout resolved from R.id.kebi_discount_layout.
     */
    public final LinearLayout kebiDiscountLayout;
    /**
     * Resolved from R.id.opay_paysub_recharge_detail_amount, the ninth check.
     */
    public final TextView rechargeDetailAmount;
    /**
     * Resolved from R.id.opay_paysub_recharge_detail_kebi_balance, the twelfth check.
     */
    public final TextView rechargeDetailKebiBalance;
    /**
     * Must be a COUIPercentWidthLinearLayout at R.id.opay_paysub_recharge_detail_linear_layout, or
     * the cast in bind fails.
     */
    public final COUIPercentWidthLinearLayout rechargeDetailLinearLayout;
    /**
     * Resolved from R.id.opay_paysub_recharge_detail_products_name.
     */
    public final TextView rechargeDetailProductsName;
    /**
     * Must be an androidx NestedScrollView at R.id.opay_paysub_recharge_detail_scroll_view.
     */
    public final NestedScrollView rechargeDetailScrollView;
    /**
     * Resolved from R.id.opay_paysub_recharge_detail_title, the sixteenth check.
     */
    public final TextView rechargeDetailTitle;
    /**
     * Resolved from R.id.opay_paysub_recharge_detail_trade_status. It is separate from
     * tradeStatus, which uses R.id.trade_status.
     */
    public final TextView rechargeDetailTradeStatus;
    /**
     * Resolved from R.id.opay_paysub_recharge_detail_trade_type.
     */
    public final TextView rechargeDetailTradeType;
    /**
     * A LinearLayout from R.id.opay_paysub_trade_detail_info_layout.
     */
    public final LinearLayout tradeDetailInfoLayout;
    /**
     * Resolved from R.id.order_number, the twentieth check.
     */
    public final TextView orderNumber;
    /**
     * Resolved from R.id.origin_amount.
     */
    public final TextView originAmount;
    /**
     * A plain View from R.id.origin_amount_divider.
     */
    public final View originAmountDivider;
    /**
     * A LinearLayout from R.id.origin_amount_layout.
     */
    public final LinearLayout originAmountLayout;
    /**
     * Resolved from R.id.payment_method.
     */
    public final TextView paymentMethod;
    /**
     * Resolved from R.id.trade_status, not from the opay_paysub trade status id.
     */
    public final TextView tradeStatus;
    /**
     * Resolved from R.id.trade_time, the twenty-sixth check.
     */
    public final TextView tradeTime;
    /**
     * Resolved from R.id.voucher_discount.
     */
    public final TextView voucherDiscount;
    /**
     * A plain View from R.id.voucher_discount_divider.
     */
    public final View voucherDiscountDivider;
    /**
     * A LinearLayout from R.id.voucher_discount_layout, the last id bind checks.
     */
    public final LinearLayout voucherDiscountLayout;

    /**
     * Private, so bind is the only way to build an instance, and bind calls it only after all 29
     * lookups return non-null. The parameters follow the order in which bind passes them.
     */
    private RechargeDetailBinding(LinearLayout rootView, TextView actualAmount,
            TextView appName, TextView creditDiscount,
            View creditDiscountDivider, LinearLayout creditDiscountLayout,
            TextView kebiDiscount, View kebiDiscountDivider,
            LinearLayout kebiDiscountLayout, TextView rechargeDetailAmount,
            TextView rechargeDetailCurrency,
            LinearLayout rechargeDetailInfoLayout,
            TextView rechargeDetailKebiBalance,
            COUIPercentWidthLinearLayout rechargeDetailLinearLayout,
            TextView rechargeDetailProductsName,
            NestedScrollView rechargeDetailScrollView,
            TextView rechargeDetailTitle, TextView rechargeDetailTradeStatus,
            TextView rechargeDetailTradeType,
            LinearLayout tradeDetailInfoLayout, TextView orderNumber,
            TextView originAmount, View originAmountDivider,
            LinearLayout originAmountLayout, TextView paymentMethod,
            TextView tradeStatus, TextView tradeTime,
            TextView voucherDiscount, View voucherDiscountDivider,
            LinearLayout voucherDiscountLayout) {
        this.rootView = rootView;
        this.actualAmount = actualAmount;
        this.appName = appName;
        this.creditDiscount = creditDiscount;
        this.creditDiscountDivider = creditDiscountDivider;
        this.creditDiscountLayout = creditDiscountLayout;
        this.kebiDiscount = kebiDiscount;
        this.kebiDiscountDivider = kebiDiscountDivider;
        this.kebiDiscountLayout = kebiDiscountLayout;
        this.rechargeDetailAmount = rechargeDetailAmount;
        this.rechargeDetailKebiBalance = rechargeDetailKebiBalance;
        this.rechargeDetailLinearLayout = rechargeDetailLinearLayout;
        this.rechargeDetailProductsName = rechargeDetailProductsName;
        this.rechargeDetailScrollView = rechargeDetailScrollView;
        this.rechargeDetailTitle = rechargeDetailTitle;
        this.rechargeDetailTradeStatus = rechargeDetailTradeStatus;
        this.rechargeDetailTradeType = rechargeDetailTradeType;
        this.tradeDetailInfoLayout = tradeDetailInfoLayout;
        this.orderNumber = orderNumber;
        this.originAmount = originAmount;
        this.originAmountDivider = originAmountDivider;
        this.originAmountLayout = originAmountLayout;
        this.paymentMethod = paymentMethod;
        this.tradeStatus = tradeStatus;
        this.tradeTime = tradeTime;
        this.voucherDiscount = voucherDiscount;
        this.voucherDiscountDivider = voucherDiscountDivider;
        this.voucherDiscountLayout = voucherDiscountLayout;
    }

    /**
     * Returns the root given to bind, which holds every field's view.
     */
    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Uses no parent, so the root is neither attached nor given layout params from a container.
     */
    public static RechargeDetailBinding inflate(LayoutInflater inflater) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inflater}, null, changeQuickRedirect, true,
                11476, new Class[]{LayoutInflater.class}, RechargeDetailBinding.class);
        if (proxy.isSupported) {
            return (RechargeDetailBinding) proxy.result;
        } else {
            return inflate(inflater, null, false);
        }
    }

    /**
     * parent may be null only when attachToParent is false.
     */
    public static RechargeDetailBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true,
                11477, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, RechargeDetailBinding.class);
        if (proxy.isSupported) {
            return (RechargeDetailBinding) proxy.result;
        } else {
            // With attachToRoot false, LayoutInflater returns the inflated root rather than
            // parent. A non-null parent still supplies layout params.
            View root = inflater.inflate(R.layout.opay_ft_pay_subscription_recharge_detail_activity, parent, false);
            // When attachToParent is true and parent is null, addView throws NullPointerException.
            if (attachToParent) {
                parent.addView(root);
            }
            // The root is already in parent at this point, so a failure in bind leaves it
            // attached.
            return bind(root);
        }
    }

    /**
     * Requires rootView to be a LinearLayout holding all 29 ids. Any view found under an id must
     * also have the class it is cast to, or ClassCastException is thrown.
     */
    public static RechargeDetailBinding bind(View rootView) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true,
                11478, new Class[]{View.class}, RechargeDetailBinding.class);
        if (proxy.isSupported) {
            return (RechargeDetailBinding) proxy.result;
        } else {
            // id of the first required view that is missing, reported in the exception
            int id;
            // First of 29 lookups. The nesting fixes their order, which decides which id is
            // reported when several are missing. A miss here goes straight to the outermost else.
            TextView actualAmount = (TextView) ViewBindings.findChildViewById(rootView, R.id.actual_amount);
            if (actualAmount != null) {
                // Second check. It runs only after actual_amount was found.
                TextView appName = (TextView) ViewBindings.findChildViewById(rootView, R.id.app_name);
                if (appName != null) {
                    // Third check. A null result leads to the credit_discount branch.
                    TextView creditDiscount = (TextView) ViewBindings.findChildViewById(rootView, R.id.credit_discount);
                    if (creditDiscount != null) {
                        // Fourth check. The result stays a plain View, with no cast.
                        View creditDiscountDivider = ViewBindings.findChildViewById(rootView, R.id.credit_discount_divider);
                        if (creditDiscountDivider != null) {
                            // Fifth check, cast to LinearLayout.
                            LinearLayout creditDiscountLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.credit_discount_layout);
                            if (creditDiscountLayout != null) {
                                // Sixth check, the first of the three kebi ids.
                                TextView kebiDiscount = (TextView) ViewBindings.findChildViewById(rootView, R.id.kebi_discount);
                                if (kebiDiscount != null) {
                                    // Seventh check, uncast.
                                    View kebiDiscountDivider = ViewBindings.findChildViewById(rootView, R.id.kebi_discount_divider);
                                    if (kebiDiscountDivider != null) {
                                        // Eighth check. It must be a LinearLayout.
                                        LinearLayout kebiDiscountLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.kebi_discount_layout);
                                        if (kebiDiscountLayout != null) {
                                            // Ninth check, the first of the
                                            // opay_paysub_recharge_detail ids.
                                            TextView rechargeDetailAmount = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_amount);
                                            if (rechargeDetailAmount != null) {
                                                // Tenth check. It is required for bind to succeed,
                                                // like every other id.
                                                TextView rechargeDetailCurrency = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_currency);
                                                if (rechargeDetailCurrency != null) {
                                                    // Eleventh check, cast to LinearLayout.
                                                    LinearLayout rechargeDetailInfoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_info_layout);
                                                    if (rechargeDetailInfoLayout != null) {
                                                        // Twelfth check.
                                                        TextView rechargeDetailKebiBalance = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_kebi_balance);
                                                        if (rechargeDetailKebiBalance != null) {
                                                            // Thirteenth check. The cast requires the COUI
                                                            // percent-width class.
                                                            COUIPercentWidthLinearLayout rechargeDetailLinearLayout = (COUIPercentWidthLinearLayout) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_linear_layout);
                                                            if (rechargeDetailLinearLayout != null) {
                                                                // Fourteenth check.
                                                                TextView rechargeDetailProductsName = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_products_name);
                                                                if (rechargeDetailProductsName != null) {
                                                                    // Fifteenth check, which must be a NestedScrollView.
                                                                    NestedScrollView rechargeDetailScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_scroll_view);
                                                                    if (rechargeDetailScrollView != null) {
                                                                        // Sixteenth check.
                                                                        TextView rechargeDetailTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_title);
                                                                        if (rechargeDetailTitle != null) {
                                                                            // Seventeenth check.
                                                                            TextView rechargeDetailTradeStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_trade_status);
                                                                            if (rechargeDetailTradeStatus != null) {
                                                                                // Eighteenth check.
                                                                                TextView rechargeDetailTradeType = (TextView) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_recharge_detail_trade_type);
                                                                                if (rechargeDetailTradeType != null) {
                                                                                    // Nineteenth check. Its id uses trade_detail rather
                                                                                    // than recharge_detail.
                                                                                    LinearLayout tradeDetailInfoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.opay_paysub_trade_detail_info_layout);
                                                                                    if (tradeDetailInfoLayout != null) {
                                                                                        // Twentieth check.
                                                                                        TextView orderNumber = (TextView) ViewBindings.findChildViewById(rootView, R.id.order_number);
                                                                                        if (orderNumber != null) {
                                                                                            // Twenty-first check.
                                                                                            TextView originAmount = (TextView) ViewBindings.findChildViewById(rootView, R.id.origin_amount);
                                                                                            if (originAmount != null) {
                                                                                                // Twenty-second check, uncast.
                                                                                                View originAmountDivider = ViewBindings.findChildViewById(rootView, R.id.origin_amount_divider);
                                                                                                if (originAmountDivider != null) {
                                                                                                    // Twenty-third check, a LinearLayout.
                                                                                                    LinearLayout originAmountLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.origin_amount_layout);
                                                                                                    if (originAmountLayout != null) {
                                                                                                        // Twenty-fourth check.
                                                                                                        TextView paymentMethod = (TextView) ViewBindings.findChildViewById(rootView, R.id.payment_method);
                                                                                                        if (paymentMethod != null) {
                                                                                                            // Twenty-fifth check.
                                                                                                            TextView tradeStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.trade_status);
                                                                                                            if (tradeStatus != null) {
                                                                                                                // Twenty-sixth check.
                                                                                                                TextView tradeTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.trade_time);
                                                                                                                if (tradeTime != null) {
                                                                                                                    // Twenty-seventh check, the first of the three
                                                                                                                    // voucher ids.
                                                                                                                    TextView voucherDiscount = (TextView) ViewBindings.findChildViewById(rootView, R.id.voucher_discount);
                                                                                                                    if (voucherDiscount != null) {
                                                                                                                        // Twenty-eighth check, uncast.
                                                                                                                        View voucherDiscountDivider = ViewBindings.findChildViewById(rootView, R.id.voucher_discount_divider);
                                                                                                                        if (voucherDiscountDivider != null) {
                                                                                                                            // Twenty-ninth and last check.
                                                                                                                            LinearLayout voucherDiscountLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.voucher_discount_layout);
                                                                                                                            if (voucherDiscountLayout != null) {
                                                                                                                                // Every lookup succeeded. rootView is cast here, so
                                                                                                                                // a root of another class throws ClassCastException
                                                                                                                                // even when all children are present.
                                                                                                                                return new RechargeDetailBinding((LinearLayout) rootView,
                                                                                                                                        actualAmount, appName, creditDiscount, creditDiscountDivider,
                                                                                                                                        creditDiscountLayout, kebiDiscount, kebiDiscountDivider,
                                                                                                                                        kebiDiscountLayout, rechargeDetailAmount, rechargeDetailCurrency,
                                                                                                                                        rechargeDetailInfoLayout, rechargeDetailKebiBalance,
                                                                                                                                        rechargeDetailLinearLayout, rechargeDetailProductsName,
                                                                                                                                        rechargeDetailScrollView, rechargeDetailTitle,
                                                                                                                                        rechargeDetailTradeStatus, rechargeDetailTradeType,
                                                                                                                                        tradeDetailInfoLayout, orderNumber, originAmount,
                                                                                                                                        originAmountDivider, originAmountLayout, paymentMethod,
                                                                                                                                        tradeStatus, tradeTime, voucherDiscount, voucherDiscountDivider,
                                                                                                                                        voucherDiscountLayout);
                                                                                                                            }
                                                                                                                            // Lookup 29 failed after 28 successes.
                                                                                                                            id = R.id.voucher_discount_layout;
                                                                                                                        } else {
                                                                                                                            // Lookup 28 failed after 27 successes.
                                                                                                                            id = R.id.voucher_discount_divider;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        // Lookup 27 failed after 26 successes.
                                                                                                                        id = R.id.voucher_discount;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    // Lookup 26 failed after 25 successes.
                                                                                                                    id = R.id.trade_time;
                                                                                                                }
                                                                                                            } else {
                                                                                                                // Lookup 25 failed after 24 successes.
                                                                                                                id = R.id.trade_status;
                                                                                                            }
                                                                                                        } else {
                                                                                                            // Lookup 24 failed after 23 successes.
                                                                                                            id = R.id.payment_method;
                                                                                                        }
                                                                                                    } else {
                                                                                                        // Lookup 23 failed after 22 successes.
                                                                                                        id = R.id.origin_amount_layout;
                                                                                                    }
                                                                                                } else {
                                                                                                    // Lookup 22 failed after 21 successes.
                                                                                                    id = R.id.origin_amount_divider;
                                                                                                }
                                                                                            } else {
                                                                                                // Lookup 21 failed after 20 successes.
                                                                                                id = R.id.origin_amount;
                                                                                            }
                                                                                        } else {
                                                                                            // Lookup 20 failed after 19 successes.
                                                                                            id = R.id.order_number;
                                                                                        }
                                                                                    } else {
                                                                                        // Lookup 19 failed after 18 successes.
                                                                                        id = R.id.opay_paysub_trade_detail_info_layout;
                                                                                    }
                                                                                } else {
                                                                                    // Lookup 18 failed after 17 successes.
                                                                                    id = R.id.opay_paysub_recharge_detail_trade_type;
                                                                                }
                                                                            } else {
                                                                                // Lookup 17 failed after 16 successes.
                                                                                id = R.id.opay_paysub_recharge_detail_trade_status;
                                                                            }
                                                                        } else {
                                                                            // Lookup 16 failed after 15 successes.
                                                                            id = R.id.opay_paysub_recharge_detail_title;
                                                                        }
                                                                    } else {
                                                                        // Lookup 15 failed after 14 successes.
                                                                        id = R.id.opay_paysub_recharge_detail_scroll_view;
                                                                    }
                                                                } else {
                                                                    // Lookup 14 failed after 13 successes.
                                                                    id = R.id.opay_paysub_recharge_detail_products_name;
                                                                }
                                                            } else {
                                                                // Lookup 13 failed after 12 successes.
                                                                id = R.id.opay_paysub_recharge_detail_linear_layout;
                                                            }
                                                        } else {
                                                            // Lookup 12 failed after 11 successes.
                                                            id = R.id.opay_paysub_recharge_detail_kebi_balance;
                                                        }
                                                    } else {
                                                        // Lookup 11 failed after 10 successes.
                                                        id = R.id.opay_paysub_recharge_detail_info_layout;
                                                    }
                                                } else {
                                                    // Lookup 10 failed after 9 successes.
                                                    id = R.id.opay_paysub_recharge_detail_currency;
                                                }
                                            } else {
                                                // Lookup 9 failed after 8 successes.
                                                id = R.id.opay_paysub_recharge_detail_amount;
                                            }
                                        } else {
                                            // Lookup 8 failed after 7 successes.
                                            id = R.id.kebi_discount_layout;
                                        }
                                    } else {
                                        // Lookup 7 failed after 6 successes.
                                        id = R.id.kebi_discount_divider;
                                    }
                                } else {
                                    // Lookup 6 failed after 5 successes.
                                    id = R.id.kebi_discount;
                                }
                            } else {
                                // Lookup 5 failed after 4 successes.
                                id = R.id.credit_discount_layout;
                            }
                        } else {
                            // Lookup 4 failed after 3 successes.
                            id = R.id.credit_discount_divider;
                        }
                    } else {
                        // Lookup 3 failed after 2 successes.
                        id = R.id.credit_discount;
                    }
                } else {
                    // Only actual_amount was found before app_name came back null.
                    id = R.id.app_name;
                }
            } else {
                // The very first lookup failed, so no later id was looked up.
                id = R.id.actual_amount;
            }
            // Suppose trade_time is missing. The first 25 lookups succeed, id ends as
            // R.id.trade_time, and the message is "Missing required view with ID: " followed by
            // its full package:id/trade_time name. Only the first missing id is ever reported.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
    }
}
