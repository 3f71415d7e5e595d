/*
 * Holds one persisted cancel record: the time it was last written and a running count. The manager
 * stores it as JSON. Equality compares both fields. hashCode and toString first try the Robust
 * patch hook, whose field lives in the companion object, so all instances share it.
 */
package app.zalrivia

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

data class ChangeCancelInfo(val timestamp: Long, val count: UInt) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChangeCancelInfo) {
            return false
        }
        if (this.timestamp != other.timestamp) {
            return false
        }
        if (this.count != other.count) {
            return false
        }
        return true
    }
    override fun hashCode(): Int {
        val patch = changeQuickRedirect
        if (patch != null) {
            val result = PatchProxy.proxy(arrayOf<Any>(), this, patch, false, 8526, arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
            if (result.isSupported) {
                return result.result as Int
            }
        }
        // Combines both fields so that equal records hash alike. For example, timestamp 0 and
        // count 1 give 0 * 31 + 1 = 1.
        return timestamp.hashCode() * 31 + count.hashCode()
    }
    override fun toString(): String {
        val patch = changeQuickRedirect
        if (patch != null) {
            val result = PatchProxy.proxy(arrayOf<Any>(), this, patch, false, 8525, arrayOf<Class<*>>(), String::class.java)
            if (result.isSupported) {
                return result.result as String
            }
        }
        return "ChangeCancelInfo(timestamp=$timestamp, count=$count)"
    }

    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
