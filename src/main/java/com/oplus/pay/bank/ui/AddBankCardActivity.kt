/*
 * Hosts the form where the user confirms real name, ID number and phone number before signing a
 * bank-card free-password payment. onCreate runs in a fixed order: it reads the AutoDebitInfo JSON
 * extra into viewmodel.uiState, builds the form items, binds them to the list, and then starts an
 * account OAuth request. A successful OAuth result loads user info, and onUserInfo copies the
 * returned values into the form items. Submitting, either from the next button or from the adapter
 * callback, validates the fields and calls signFreePwd. On success it opens the contract web page
 * and finishes; leaving the screen cancels the pay process. At each stage a trace built from
 * uiState is uploaded through DradaRelUtils.
 */
package com.oplus.pay.bank.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.heytap.msp.sdk.SdkAgent
import com.oplus.pay.R
import com.oplus.pay.bank.viewmodel.BankViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.CertType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.UserRealNameInfo
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.widget.PayCOUIInputView
import com.platform.usercenter.account.ams.api.AcOauthCallback
import com.platform.usercenter.account.ams.bean.AcOauthApiResponse
import com.platform.usercenter.account.ams.bean.AcOauthRequest
import com.platform.usercenter.account.ams.bean.AcOauthResult
import com.platform.usercenter.oauth.agents.AcOAuthSdkManager
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.bank.model.response.UserInfoResponse
import app.dialog2.PayDialogs
import ui.util.showProgressWithTips
import app.widget.DebouncedClickListener
import click.ClickListener
import pay.trace5.DradaRelUtils
import app.log.logTrace
import payment.model.AutoDebitInfo
import json.GsonHolder
import pay.facade.TradeFacade
import com.alibaba.android.arouter.launcher.ARouter
import bank.channel.adapter.BankCardListAdapter
import kotlin.LazyThreadSafetyMode
import kotlin.random.asKotlinRandom
import org.json.JSONObject
import java.security.SecureRandom

class AddBankCardActivity : BaseActivity() {
    companion object {
        /**
         * Copies the caller's bundle into the intent as extras. Android requires
         * FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity context such as
         * an application or service context, so the flag is added only in that case.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, AddBankCardActivity::class.java)
            intent.putExtras(bundle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }

    }

    /**
     * Created on first access with this activity as the owner. The first access is in initData,
     * after super.onCreate has run.
     */
    private val viewmodel: BankViewModel by lazy {
        ViewModelProvider(this).get(BankViewModel::class.java)
    }
    private var toolbar: COUIToolbar? = null
    private var nextButton: COUIButton? = null
    private var userInfoList: COUIRecyclerView? = null
    private var adapter: BankCardListAdapter? = null

    /**
     * Built on first use. The lazy is unsynchronized, so it relies on main-thread access; the
     * callers here reach it from click handlers, lifecycle-bound observers and runOnUiThread.
     */
    private val loadingDialog: AlertDialog by lazy(LazyThreadSafetyMode.NONE) {
        PayDialogs.createProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Returns early while the activity is finishing, so no dialog is attached to a window that is
     * being torn down.
     */
    private fun showLoading() {
        if (isFinishing) {
            return
        }
        loadingDialog.show()
        loadingDialog.showProgressWithTips()
    }

    /**
     * Dismisses only a dialog that is showing, and skips this while the activity is finishing. It
     * can therefore be called on every result branch without checking first.
     */
    private fun dismissLoading() {
        if (loadingDialog.isShowing && !isFinishing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Builds the pool from 26 lowercase letters, 26 uppercase letters and 10 digits, which is 62
     * characters. Each position picks an index in [0, 62), so a length of 16, as used for the
     * OAuth state, gives 16 characters.
     */
    private fun generateRandomString(length: Int): String {
        val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // OAuth state 需不可预测，使用安全随机数
        val random = SecureRandom().asKotlinRandom()
        return (1..length).map { charPool[random.nextInt(0, charPool.size)] }
            .joinToString("")

    }

    /**
     * initData must run before initView, because initView submits viewmodel.formItems, which
     * initFormItems fills. oAuthRequest runs last because its trace reads uiState and its callback
     * writes into the form items that the adapter shows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_channel_bank_activity_add_bank_card)
        initToolBar()
        initSdk()
        initData()
        initView()
        oAuthRequest()
    }

    /**
     * Intercepts the back key and returns true, so the default finish is skipped. onNavigationBack
     * then records the trace and cancels the pay process before finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNavigationBack("KEYCODE_BACK")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reads the field values by item type rather than by list position. Whitespace is removed from
     * the ID number only, so "1234 5678" becomes "12345678". validateInput must set errorTips
     * whenever it returns false, because the !! below throws if errorTips is null.
     */
    private fun goFreePasswordSign() {
        val formItems = viewmodel.formItems.value
        // 表单项类型：1 姓名，3 证件号，4 手机号
        val realName = formItems?.find { it.type == 1 }?.inputText
        val idNumber = formItems?.find { it.type == 3 }?.inputText?.replace(Regex("\\s"), "")
        val phoneNumber = formItems?.find { it.type == 4 }?.inputText

        val isInputValid = viewmodel.validateInput(realName, idNumber, phoneNumber)
        if (!isInputValid) {
            val errorTips = viewmodel.errorTips.value!!
            showFieldErrors(errorTips)
            return
        }
        // The dialog is dismissed on SUCCESS, on ERROR, and on a LOADING update that carries the
        // captcha-cancel code.
        showLoading()
        // The constructor arguments are phone, ID number, certificate type and name, in that
        // order. The certificate type is always ID_CARD.
        val realNameInfo = UserRealNameInfo(phoneNumber, idNumber, CertType.ID_CARD.value, realName)
        // Missing uiState values fall back to "" for every argument except payType, which is
        // passed through as null.
        val observer = viewmodel.signFreePwd(
            this,
            viewmodel.uiState.value?.payType,
            viewmodel.uiState.value?.country ?: "",
            viewmodel.uiState.value?.currency ?: "",
            viewmodel.uiState.value?.schemeUrl ?: "",
            viewmodel.uiState.value?.processToken ?: "",
            realNameInfo,
            null,
            viewmodel.uiState.value?.ticket ?: ""
        )
        observer?.observe(this@AddBankCardActivity, Observer {
            when (it.status) {
                Status.SUCCESS -> {

                    // Uploads an end-of-channel trace with SUCCESS and code 0013. The whole
                    // uiState is serialized under "autoDebitInfo" as the output result. The trace
                    // is skipped when uiState is null.
                    viewmodel.uiState.value?.let { state ->
                        val bizPayToken = state.processToken ?: ""
                        val payType = state.payType ?: ""
                        val customParam = mutableMapOf<String, Any?>()
                        customParam["autoDebitInfo"] = GsonHolder.toJson(state)
                        val traceMap = DradaRelUtils.buildTraceParams(
                            processToken = bizPayToken,
                            outputResult = GsonHolder.toJson(customParam),
                            payType = payType,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.SUCCESS.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                            bizErrorMsg = "${it.code}--${it.message}"
                        )
                        PayLogUtil.logTrace("BankQuickChannelHandler", traceMap)
                        DradaRelUtils.uploadChannelPayEnd(traceMap)
                    }

                    dismissLoading()
                    val data = it.data
                    // The web page opens, and the screen finishes, only when channelUrl is
                    // non-empty. channelUrl is parsed as a JSON object, and optString yields ""
                    // when "contractUrl" is absent. The action URL ends with the processToken, so
                    // it is specific to this process.
                    if (!TextUtils.isEmpty(data?.channelUrl)) {
                        val contractUrl = JSONObject(data?.channelUrl).optString("contractUrl")
                        val actionUrl = "com.oplus.pay.bank.quick.bank.pay.${viewmodel.uiState.value?.processToken}"
                        PayLogUtil.log(
                            "AddBankCard",
                            "openUrl frontUrl=${viewmodel.uiState.value?.bankCardFrontUrl ?: ""}"
                        )
                        viewmodel.openWebPage(
                            this,
                            contractUrl,
                            actionUrl = actionUrl,
                            frontUrl = viewmodel.uiState.value?.bankCardFrontUrl ?: "",
                            processToken = viewmodel.uiState.value?.processToken ?: ""
                        )
                        // 结束当前页
                        finish()
                    }
                }
                // Uploads a WARN trace with code 0010. TradeFacade.payWithCallback then gets the
                // error first; if it returns true, the observer returns and no toast is shown.
                // Otherwise a non-null message is shown as a toast.
                Status.ERROR -> {
                    viewmodel.uiState.value?.let { state ->
                        val bizPayToken = state.processToken ?: ""
                        val payType = state.payType ?: ""
                        val customParam = mutableMapOf<String, Any?>()
                        customParam["autoDebitInfo"] = GsonHolder.toJson(state)
                        val traceMap = DradaRelUtils.buildTraceParams(
                            processToken = bizPayToken,
                            outputResult = GsonHolder.toJson(customParam),
                            payType = payType,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.WARN.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                            bizErrorMsg = "${it.code}--${it.message}"
                        )
                        PayLogUtil.logTrace("BankQuickChannelHandler", traceMap)
                        DradaRelUtils.uploadChannelPayEnd(traceMap)
                    }
                    dismissLoading()
                    if (TradeFacade.payWithCallback(
                            this@AddBankCardActivity,
                            it.code,
                            it.message,
                            null,
                            "1",
                            isNewFlow = false
                        )
                    ) {
                        return@Observer
                    }
                    it.message?.let { msg ->
                        ToastUtil.show(msg)
                    }
                }
                Status.LOADING -> {
                    // The LOADING status also carries a code. Only the captcha-cancel code,
                    // compared as a string, closes the dialog; other LOADING updates leave it
                    // showing.
                    val checkSafeCancel = it.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
                    PayLogUtil.log("checkSafeCancel:$checkSafeCancel")
                    if (checkSafeCancel) {
                        dismissLoading()
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * The ARouter navigation result is not kept. SdkAgent receives the application context rather
     * than this activity.
     */
    private fun initSdk() {
        ARouter.getInstance()
            .build("/NetRouterMSP/provider")
            .navigation()
        SdkAgent.init(applicationContext)

    }

    /**
     * The toolbar's up arrow takes the same path as the hardware back key. It passes
     * "navigationBack" instead of "KEYCODE_BACK", so the uploaded trace records which one was
     * used. The click listener is wrapped in DebouncedClickListener with 500L.
     */
    private fun initToolBar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
            title = getString(R.string.bank_input_add_iccard)
            toolbar?.setNavigationOnClickListener(DebouncedClickListener(500L) {
                onNavigationBack("navigationBack")
            })
        }
    }

    /**
     * 返回时上报埋点并结束页面
     */
    private fun onNavigationBack(strResultStatusCode: String) {
        // Uploads a WARN trace with code 0003, using the caller's label as the error message. This
        // step is skipped when uiState is null. The pay process is cancelled and the activity
        // finished in every case, with processToken falling back to "".
        viewmodel.uiState.value?.let { state ->
            val bizPayToken = state.processToken ?: ""
            val payType = state.payType ?: ""
            val customParam = mutableMapOf<String, Any?>()
            customParam["autoDebitInfo"] = GsonHolder.toJson(state)
            val traceMap = DradaRelUtils.buildTraceParams(
                processToken = bizPayToken,
                outputResult = GsonHolder.toJson(customParam),
                payType = payType,
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizResult = BizResult.WARN.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0003.statusCode,
                bizErrorMsg = strResultStatusCode
            )
            PayLogUtil.logTrace("BankQuickChannelHandler", traceMap)
            DradaRelUtils.uploadChannelPayEnd(traceMap)
        }
        viewmodel.cancelPayProcess(true, viewmodel.uiState.value?.processToken ?: "")
        finish()
    }

    /**
     * Uploads the channel start trace with code 0000. This is the only upload here that uses
     * uploadChannelPayStart; every later trace uses uploadChannelPayEnd.
     */
    private fun oAuthRequest() {
        viewmodel.uiState.value?.let { state ->
            val bizPayToken = state.processToken ?: ""
            val payType = state.payType ?: ""
            val customParam = mutableMapOf<String, Any?>()
            customParam["autoDebitInfo"] = GsonHolder.toJson(state)
            val traceMap = DradaRelUtils.buildTraceParams(
                processToken = bizPayToken,
                outputResult = GsonHolder.toJson(customParam),
                payType = payType,
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
            )
            PayLogUtil.logTrace("BankQuickChannelHandler", traceMap)
            DradaRelUtils.uploadChannelPayStart(traceMap)
        }
        // The pair's first value is used as the app id and its second as the app key. The app id
        // is reused when loading user info.
        val clientInfo = AssetsHelper.getAppIdAndKey()
        val builder = AcOauthRequest.Builder().apply {
            setAppId(clientInfo.first)
            setAppKey(clientInfo.second)
            setScope("realname,phone")
            setState(generateRandomString(16))
        }
        // Acts only on a non-null, successful response that has data; any other response does
        // nothing here. It switches to the UI thread before showing the dialog and observing
        // loadUserInfo with this activity as the lifecycle owner.
        val callback = object : AcOauthCallback<AcOauthApiResponse<AcOauthResult>> {
            override fun call(response: AcOauthApiResponse<AcOauthResult>?) {
                if (response != null && response.isSuccess) {
                    response.data?.let {
                        runOnUiThread {
                            showLoading()
                            val data = viewmodel.loadUserInfo(
                                clientInfo.first,
                                it.authCode,
                                viewmodel.uiState.value?.country ?: ""
                            )
                            data.observe(this@AddBankCardActivity, Observer { e ->
                                onUserInfo(e)
                            })
                        }
                    }
                }
            }
        }
        AcOAuthSdkManager.getInstance().auth(this, builder.build(), callback)

    }

    /**
     * SUCCESS uploads an end trace with code 0000. It then copies each non-empty field of the
     * response into the form item of matching type: 1 is name, 3 is ID number and 4 is phone
     * number. Empty fields leave their items unchanged. The items are changed in place, so
     * notifyDataSetChanged is needed to redraw the list.
     */
    private fun onUserInfo(e: Resource<UserInfoResponse>) {
        when (e.status) {
            Status.SUCCESS -> {
                viewmodel.uiState.value?.let { state ->
                    val bizPayToken = state.processToken ?: ""
                    val payType = state.payType ?: ""
                    val customParam = mutableMapOf<String, Any?>()
                    customParam["autoDebitInfo"] = GsonHolder.toJson(state)
                    val traceMap = DradaRelUtils.buildTraceParams(
                        processToken = bizPayToken,
                        outputResult = GsonHolder.toJson(customParam),
                        payType = payType,
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.SUCCESS.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
                    )
                    PayLogUtil.logTrace("BankQuickChannelHandler", traceMap)
                    DradaRelUtils.uploadChannelPayEnd(traceMap)
                }
                dismissLoading()
                val userInfo = e.data
                if (!TextUtils.isEmpty(userInfo?.realName)) {
                    // The button is enabled only when a real name came back; the ID number and
                    // phone do not affect it.
                    viewmodel.buttonEnabled.value = true
                    viewmodel.formItems.value?.find { it.type == 1 }?.apply {
                        inputText = userInfo?.realName
                    }
                } else {
                    viewmodel.trackResult("nodata", e.code ?: "", e.message ?: "")
                }
                if (!TextUtils.isEmpty(userInfo?.idNumber)) {
                    viewmodel.loading.value = true
                    viewmodel.formItems.value?.find { it.type == 3 }?.apply {
                        inputText = userInfo?.idNumber
                    }
                }
                if (!TextUtils.isEmpty(userInfo?.mobile)) {
                    viewmodel.formItems.value?.find { it.type == 4 }?.apply {
                        inputText = userInfo?.mobile
                    }
                }
                viewmodel.trackResult("success", e.code ?: "", e.message ?: "")
                adapter?.notifyDataSetChanged()
            }

            // Uploads a WARN trace with code 0002, tracks the result as "failed" and closes the
            // dialog. The form items are left as they were, so the user can type the values in.
            Status.ERROR -> {
                viewmodel.uiState.value?.let { state ->
                    val customParam = mutableMapOf<String, Any?>()
                    customParam["autoDebitInfo"] = GsonHolder.toJson(state)
                    val traceMap = DradaRelUtils.buildTraceParams(
                        processToken = state.processToken ?: "",
                        outputResult = GsonHolder.toJson(customParam),
                        payType = state.payType ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.WARN.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                        bizErrorMsg = "${e.code}--${e.message}"
                    )
                    PayLogUtil.logTrace("BankQuickChannelHandler", traceMap)
                    DradaRelUtils.uploadChannelPayEnd(traceMap)
                }
                viewmodel.trackResult("failed", e.code ?: "", e.message ?: "")
                dismissLoading()
            }
            else -> {}
        }
    }

    /**
     * Shows only the first non-empty error, checked in the order name, ID number, phone. For
     * example, if both the ID number and the phone have errors, only the child at position 2 is
     * marked. A child that is not a PayCOUIInputView gets no error shown.
     */
    private fun showFieldErrors(errorTips: Map<Int, String>) {
        // 列表位置：0 姓名，2 证件号，3 手机号
        val position: Int
        val tipKey: Int
        if (!TextUtils.isEmpty(errorTips[R.string.user_name])) {
            position = 0
            tipKey = R.string.user_name
        } else if (!TextUtils.isEmpty(errorTips[R.string.identify])) {
            position = 2
            tipKey = R.string.identify
        } else if (!TextUtils.isEmpty(errorTips[R.string.left_phone_num])) {
            position = 3
            tipKey = R.string.left_phone_num
        } else {
            return
        }
        (userInfoList?.getChildAt(position) as? PayCOUIInputView)?.setErrorTextVisibility(View.VISIBLE)
        (userInfoList?.getChildAt(position) as? PayCOUIInputView)?.F(errorTips[tipKey])
    }

    /**
     * Parses the "extra_auto_debit_info_params" extra into uiState through BankInfoTypeToken. On a
     * parse exception, the message is logged and uiState becomes null. After that, every trace
     * block is skipped and every call falls back to "".
     */
    private fun initData() {
        val autoDebitInfoParams = intent.getStringExtra("extra_auto_debit_info_params") ?: ""
        viewmodel.uiState.value = try {
            GsonHolder.gson().fromJson<AutoDebitInfo>(
                autoDebitInfoParams,
                BankInfoTypeToken().type
            )
        } catch (e: Exception) {
            PayLogUtil.log(e.message)
            null
        }
        // initFormItems runs after uiState is set, and before initView reads formItems.
        viewmodel.initFormItems(this)

        viewmodel.trackAction(
            AppRuntime.getAppContext().packageName,
            viewmodel.uiState.value?.payType ?: "",
            viewmodel.uiState.value?.processToken ?: ""
        )
    }

    /**
     * The layout manager blocks vertical scrolling, so the list never scrolls itself. The adapter
     * receives goFreePasswordSign, so the form can start submission without the next button; that
     * path skips trackRequest.
     */
    private fun initView() {
        nextButton = findViewById(R.id.bank_input_next)
        userInfoList = findViewById(R.id.user_info_list)
        val localLinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        userInfoList?.setLayoutManager(localLinearLayoutManager)
        adapter = BankCardListAdapter(::goFreePasswordSign, viewmodel)
        userInfoList?.setAdapter(adapter)

        adapter?.submitList(viewmodel.formItems.value)

        // Records the request with trackRequest before starting validation and signing.
        nextButton?.setOnClickListener(object : ClickListener() {
            override fun onSingleClick(clickView: View) {
                viewmodel.trackRequest(
                    AppRuntime.getAppContext().packageName,
                    viewmodel.uiState.value?.payType ?: "",
                    viewmodel.uiState.value?.processToken ?: ""
                )
                goFreePasswordSign()
            }
        })
    }


}
