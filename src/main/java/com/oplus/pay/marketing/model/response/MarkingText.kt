/*
 * Carries one marketing text with its style, payment and track codes, any of which may be null;
 * equality and hashing cover all four fields.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarkingText(
        val styleCode: String?,
        val paymentCode: String?,
        val marketText: String?,
        val trackId: String?
){
        override fun equals(other: Any?):Boolean{
            if(this===other)
               return true
            if(other==null||other !is MarkingText)
               return false
                 
            if (styleCode != other.styleCode) return false
                 
            if (paymentCode != other.paymentCode) return false
                 
            if (marketText != other.marketText) return false
                 
            if (trackId != other.trackId) return false

            return true 
        }
        
        override fun hashCode():Int{
              // A null field counts as 0, so an all-null instance hashes to 0, and two instances
              // with nulls in the same places can still be equal.
              var result = styleCode?.hashCode() ?: 0
			    result = 31 * result + (paymentCode?.hashCode() ?: 0)
			    result = 31 * result + (marketText?.hashCode() ?: 0)
			    result = 31 * result + (trackId?.hashCode() ?: 0)
			    return result
        }
        
        override fun toString(): String {
        
                  return "MarkingText(styleCode=$styleCode, paymentCode=$paymentCode, marketText=$marketText, trackId=$trackId)"
        }
}
