/*
 * Exposes a pay info card's discount, total amount, voucher and assets to read, and lets callers
 * change the voucher and the total amount.
 */
package app.pay.card;

import com.oplus.pay.subscription.model.response.V2Assets;
import com.oplus.pay.subscription.model.response.Voucher;

public interface PayInfoCard {
    Float getDiscount();

    Float getTotalAmount();

    Voucher getVoucher();

    boolean isVoucherApplied();

    V2Assets getAssets();

    void updateVoucher(boolean applied, Voucher voucher);

    void updateAmount(Float totalAmount, boolean flag);

    void setAmountWithFlag(Float totalAmount, boolean estimated);

    void setVoucher(Voucher voucher);
}
