/*
 * Holds one voucher asset from a marketing response, with two mutable fields, status (default "1")
 * and retryNum (default 0), that callers update after construction. Equality, hashing and the
 * string form are written out by hand over all eleven constructor properties, including the
 * mutable ones, and nothing from MarketingBit is compared.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingVoucher(
        val assetId: String,
        val assetType: String,
        val toast: String,
        val title: String,
        val subTitle: String,
        val icon: String,
        val link: Link,
        val assetBusiness: String,
        val assetToken: String,
        // 优惠券状态
        var status:String="1",
        // 用来记录当前重试次数
        var retryNum:Int = 0
): MarketingBit() {

        /**
         * Every property must match, so the same asset at another status or retry count compares
         * unequal.
         */
        override fun equals(other: Any?):Boolean{
            if(this===other)
               return true
            if(other==null||other !is MarketingVoucher)
               return false
                 
            if (assetId != other.assetId) return false
                 
            if (assetType != other.assetType) return false
                 
            if (toast != other.toast) return false
                 
            if (title != other.title) return false
                 
            if (subTitle != other.subTitle) return false
                 
            if (icon != other.icon) return false
                 
            if (link != other.link) return false
                 
            if (assetBusiness != other.assetBusiness) return false
                 
            if (assetToken != other.assetToken) return false
                 
            if (status != other.status) return false
                 
            if (retryNum != other.retryNum) return false

            return true 
        }
        
        /**
         * Folds each property in with the multiplier 31, adding retryNum as its raw Int; because
         * status and retryNum are var, changing either after the object is stored as a hash key
         * moves its hash and lookups miss it.
         */
        override fun hashCode():Int{
              var result = assetId.hashCode()
			    result = 31 * result + assetType.hashCode()
			    result = 31 * result + toast.hashCode()
			    result = 31 * result + title.hashCode()
			    result = 31 * result + subTitle.hashCode()
			    result = 31 * result + icon.hashCode()
			    result = 31 * result + link.hashCode()
			    result = 31 * result + assetBusiness.hashCode()
			    result = 31 * result + assetToken.hashCode()
			    result = 31 * result + status.hashCode()
			    result = 31 * result + retryNum
			    return result
        }
        
        override fun toString(): String {
        
                  return "MarketingVoucher(assetId=$assetId, assetType=$assetType, toast=$toast, title=$title, subTitle=$subTitle, icon=$icon, link=$link, assetBusiness=$assetBusiness, assetToken=$assetToken, status=$status, retryNum=$retryNum)"
        }
}
