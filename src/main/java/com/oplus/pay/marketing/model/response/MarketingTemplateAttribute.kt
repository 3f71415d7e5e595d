/*
 * Holds one marketing text entry made of four optional strings, and writes it to or rebuilds it
 * from a Parcel as the innermost record of the MarketingResource stream. writeToParcel and
 * createFromParcel both handle the fields in the order templateContent, contentId, content,
 * trackId. A record has no length prefix, so only the enclosing list's count tells the reader
 * where records end.
 */
package com.oplus.pay.marketing.model.response

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 营销文案key
 */
@Keep
data class MarketingTemplateAttribute(
    /**
     * 营销文案模板
     */
    val templateContent: String?,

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
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality here and the hash below use the same four fields, so equal objects always get equal
     * hash codes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MarketingTemplateAttribute) return false

        if (templateContent != other.templateContent) return false
        if (contentId != other.contentId) return false
        if (content != other.content) return false
        if (trackId != other.trackId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = templateContent?.hashCode() ?: 0
        result = 31 * result + (contentId?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (trackId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MarketingTemplateAttribute(templateContent=$templateContent, " +
                "contentId=$contentId, " +
                "content=$content, " +
                "trackId=$trackId)"
    }

    /**
     * Each of the four strings is written whether it is null or not. Reordering them here without
     * the same change in createFromParcel would swap fields when the record is read back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(templateContent)
        out.writeString(contentId)
        out.writeString(content)
        out.writeString(trackId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MarketingTemplateAttribute> = object : Parcelable.Creator<MarketingTemplateAttribute> {

            override fun createFromParcel(parcel: Parcel): MarketingTemplateAttribute {
                val templateContent = parcel.readString()
                val contentId = parcel.readString()
                val content = parcel.readString()
                val trackId = parcel.readString()

                return MarketingTemplateAttribute(
                    templateContent,
                    contentId,
                    content,
                    trackId
                )
            }

            // Returns an array of the requested size filled with nulls, as the Parcelable contract
            // requires for typed arrays.
            override fun newArray(size: Int): Array<MarketingTemplateAttribute?> {
                return arrayOfNulls(size)
            }

        }
    }
}
