package com.oplus.pay.channel.cn.ali.err

import android.text.TextUtils
import pay.storage.CacheHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  每日报错次数记录(上限5次)
 */
class GalviNixCounter {

    /**
     * Returns today's stored count. With no record, or a record from another day, stores a fresh
     * record for today with count 0 and returns 0.
     */
    private fun getTodayCount(): Int {
        var counter = 0
        val errCountBean = CacheHelper.open()
            .getParcelable("alipay_err_counter_manager", GalviNixCountBean::class.java)
        val today = getDateString()
        if (null == errCountBean) {
            val bean = GalviNixCountBean()
            bean.errKey = today
            bean.errCount = counter
            CacheHelper.open().encodeParcelable("alipay_err_counter_manager", bean)
        } else {
            if (TextUtils.equals(today, errCountBean.errKey)) {
                counter = errCountBean.errCount
            } else {
                val bean = GalviNixCountBean()
                bean.errKey = today
                bean.errCount = counter
                CacheHelper.open().encodeParcelable("alipay_err_counter_manager", bean)
            }
        }
        return counter
    }

    /**
     * @return true:已报错(未达上限)，false:超上限
     */
    fun recordError(): Boolean {
        val errCountBean = CacheHelper.open()
            .getParcelable("alipay_err_counter_manager", GalviNixCountBean::class.java)
        if (null == errCountBean || !TextUtils.equals(getDateString(), errCountBean.errKey)) {
            val bean = GalviNixCountBean()
            bean.errKey = getDateString()
            bean.errCount = 1
            CacheHelper.open().encodeParcelable("alipay_err_counter_manager", bean)
            return true
        } else {
            // Once the stored count reaches 5 it stays unchanged and the call returns false;
            // counts 0 to 4 are incremented and saved. With no record, or a record from another
            // day, a record for today with count 1 is stored and true is returned.
            if (errCountBean.errCount >= 5) {
                return false
            }
            errCountBean.errCount += 1
            CacheHelper.open().encodeParcelable("alipay_err_counter_manager", errCountBean)
            return true
        }
    }

    /**
     * @return true:未超报错上限，false:已超上限
     */
    fun isUnderLimit(): Boolean {
        // True for counts 0 to 4; a stored count of 5 keeps this false until the date key changes.
        return getTodayCount() < 5
    }

    /**
     * The date key uses the yyyy-MM-dd pattern, so string equality resets the count when the local
     * calendar day changes.
     */
    private fun getDateString(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
    }
}
