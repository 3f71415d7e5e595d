/*
 * Listens for error reports through a GalviNixReceiver. While GalviNixCounter reports that the
 * limit is not reached, each report with a non-empty id and code is passed to ExceptionReporter,
 * recorded in the counter and logged to AlipayLogEvents. The enabled flag gates both registration
 * and unregistration, and register is also skipped when the limit is already reached.
 */
package galvinix

import app.analytics.AlipayLogEvents
import android.content.Context
import android.text.TextUtils
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.ali.err.GalviNixCounter
import com.oplus.pay.channel.cn.ali.err.GalviNixReceiver

/**
 * 接收支付宝错误信息，上报异常并输出到日志系统
 */
class GalviNixManager(private val enabled: Boolean, val context: Context) {

    private val errHelper: GalviNixCounter = GalviNixCounter()

    private val receiver: GalviNixReceiver = GalviNixReceiver(ErrRecvListener())

    fun register() {
        if (enabled && errHelper.isUnderLimit() ) {
            PayLogUtil.logDebugWithTag(TAG, "registerGalviNixRecv:")
           receiver.register(context)
        }
    }

    fun unregister() {
        if (enabled ) {
            PayLogUtil.logDebugWithTag(TAG, "unregisterGalviNixRecv: ")
            receiver.unregister(context)
        }
    }

    private inner class ErrRecvListener : GalviNixListener {

        override fun onGalviNixRecv(pId: String?, code: String?) {
            PayLogUtil.logDebugWithTag(TAG, "onGalviNixRecv:$pId $code")

            // The limit is checked again for every report because recordError runs after each
            // accepted one. The code is passed as exName, so it decides which codes
            // ExceptionReporter attaches.
            if (errHelper.isUnderLimit() && !TextUtils.isEmpty(pId) && !TextUtils.isEmpty(code)) {
               // 1、 上报控制 exception report
               ExceptionReporter().reportException(context, code!!)
               //  2、 记录本次错误
               errHelper.recordError()
               //  3、 信息输出到支付无痕埋点日志系统
               AlipayLogEvents.errMessageParams(pId!!, code)
            } else {
                PayLogUtil.logErrorWithTag(TAG, "onGalviNixRecv: data null! "+ errHelper.isUnderLimit())
            }
        }
    }

    companion object {
        private const val TAG = "GalviNixManager"
    }

}
