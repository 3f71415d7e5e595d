package app.pay.card;

import com.oplus.pay.marketing.model.response.CombineOrderInfo;

/**
 * Every member is read-only; getCombineOrderInfo may return null.
 */
public interface BuyPlaceCard {
    boolean isPlaceSelected();

    int getPlaceCount();

    CombineOrderInfo getCombineOrderInfo();
}
