/*
 * Carries a marketing id, a template code and a required list of attributes, and converts them to
 * and from a Parcel as records inside MarketingResource's stream. writeToParcel writes both
 * strings, then the list count, then each attribute inline. createFromParcel reads these back in
 * that order.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * The empty-string defaults apply only when a caller leaves out the argument. createFromParcel
 * passes readString results straight through, and those can be null.
 */
@Keep
data class MarketingTemplate(

    /**
     * 营销ID
     */
    var marketingId: String? = "",

    /**
     * 营销模板标识
     */
    var templateCode: String? = "",

    /**
     * 营销资源列表
     */
    var contentList: List<MarketingTemplateAttribute>,

    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MarketingTemplate) return false

        if (marketingId != other.marketingId) return false
        if (templateCode != other.templateCode) return false
        if (contentList != other.contentList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = marketingId?.hashCode() ?: 0
        result = 31 * result + (templateCode?.hashCode() ?: 0)
        result = 31 * result + contentList.hashCode()
        return result
    }

    override fun toString(): String {
        return "MarketingTemplate(marketingId=$marketingId, " +
                "templateCode=$templateCode, " +
                "contentList=$contentList)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(marketingId)
        out.writeString(templateCode)

        // This list is not nullable, unlike MarketingResource's optional lists, so only its size
        // is written and there is no presence flag. An empty list writes just 0.
        out.writeInt(contentList.size)
        contentList.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MarketingTemplate> = object : Parcelable.Creator<MarketingTemplate> {

            override fun createFromParcel(parcel: Parcel): MarketingTemplate {
                val marketingId = parcel.readString()
                val templateCode = parcel.readString()

                // Reads the count first, then that many attributes. With a count of 3, the next
                // three attribute records are consumed from the parcel.
                val contentList = ArrayList<MarketingTemplateAttribute>().apply {
                    val attrSize = parcel.readInt()
                    repeat(attrSize) {
                        this.add(MarketingTemplateAttribute.CREATOR.createFromParcel(parcel))
                    }
                }

                return MarketingTemplate(
                    marketingId,
                    templateCode,
                    contentList
                )
            }

            override fun newArray(size: Int): Array<MarketingTemplate?> {
                return arrayOfNulls(size)
            }

        }
    }

}
