/*
 * Wraps the list of partner VIP rights, with equality and hashing delegated to that list.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class PartnerVip(
        val vipRights: List<VipRight>
){
        override fun equals(other: Any?):Boolean{
            if(this===other)
               return true
            if(other==null||other !is PartnerVip)
               return false
                 
            // List equality goes element by element in order, so the same rights in another order
            // compare unequal.
            if (vipRights != other.vipRights) return false

            return true 
        }
        
        override fun hashCode():Int{
              return vipRights.hashCode()
        }
        
        override fun toString(): String {
        
                  return "PartnerVip(vipRights=$vipRights)"
        }
}
