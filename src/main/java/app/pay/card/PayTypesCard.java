package app.pay.card;

import com.oplus.pay.channel.model.response.V2Channel;
import com.oplus.pay.marketing.model.response.MarketingResource;

import java.util.List;

/**
 * getChannels may return null, so check for it even when hasChannels exists.
 */
public interface PayTypesCard {
    boolean isChannelSelectable(V2Channel channel);

    V2Channel getSelectedChannel();

    boolean isSelectedChannelValid();

    List<V2Channel> getChannels();

    String getDefaultChannelId();

    boolean hasChannels();

    MarketingResource getRetentionPopup();

    boolean isEmpty();

    /** Whether the list holds a bank card pay type (the settings screen is told so). */
    boolean isPaySwitchSelected();

    String getPayTypeInfo();

    /** Whether the pay types failed to load (the cashier shows its net error view). */
    boolean hasBankCardError();
}
