/*
 * Runs one UnionPay channel payment. The raw channel JSON from the launching intent is parked in
 * the view model and parsed lazily into OpenChannelParams, which drives the window style and
 * creates a lifecycle observer. When the payment screen returns, the "pay_result" extra is mapped
 * to a trace status and code, logged, uploaded and reported. Non-fail outcomes then hand control
 * back through the view model and close the screen. The observer is added in onCreate and removed
 * in onDestroy, and on a day/night switch it is told to refresh its dialogs.
 */
package com.oplus.pay.channel.cn.unipay.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.channel.cn.unipay.observer.UnionPayObserver
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.ui.BaseActivity
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import json.GsonHolder
import app.log.logEvent
import pay.trace6.DradaRelReporter

@Suppress("UNCHECKED_CAST")
class UnionPayActivity : BaseActivity() {

    /**
     * Parsed once, on first access, from whatever payStatus holds at that moment, so
     * loadChannelParams must run first. A null payStatus parses an empty string. NONE mode does no
     * locking, so this must only be touched from the main thread.
     */
    private val openChannelParams by lazy(LazyThreadSafetyMode.NONE) {
        OpenChannelParams.parseJson(viewModel.payStatus.value ?: "")
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(UnionPayViewModel::class.java)
    }

    override fun canChangeOrientation(): Boolean = false

    companion object {

        /**
         * Copies the caller's bundle into the launch intent, so the "extra_open_channel_params"
         * string read in onCreate must be inside it.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UnionPayActivity::class.java).apply {
                putExtras(bundle)
                // Android needs a new task to start an activity from a non-activity context such
                // as the application.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var observer: UnionPayObserver? = null

    /**
     * The full-screen branch is taken only when the params ask for across-screen mode and the
     * device uses full-screen gestures. Any other case gets the standard status bar style.
     */
    private fun initWindow() {
        if (isAcrossScreen() && WindowInsetsUtil.isFullScreenGesture(this)) {
            // Across-screen mode: go full screen and adapt the system bars.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            WindowInsetsUtil.adaptSystemBars(this)
        } else {
            StatusBarUtil.applyStatusBarStyle(this)
        }
    }

    private fun loadChannelParams() {
        // Stores the raw JSON, possibly null, that the openChannelParams delegate later parses.
        viewModel.payStatus.value = intent.getStringExtra("extra_open_channel_params")
    }

    private fun isAcrossScreen(): Boolean {
        // A result that is not a BaseBizParam, or one without bizExt, yields null here and thus
        // false.
        val model = openChannelParams as? BaseBizParam
        val screenType = model?.bizExt?.screenType
        return screenType == ScreenType.ACROSSSCREEN.type
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PayLogUtil.logInfoWithTag("UnionPayActivity", "pay result callback")
        // With no result intent, nothing is logged, reported or finished.
        data?.let { intent ->
            val result = intent.extras?.getString("pay_result")
            PayLogUtil.logInfoWithTag("UnionPayActivity", "pay_result $result")
            val traceReporter = DradaRelReporter
            // Starts with WARN and CODE_04_000_0002 as the default outcome. These are the values
            // uploaded on the "fail" path, and the other paths overwrite them.
            val map = traceReporter.buildParams(
                processToken = openChannelParams?.bizExt?.processToken ?: "",
                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = traceReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                bizResult = BizResult.WARN.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                payType = traceReporter.buildChannelPath(openChannelParams),
                outputResult = GsonHolder.toJson(
                    mutableMapOf(
                        "partnerCode" to openChannelParams?.bizExt?.partnerCode.orEmpty(),
                        "channelCode" to openChannelParams?.channelCode.orEmpty()
                    )
                ),
                bizErrorMsg = result ?: "",
            ).toMutableMap()
            viewModel.reportResult(openChannelParams, result ?: "", result ?: "")
            // Matches case-insensitively, so "CANCEL" counts. A null result is not a cancel.
            val isCancel = "cancel".equals(result, true)
            // On "fail" the defaults are uploaded and the method returns without calling
            // startChannel or finish().
            if ("fail".equals(result, true)) {
                PayLogUtil.logEvent("UnionPayActivity", map)
                traceReporter.uploadChannelPayEnd(map)
                return
            }
            // Every other result, including a null result, counts as success. For example,
            // "cancel" gives WARN/0003, and "success" or null gives SUCCESS/0013.
            map[BizKeyType.KEY_BIZ_RESULT.value] = if (!isCancel) {
                BizResult.SUCCESS.value
            } else {
                BizResult.WARN.value
            }
            map[BizKeyType.KEY_BIZ_CODE.value] = if (isCancel) {
                ChannelResultStatusCodes.CODE_04_000_0003.statusCode
            } else {
                ChannelResultStatusCodes.CODE_04_000_0013.statusCode
            }
            PayLogUtil.logEvent("UnionPayActivity", map)
            traceReporter.uploadChannelPayEnd(map)
            viewModel.startChannel(viewModel.payStatus.value, isCancel)
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a definite night or day mode triggers a refresh. An undefined night mode is
        // ignored.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES,
            Configuration.UI_MODE_NIGHT_NO,
            -> {
                PayLogUtil.logInfoWithTag("UnionPayActivity", "onUpdateView")
                observer?.refreshDialogs()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initWindow, because isAcrossScreen is the first reader of
        // openChannelParams.
        loadChannelParams()
        initWindow()
        // If parsing gives null, no observer is attached, and the later refresh and removal calls
        // do nothing.
        openChannelParams?.let {
            observer = UnionPayObserver(SoftReference(this), viewModel, it).apply {
                lifecycle.addObserver(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        observer?.let {
            lifecycle.removeObserver(it)
        }
    }
}
