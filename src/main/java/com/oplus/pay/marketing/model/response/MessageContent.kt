/*
 * Pairs an optional icon and an optional title for a message, comparing and hashing both by value.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MessageContent(
        val icon: Icon?,
        val title: Title?
){
        override fun equals(other: Any?):Boolean{
            if(this===other)
               return true
            if(other==null||other !is MessageContent)
               return false
                 
            // Delegates to the equals of Icon and Title; two nulls in the same slot count as a
            // match.
            if (icon != other.icon) return false
                 
            if (title != other.title) return false

            return true 
        }
        
        override fun hashCode():Int{
              var result = icon?.hashCode() ?: 0
			    result = 31 * result + (title?.hashCode() ?: 0)
			    return result
        }
        
        override fun toString(): String {
        
                  return "MessageContent(icon=$icon, title=$title)"
        }
}
