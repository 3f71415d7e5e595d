/*
 * Ties an activity's lifecycle to payment reporting and cleanup. On create it reports a successful
 * transaction-processing trace, registers a close-system-dialogs receiver, trims persisted payment
 * state, records the process id and clears the duplicate-outcome records. On destroy it
 * unregisters that receiver. The activity is held through a SoftReference, so any step that needs
 * it is quietly skipped once the reference has been cleared.
 */
package com.oplus.pay.pp.sdk.ui.observer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Process
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.log.logEvent
import app.payment.state.PaymentStatePersistenceManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.receiver.RecentlyReceiver
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionProcessStatusCodes
import com.oplus.pay.outcomes.DuplicateNotifyPreventer
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.viewmodel.SplashTraceViewModel
import outcomes.check.OutcomesActivityDuplicateChecker
import pay.storage.CacheHelper
import pay.trace3.DradaRelReporter
import java.lang.ref.SoftReference

internal class MonitorObserver(
    private val activityRef: SoftReference<AppCompatActivity>,
    private val payParameters: PayParameters?,
    private val timestamp: Long
): CompatAabLifeLifecycle(){

    private var receiver: RecentlyReceiver? = null

    /**
     * Resolved on first use. If the activity is already gone at that moment, the lazy keeps null
     * for every later call.
     */
    private val viewModel: SplashTraceViewModel? by lazy {
        activityRef.get()?.let {
            ViewModelProvider(it).get(SplashTraceViewModel::class.java)
        }
    }

    private fun reportOnCreateSpot(){
        PayLogUtil.logInfoWithTag("MonitorObserver", "SplashActivity createOncreatSpot  begin")
        // The error message is empty because this trace always reports the success code.
        val map = DradaRelReporter.buildCommonMap(
                bizNode = BizNode.TRANSACTION_PROCESSING.value,
                bizResult = BizResult.SUCCESS.value,
                bizCode = TransactionProcessStatusCodes.CODE_01_000_0000.statusCode,
                bizErrorMsg = "")
        PayLogUtil.logEvent("MonitorObserver", map)
        viewModel?.trackTrace(map)
        DradaRelReporter.uploadBizTrace("SplashActivity","onCreate",map)
        DradaRelReporter.uploadDeviceInfo(AppContext.getAppContext())
        PayLogUtil.logInfoWithTag("MonitorObserver", "SplashActivity createOncreatSpot completed")
    }

    private fun registerReceiver() {
        // Each string the receiver hands to this callback is tracked together with the payment
        // parameters and the observer's timestamp.
        receiver = RecentlyReceiver(SoftReference<(String) -> Unit>(){
            viewModel?.trackKeyboardEvent(payParameters, it,timestamp)
        })
        // The registerReceiver overload that takes flags exists only from API 26, so older devices
        // fall back to the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            activityRef.get()?.registerReceiver(
                receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            activityRef.get()?.registerReceiver(
                receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        }
        PayLogUtil.logInfoWithTag("MonitorObserver", "registerReceiver completed")

    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        reportOnCreateSpot()
        registerReceiver()
        PaymentStatePersistenceManager.trimCache()
        val pid = Process.myPid()
        // Overwrites the stored value on every create, so it always holds the latest process's id.
        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID",pid.toString())
        DuplicateNotifyPreventer.clearAllRecords()
        OutcomesActivityDuplicateChecker.clearAll()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The receiver field is never cleared, and unregistering is skipped if the activity
        // reference has already been cleared.
        receiver?.let {
            activityRef.get()?.unregisterReceiver(it)
        }
    }
}
