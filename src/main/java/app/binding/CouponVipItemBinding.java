/*
 * Builds the standard voucher item the same way as the across-screen variant, holding only its
 * FrameLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oplus.pay.R;

/** View binding for the receivable member voucher item; VoucherAdapter looks its views up by id. */
public final class CouponVipItemBinding {
    private final FrameLayout rootView;

    private CouponVipItemBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static CouponVipItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.opay_ft_trade_center_coupon_vip_item, parent, false);
        // Adding the view after inflating keeps the returned view as the item root. parent must be
        // non-null on this path.
        if (attachToParent) {
            parent.addView(root);
        }
        return new CouponVipItemBinding((FrameLayout) root);
    }
}
