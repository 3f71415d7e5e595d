/*
 * Declares what a calculate card exposes: the result of the remote price calculation as int
 * amounts, the actual amount as a String, the raw response, the asset deduction status and
 * promotion amounts keyed by String. It also declares setters for the listener and for the
 * response with its prices.
 */
package app.pay.card;

import com.oplus.pay.order.model.response.CalculateResponseV2;
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus;
import com.oplus.pay.trade.usecase.CalculateUseCase;

import java.util.Map;

/**
 * Amounts here are int, unlike the Float amounts in PayInfoCard.
 */
public interface CalculateCard {
    Boolean isRemoteCalFinished();

    Boolean isEnough();

    int getVoucherUseAmount();

    int getDiscountAmount();

    int getKebiAmount();

    int getActualCreditAmount();

    int getDeductAmount();

    int getCombineDiscountAmount();

    String getActualAmount();

    CalculateResponseV2 getCalculateResponse();

    VirtualAssetDeductionStatus getAssetDeductionStatus();

    Map<String, String> getPromotionAmounts();

    void setCalculateListener(CalculateUseCase.CalculateResponseLiveData listener);

    /**
     * The price parameters are all nullable; the last one may be left out and is then null.
     */
    void setCalculateResponse(CalculateUseCase.CalculateResponseLiveData response, Integer calculateParam,
            Integer originPrice, Integer couponPrice, Integer discountPrice, Integer afterDiscountPrice,
            String mixPrompt, Integer status);

    /**
     * This overload passes every argument on unchanged and adds null as the status, so an
     * implementer needs to write only the eight-argument form.
     */
    default void setCalculateResponse(CalculateUseCase.CalculateResponseLiveData response, Integer calculateParam,
            Integer originPrice, Integer couponPrice, Integer discountPrice, Integer afterDiscountPrice,
            String mixPrompt) {
        setCalculateResponse(response, calculateParam, originPrice, couponPrice, discountPrice,
                afterDiscountPrice, mixPrompt, null);
    }
}
