package app.pay.card

import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.MarketingResource

/**
 * getChannels may return null, so check for it even when hasChannels exists.
 */
interface PayTypesCard {
    fun isChannelSelectable(channel: V2Channel): Boolean
    fun getSelectedChannel(): V2Channel?
    fun isSelectedChannelValid(): Boolean
    fun getChannels(): List<V2Channel>?
    fun getDefaultChannelId(): String?
    fun hasChannels(): Boolean
    fun getRetentionPopup(): MarketingResource?
    fun isEmpty(): Boolean
}
