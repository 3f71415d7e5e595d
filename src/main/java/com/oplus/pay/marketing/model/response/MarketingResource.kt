/*
 * Holds one marketing slot's text fields, tracking id and two optional nested lists, and converts
 * it to and from an Android Parcel. writeToParcel writes the five strings in declaration order,
 * then each list as a presence flag, a count and the items written inline by their own
 * writeToParcel. CREATOR.createFromParcel reads the same sequence back in the same order.
 * MarketingTemplate and PayTypeInfo records sit inside this stream, so their read and write order
 * must stay in step with this class. equals, hashCode and toString compare, hash and print all
 * seven properties.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * <营销位标识，营销位信息>
 */
@Keep
data class MarketingResource(
    /**
     * 营销文案模板
     */
    val templateContent: String?,

    /**
     * 营销模板标识
     */
    val templateCode: String?,

    /**
     * 营销文案标识
     */
    val contentId: String?,

    /**
     * 营销文案
     */
    val content: String?,

    /**
     * 营销跟踪标识
     */
    val trackId: String?,

    /**
     * 支持的支付方式列表
     */
    val supportedPayTypes: List<PayTypeInfo>?,

    /**
     * 营销资源列表
     */
    val marketingResourceList: List<MarketingTemplate>?,
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two instances are equal only when all seven properties match. Lists compare element by
     * element through their own equals, so a null list never equals an empty one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MarketingResource) return false

        if (templateContent != other.templateContent) return false
        if (templateCode != other.templateCode) return false
        if (contentId != other.contentId) return false
        if (content != other.content) return false
        if (trackId != other.trackId) return false
        if (supportedPayTypes != other.supportedPayTypes) return false
        if (marketingResourceList != other.marketingResourceList) return false

        return true
    }

    /**
     * Each property's hash is folded in with the multiply-by-31 step, and a null counts as 0. It
     * uses the same properties as equals, so equal objects get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = templateContent?.hashCode() ?: 0
        result = 31 * result + (templateCode?.hashCode() ?: 0)
        result = 31 * result + (contentId?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (trackId?.hashCode() ?: 0)
        result = 31 * result + (supportedPayTypes?.hashCode() ?: 0)
        result = 31 * result + (marketingResourceList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MarketingResource(templateContent=$templateContent, " +
                "templateCode=$templateCode, " +
                "contentId=$contentId, " +
                "content=$content, " +
                "trackId=$trackId, " +
                "supportedPayTypes=$supportedPayTypes, " +
                "marketingResourceList=$marketingResourceList)"
    }

    /**
     * The order of writes here is the wire format. createFromParcel must read the same fields in
     * the same order, or every later value is misread.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(templateContent)
        out.writeString(templateCode)
        out.writeString(contentId)
        out.writeString(content)
        out.writeString(trackId)
        // A list is written as a flag, then its items. A null list writes only 0, a list of two
        // writes 1, 2 and then both items, and an empty list writes 1, 0 so it is read back as
        // empty rather than null.
        when (supportedPayTypes) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                out.writeInt(supportedPayTypes.size)
                for (item in supportedPayTypes) {
                    item.writeToParcel(out, flags)
                }
            }
        }
        when (marketingResourceList) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                out.writeInt(marketingResourceList.size)
                for (item in marketingResourceList) {
                    item.writeToParcel(out, flags)
                }
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MarketingResource> = object : Parcelable.Creator<MarketingResource> {

            override fun createFromParcel(parcel: Parcel): MarketingResource {
                val templateContent = parcel.readString()
                val templateCode = parcel.readString()
                val contentId = parcel.readString()
                val content = parcel.readString()
                val trackId = parcel.readString()
                // Any nonzero flag means a list follows. The count read next decides how many
                // nested items are read from the same parcel.
                val supportedPayTypes = when (parcel.readInt()) {
                    0 -> null
                    else -> ArrayList<PayTypeInfo>().apply {
                        repeat(parcel.readInt()) {
                            this.add(PayTypeInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
                val marketingResourceList = when (parcel.readInt()) {
                    0 -> null
                    else -> ArrayList<MarketingTemplate>().apply {
                        repeat(parcel.readInt()) {
                            this.add(MarketingTemplate.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
                return MarketingResource(
                    templateContent,
                    templateCode,
                    contentId,
                    content,
                    trackId,
                    supportedPayTypes,
                    marketingResourceList
                )
            }

            override fun newArray(size: Int): Array<MarketingResource?> {
                return arrayOfNulls(size)
            }

        }
    }
}
