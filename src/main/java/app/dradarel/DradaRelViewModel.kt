/*
 * Holds the screen's observable pay result and uploads one trace event per report method. Each
 * method passes the token and pay type to one fixed builder in ChannelPayEventParams or
 * QrViewEvents and uploads the returned parameters through AutoTrace. The report methods share no
 * state and may be called in any order. formatTime converts a timestamp into hour-and-minute text
 * for display.
 */
package app.dradarel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.ChannelPayEventParams
import app.analytics.QrViewEvents
import qrcode.PayResultData
import com.oplus.pay.basic.Resource
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DradaRelViewModel : ViewModel() {
    /**
     * Starts as null, so observers see no Resource until a pay result is posted.
     */
    val payResult = MutableLiveData<Resource<PayResultData>?>(null)

    /**
     * Sends the event built by buildScanPageEvent rather than a QrViewEvents builder.
     */
    fun reportWalletCancel(token: String, payType: String) {
        AutoTrace.get().upload(
            ChannelPayEventParams.buildScanPageEvent(
                token,
                payType
            )
        )
    }

    /**
     * Sends the event built by buildScanDownloadShareEvent.
     */
    fun reportWalletPay(token: String, payType: String) {
        AutoTrace.get().upload(
            ChannelPayEventParams.buildScanDownloadShareEvent(
                token,
                payType
            )
        )
    }

    fun reportPayExit(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewSlide(
                token,
                payType
            )
        )
    }

    fun reportPayResult(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewNoExpireTime(
                token,
                payType
            )
        )
    }

    fun reportPayConfirm(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewNoAccountName(
                token,
                payType
            )
        )
    }

    fun reportPayClick(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewNoActualAmount(
                token,
                payType
            )
        )
    }

    fun reportPayTimeout(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewNoProductName(
                token,
                payType
            )
        )
    }

    /**
     * Unlike the other report methods, this one also passes reason through as the builder's third
     * argument.
     */
    fun reportPayFailure(token: String, payType: String, reason: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewErrorShow(
                token,
                payType,
                reason
            )
        )
    }

    fun reportPayCancel(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewErrorRefresh(
                token,
                payType
            )
        )
    }

    fun reportPayRetry(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewErrorReorder(
                token,
                payType
            )
        )
    }

    fun reportPayStart(token: String, payType: String) {
        AutoTrace.get().upload(
            QrViewEvents.qrViewBack(
                token,
                payType
            )
        )
    }

    /**
     * Takes milliseconds since the epoch and uses the default time zone, so an input of 0 in a UTC
     * zone gives "00:00".
     */
    fun formatTime(time: Long): String {
        val date = Date(time)
        // A new formatter is created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        return formatter.format(date)
    }
}
