package app.pay.card;

import com.oplus.pay.trade.model.PayRequest;

/**
 * Each card kind has a register method and a matching getter.
 */
public interface PayCardProvider {
    void registerNoticeCard(NoticeCard card);

    void registerPayActionCard(PayActionCard card);

    void registerPayTypesCard(PayTypesCard card);

    void registerPayInfoCard(PayInfoCard card);

    void registerBuyPlaceCard(BuyPlaceCard card);

    void registerCalculateCard(CalculateCard card);

    /**
     * The getters return null for a card that is absent, so callers must handle it.
     */
    PayActionCard getPayActionCard();

    PayInfoCard getPayInfoCard();

    BuyPlaceCard getBuyPlaceCard();

    PayTypesCard getPayTypesCard();

    CalculateCard getCalculateCard();

    PayRequest getPayRequest();

    /**
     * The voucher-back flag is set and read through this pair.
     */
    boolean getIsSelectVoucherBack();

    void setIsSelectVoucherBack(boolean back);
}
