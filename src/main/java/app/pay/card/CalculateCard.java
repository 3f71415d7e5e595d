package app.pay.card;

import com.oplus.pay.order.model.response.CalculateResponseV2;
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus;
import com.oplus.pay.trade.usecase.CalculateUseCase;

import java.util.Map;

/**
 * Amounts here are int, unlike the Float amounts in PayInfoCard.
 */
public interface CalculateCard {
    Boolean getUseVoucher();

    Boolean getUseBalance();

    int getPayableAmount();

    int getDiscountAmount();

    int getSelectedCount();

    int getVoucherCount();

    int getDeductAmount();

    int getPointsAmount();

    String getCalculateMessage();

    CalculateResponseV2 getCalculateResponse();

    VirtualAssetDeductionStatus getAssetDeductionStatus();

    Map<String, String> getCalculateParams();

    void setCalculateListener(CalculateUseCase.CalculateResponseLiveData listener);

    /**
     * The price parameters are all nullable; the last one may be left out and is then null.
     */
    void setCalculateResponse(CalculateUseCase.CalculateResponseLiveData response, Integer calculateParam,
            Integer originPrice, Integer couponPrice, Integer discountPrice, Integer afterDiscountPrice,
            String mixPrompt, Integer status);

    default void setCalculateResponse(CalculateUseCase.CalculateResponseLiveData response, Integer calculateParam,
            Integer originPrice, Integer couponPrice, Integer discountPrice, Integer afterDiscountPrice,
            String mixPrompt) {
        setCalculateResponse(response, calculateParam, originPrice, couponPrice, discountPrice,
                afterDiscountPrice, mixPrompt, null);
    }
}
