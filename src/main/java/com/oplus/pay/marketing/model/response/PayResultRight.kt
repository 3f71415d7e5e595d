/*
 * Describes one right with separate icon and text for its light and dark states plus an optional
 * description. It implements java.io.Serializable and compares and hashes by all five fields.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization writes every field, so a non-null description must itself be serializable at
 * runtime, or writing the object throws NotSerializableException.
 */
@Keep
data class PayResultRight(
        val tagLightIcon: String?,// 亮 icon
        val tagDarkIcon: String?,// 暗 icon
        val lightDetail: String?,// 亮 文案
        val darkDetail: String?,// 暗 文案
        val description: RightDescription?
): Serializable{
        override fun equals(other: Any?):Boolean{
            if(this===other)
               return true
            if(other==null||other !is PayResultRight)
               return false
                 
            if (tagLightIcon != other.tagLightIcon) return false
                 
            if (tagDarkIcon != other.tagDarkIcon) return false
                 
            if (lightDetail != other.lightDetail) return false
                 
            if (darkDetail != other.darkDetail) return false
                 
            if (description != other.description) return false

            return true 
        }
        
        /**
         * Each null field contributes 0, so an instance with every field null hashes to 0.
         */
        override fun hashCode():Int{
              var result = tagLightIcon?.hashCode() ?: 0
			    result = 31 * result + (tagDarkIcon?.hashCode() ?: 0)
			    result = 31 * result + (lightDetail?.hashCode() ?: 0)
			    result = 31 * result + (darkDetail?.hashCode() ?: 0)
			    result = 31 * result + (description?.hashCode() ?: 0)
			    return result
        }
        
        override fun toString(): String {
        
                  return "PayResultRight(tagLightIcon=$tagLightIcon, tagDarkIcon=$tagDarkIcon, lightDetail=$lightDetail, darkDetail=$darkDetail, description=$description)"
        }
}
