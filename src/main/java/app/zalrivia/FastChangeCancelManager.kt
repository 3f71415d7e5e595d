/*
 * Keeps a single persisted cancel record in CacheHelper under the k_fast_change_cancel key and
 * answers whether the last cancel fell on the current day. recordCancel reads the record through
 * getCancelInfo, raises the count and writes it back with the current time. hasCancelledToday
 * reads the same record and checks its timestamp through isToday and isSameDay. A missing or
 * unreadable record is read as timestamp 0 and count 0. Every method first offers the call to the
 * Robust patch hook.
 */
package app.zalrivia

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import json.GsonHolder
import pay.storage.CacheHelper
import java.util.Calendar

object FastChangeCancelManager {
    @JvmField var changeQuickRedirect: ChangeQuickRedirect?
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        // Only calendar fields are compared, so two instants count as the same day whenever both
        // calendars, each in its own time zone, show equal year, month and day, whatever the
        // hours.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(cal1, cal2), this, patch, false, 8532, arrayOf(
                    Calendar::class.java, Calendar::class.java), Boolean::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }
        }
        // year, month and day of month
        if (cal1.get(1) != cal2.get(1)) {
            return false
        }
        if (cal1.get(2) != cal2.get(2)) {
            return false
        }
        if (cal1.get(5) != cal2.get(5)) {
            return false
        }
        return true
    }
    private fun isToday(timestamp: Long): Boolean {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(timestamp), this, patch, false, 8531, arrayOf(
                    Long::class.javaPrimitiveType), Boolean::class.javaPrimitiveType)
            if (result.isSupported) {
                return result.result as Boolean
            }
        }
        // Both calendars use the default time zone and locale, so the day boundary is local
        // midnight. A timestamp of 0 lands in 1970 and so is not today under a current clock.
        val cal1 = Calendar.getInstance()
        cal1.setTimeInMillis(timestamp)
        val cal2 = Calendar.getInstance()
        cal2.setTimeInMillis(System.currentTimeMillis())
        return isSameDay(cal1, cal2)
    }
    fun getCancelInfo(): ChangeCancelInfo {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf<Any>(), this, patch, false, 8529, arrayOf<Class<*>>(),
                    ChangeCancelInfo::class.java)
            if (result.isSupported) {
                return result.result as ChangeCancelInfo
            }
        }
        val json =
            CacheHelper.open().getString("k_fast_change_cancel", null)
        // Parse errors are only logged, and a stored JSON null also leaves info null. Both cases
        // fall through to the zero record below.
        var info: ChangeCancelInfo? = null
        if (json != null) {
            try {
                info = GsonHolder.gson.fromJson(json, CancelInfoTypeToken().getType())
            } catch (e: Exception) {
                PayLogUtil.d(e.message)
            }
        }
        var result: ChangeCancelInfo? = info
        if (result == null) {
            result = ChangeCancelInfo(0L, 0u)
        }
        return result
    }
    fun hasCancelledToday(): Boolean {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result = PatchProxy.proxy(arrayOf<Any>(), this, patch, false, 8530, arrayOf<Class<*>>(),
                Boolean::class.javaPrimitiveType)
            if (result.isSupported) {
                return result.result as Boolean
            }
        }
        return isToday(getCancelInfo().timestamp)
    }
    fun recordCancel() {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf<Any>(), this, patch, false, 8528, arrayOf<Class<*>>(), Void.TYPE)
            if (result.isSupported) {
                return
            }
        }
        // The count comes from the stored record whatever its date, so it keeps rising across
        // days, and only the timestamp marks the day of the last cancel. For example, count 2
        // becomes 3, and UInt.MAX_VALUE (4294967295) becomes 0.
        val currentInfo = getCancelInfo()
        // the counter starts over at zero once it has reached its maximum
        val newCount = if (currentInfo.count < UInt.MAX_VALUE) currentInfo.count + 1u else 0u
        // The whole record is overwritten, so the previous timestamp is lost and only the latest
        // cancel time is kept.
        CacheHelper.open().putString("k_fast_change_cancel", GsonHolder.toJson(
            ChangeCancelInfo(System.currentTimeMillis(), newCount)))
        return
    }

    init {
        changeQuickRedirect = null
    }
}
