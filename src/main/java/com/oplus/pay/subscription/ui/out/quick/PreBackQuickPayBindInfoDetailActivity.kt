/*
 * Shows the details of one bound quick-payment method passed in through the intent (name, icon,
 * login account, bind time and single-payment quota) and lets the user change the quota, remove
 * the method or switch to another account. onCreate reads the extras, binds the views and wires
 * listeners and observers. Dialog buttons make no requests themselves; they post to the view
 * model's paymentFlags or payResult LiveData, whose observers run password authentication followed
 * by the unsign or quota-update request. paymentFlags holds (start, switchAccount): removal posts
 * (true, null) and switching posts (true, true), and a successful switch-unsign continues into
 * signing the new account. Results reach the caller through setResult(RESULT_OK), and a finished
 * unbind also sends a home refresh broadcast before finishing.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.cardlist.COUICardListHelper
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.order.model.request.PayAuthInfo
import com.oplus.pay.safe.model.request.LimitSafeParam
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.request.SignSafeParam
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.SinglePaymentLimitAuthInfo
import com.oplus.pay.subscription.model.SinglePaymentLimitParams
import com.oplus.pay.subscription.model.request.FreePwdUnSignParam
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackQuickPayProcessObserver
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackQuickPayBaseViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import pay.subscription.ui.QuotaAdapter
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import env.check.adjustDialogWindow
import json.GsonHolder as JsonSerializer
import app.dialog2.PayDialogs
import network.NetworkUtils
import mo.PaymentPassService
import payment.PayErrorCodes
import app.util3.NightModeChecker
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference

/**
 * 前置页之前签约信息详情页
 */
class PreBackQuickPayBindInfoDetailActivity : BaseActivity() {

    /**
     * Entry point for callers; the three extra keys must match the ones onCreate reads back with
     * getSerializableExtra and a safe cast, so a missing or wrongly typed extra arrives as null.
     */
    companion object Launcher {

        fun start(
            context: Activity,
            quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
            signedPayment: UserBindPayment?,
            paymentLimitLevel: SinglePaymentLimitLevel?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(context, PreBackQuickPayBindInfoDetailActivity::class.java)
            intent.putExtra("extra_quick_pay_params", quickPaySubscriptionExtra)
            intent.putExtra("extra_signed_pay_type_params", signedPayment)
            intent.putExtra("extra_signed_pay_type_limit_params", paymentLimitLevel)
            // With a launcher the caller gets this page's result in its callback; a plain
            // startActivity delivers no result, so the RESULT_OK values set on success only reach
            // callers that pass a launcher.
            launcher?.launch(intent) ?: context.startActivity(intent)
        }
    }

    /**
     * View references are assigned in initView after setContentView and stay nullable, so every
     * use goes through a safe call.
     */
    private var bankIcon: ImageView? = null
    private var lineView: View? = null
    private var frontNameText: TextView? = null
    private var userIdText: TextView? = null
    private var infoLayout: LinearLayout? = null
    private var accountLayout: LinearLayout? = null
    private var createTimeText: TextView? = null
    private var changeLayout: ViewGroup? = null
    private var abnormalView: AbnormalView? = null
    private var toolbar: COUIToolbar? = null
    private var quotaAmountText: TextView? = null
    private var quotaLayout: LinearLayout? = null
    private var contentLayout: COUIPercentWidthLinearLayout? = null

    /**
     * Intent extras read once in onCreate; the init methods get them as parameters and capture
     * them in their listeners and observers.
     */
    private var quickPayExtra: QuickPaySubscriptionExtra? = null
    private var signedPayment: UserBindPayment? = null
    private var paymentLimitLevel: SinglePaymentLimitLevel? = null

    /**
     * Handle from getQuickPayParams, set in onCreate before any listener can fire, and passed to
     * every authPaymentPass call.
     */
    private var requestHandle: PaymentPassService? = null

    /**
     * One dialog instance shared by every loading phase; it is built on first access from either
     * showLoading or dismissLoading and then reused, so show and dismiss always refer to the same
     * dialog.
     */
    private val loadingDialog: AlertDialog? by lazy(LazyThreadSafetyMode.NONE) {
        PayDialogs.showProgressDialog(this)?.apply { setCanceledOnTouchOutside(false) }
    }

    /**
     * All three view models are scoped to this activity through ViewModelProvider(this), so values
     * stored in them, such as selectedToken, outlive a configuration change of the page.
     */
    private val quickPayShareViewModel: OutPayViewModel by lazy {
        ViewModelProvider(this).get(OutPayViewModel::class.java)
    }

    private val payTypeListViewModel: PreBackQuickPayBaseViewModel by lazy {
        ViewModelProvider(this).get(PreBackQuickPayBaseViewModel::class.java)
    }

    private val quickPayViewModel: QuickPayViewModel by lazy {
        ViewModelProvider(this).get(QuickPayViewModel::class.java)
    }

    /**
     * Built on the first account-switch sign attempt and reused afterwards; it receives the shared
     * view model that onCreate fills with the quick pay extra.
     */
    private val processObserver: PreBackQuickPayProcessObserver by lazy(LazyThreadSafetyMode.NONE) {
        PreBackQuickPayProcessObserver(SoftReference(this), this, quickPayShareViewModel, quickPayViewModel)
    }

    /**
     * Shown when an unsign starts without a network connection; the status type is passed through
     * to AbnormalView unchanged.
     */
    private fun showNoNetworkView() {
        showAbnormalView(2)
    }

    /**
     * Runs only as the callback after an unsign made for an account switch succeeds. It starts the
     * open-quick-pay flow with the payment code and the whole bound payment as JSON, each falling
     * back to an empty string when the payment is null. Success notifies, sets RESULT_OK and
     * closes the page; failure hands off to startPayTypeSetting and does not finish this page.
     */
    private fun startSignFreePWD(mSignedPayTypeExtra: UserBindPayment?) {
        processObserver.startOpenQuickPay(
            this,
            mSignedPayTypeExtra?.paymentCode ?: "",
            mSignedPayTypeExtra?.let { JsonSerializer.toJson(it) } ?: "",
            QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE,
            onSignSuccess = {
                payTypeListViewModel.unbindBankAndNotify(this)
                setResult(Activity.RESULT_OK)
                refreshHomeAndFinish()
            },
            onSignFail = {
                payTypeListViewModel.startPayTypeSetting(this)
            }
        )
    }

    /**
     * China-flavor entry into unsign; when the quick pay extra is null nothing happens at all,
     * with no loading, no message and no reset of paymentFlags.
     */
    private fun unbindSign(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?,
        switchAccount: Boolean,
        unBindSignResultCallback: (() -> Unit)?
    ) {
        if (quickPaySubscriptionExtra != null) {
            startUnbind(this, quickPaySubscriptionExtra, mSignedPayTypeExtra, switchAccount, unBindSignResultCallback)
        }
    }

    /**
     * Sends the unsign request. It needs both the extra and its bizExt to be non-null, otherwise
     * it returns silently. authToken is the pwdTicket from password authentication, or an empty
     * string on the non-China path, which calls this directly without authenticating.
     */
    private fun unSignAction(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?,
        authToken: String,
        switchAccount: Boolean,
        unBindSignResultCallback: (() -> Unit)?
    ) {
        if (quickPaySubscriptionExtra != null) {
            val bizExt = quickPaySubscriptionExtra.bizExt
            if (bizExt != null) {
                showLoading()
                // The request carries the process token, the payment code, the selectedToken set
                // in initView, and auth info whose safe param is tagged with the unsign business
                // scene.
                payTypeListViewModel.unsignFreePwd(
                    FreePwdUnSignParam(
                        bizExt.processToken,
                        mSignedPayTypeExtra?.paymentCode ?: "",
                        payTypeListViewModel.selectedToken,
                        PayAuthInfo(
                            authToken,
                            "",
                            JsonSerializer.toJson(SafeParam(BizScene.QUICK_PAY_UNSIGN.value))
                        ),
                        bizExt
                    )
                ).observe(this) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            PayLogUtil.logInfoWithTag("PreBackQuickPayBindInfoDetailActivity", "unbindFreePasswordSign success")
                            // On success the view model is told to unbind the pay type keyed by
                            // selectedToken and the extra's token before either branch runs.
                            payTypeListViewModel.unbindPayType(
                                payTypeListViewModel.selectedToken,
                                quickPaySubscriptionExtra.token ?: ""
                            )
                            dismissLoading()
                            // switchAccount false is a plain removal; true means a new account is
                            // to be signed next, so the page must stay open.
                            if (!switchAccount) {
                                PayLogUtil.logInfoWithTag("PreBackQuickPayBindInfoDetailActivity", "unbind success and refresh page")
                                payTypeListViewModel.unbindBankAndNotify(this)
                                setResult(Activity.RESULT_OK)
                                refreshHomeAndFinish()
                                // finish only schedules the close, so outside the China flavor the
                                // pay type setting page is still started after the refresh
                                // broadcast.
                                if (!BizHelper.isFlavorChina()) {
                                    payTypeListViewModel.startPayTypeSetting(this)
                                }
                            } else {
                                PayLogUtil.logInfoWithTag("PreBackQuickPayBindInfoDetailActivity", "unbind success and start sign")
                                // Switching: the callback from initObserver runs startSignFreePWD;
                                // this branch sets no result and does not finish, which
                                // startSignFreePWD does later on success.
                                unBindSignResultCallback?.invoke()
                            }
                        }
                        Status.ERROR -> {
                            PayLogUtil.logWarnWithTag(
                                "PreBackQuickPayBindInfoDetailActivity",
                                "unbindFreePasswordSign error:" + resource.code + " " + resource.message
                            )
                            dismissLoading()
                            // The error path also calls into the view model with the same
                            // selectedToken and token pair as the success path, before showing any
                            // message.
                            payTypeListViewModel.unbindBankCard(
                                payTypeListViewModel.selectedToken,
                                quickPaySubscriptionExtra.token ?: ""
                            )
                            // A toast appears only when both code and message are non-empty;
                            // otherwise the failure is logged and nothing is shown.
                            if (!resource.code.isNullOrEmpty() && !resource.message.isNullOrEmpty()) {
                                ErrorMessageHelper.showErrorToast(resource.code, resource.message, PayErrorCodes.getCodes())
                            }
                            // Resetting to (null, null) clears the pending action; the
                            // paymentFlags observer ignores pairs whose first value is not true,
                            // and LiveData replays its latest value to a re-attached observer, so
                            // a stale (true, …) would start the unsign again.
                            payTypeListViewModel.paymentFlags.value = Pair(null, null)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * China-flavor unsign: checks connectivity, then asks for the payment password; only a
     * completed authentication leads to unSignAction with the returned pwdTicket.
     */
    private fun unbindFreePasswordSign(
        lifecycleOwner: LifecycleOwner,
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?,
        switchAccount: Boolean,
        unBindSignResultCallback: (() -> Unit)?
    ) {
        // Without a network the loading dialog is closed and the whole page is swapped for the
        // abnormal view, whose operate button can post the removal again.
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            dismissLoading()
            showNoNetworkView()
            return
        }
        // The safe param JSON names the unsign scene; cancelling clears the stored auth result and
        // paymentFlags so the page returns to its idle state.
        quickPayViewModel.authPaymentPass(
            this,
            lifecycleOwner,
            requestHandle,
            JsonSerializer.toJson(SignSafeParam(BizScene.QUICK_PAY_UNSIGN.value)),
            extra = quickPaySubscriptionExtra,
            authResultCallbackFunc = { authResult, _, _, _ ->
                unSignAction(
                    quickPaySubscriptionExtra,
                    mSignedPayTypeExtra,
                    authResult?.pwdTicket ?: "",
                    switchAccount,
                    unBindSignResultCallback
                )
            },
            userCancelCallbackFunc = { _, _ ->
                quickPayViewModel.authResultLiveData.value = null
                payTypeListViewModel.paymentFlags.value = Pair(null, null)
            },
            loadingDialogFunc = { loadingType ->
                when (loadingType?.value) {
                    // Loading types other than SHOW and DISMISS, including null, are ignored.
                    LoadingDialogType.SHOW.value -> showLoading()
                    LoadingDialogType.DISMISS.value -> dismissLoading()
                }
            }
        )
    }

    /**
     * Sends the new single-payment limit, with the country code, token and bindId, plus auth info
     * pairing the pwdTicket with a LimitSafeParam carrying the same bindId and amount that the
     * password step authorised.
     */
    private fun updateSinglePaymentLimitLevel(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?,
        authToken: String,
        singlePaymentLimit: String?,
        singlePaymentLimitName: String?
    ) {
        payTypeListViewModel.querySinglePaymentLimit(
            SinglePaymentLimitParams(
                quickPaySubscriptionExtra?.bizExt?.countryCode ?: "",
                quickPaySubscriptionExtra?.token,
                mSignedPayTypeExtra?.bindId,
                singlePaymentLimit,
                SinglePaymentLimitAuthInfo(
                    authToken,
                    JsonSerializer.toJson(
                        LimitSafeParam(BizScene.SINGLE_PAYMENT_LIMIT.value, mSignedPayTypeExtra?.bindId, singlePaymentLimit)
                    )
                )
            )
        ).observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    payTypeListViewModel.reportQuotaResult(
                        quickPaySubscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                        mSignedPayTypeExtra?.paymentCode ?: "",
                        singlePaymentLimit ?: "",
                        quickPaySubscriptionExtra?.token ?: "",
                        "success"
                    )
                    // On success the result becomes RESULT_OK but the page stays open; the label
                    // is set to the new level name, which createQuotaDialog later compares against
                    // to preselect an item.
                    setResult(Activity.RESULT_OK)
                    payTypeListViewModel.unbindBankAndNotify(this)
                    quotaAmountText?.text = singlePaymentLimitName
                }
                Status.ERROR -> {
                    // Failures with a missing code or message are neither reported nor shown; only
                    // failures carrying both reach the report and the toast.
                    if (!resource.code.isNullOrEmpty() && !resource.message.isNullOrEmpty()) {
                        payTypeListViewModel.reportQuotaResult(
                            quickPaySubscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                            mSignedPayTypeExtra?.paymentCode ?: "",
                            singlePaymentLimit ?: "",
                            quickPaySubscriptionExtra?.token ?: "",
                            resource.message ?: "Status ERROR"
                        )
                        ErrorMessageHelper.showErrorToast(resource.code, resource.message, PayErrorCodes.getCodes())
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Confirmation for switching accounts; the dialog cannot be cancelled, only answered, and
     * Continue posts (true, true), meaning unsign followed by signing a new account.
     */
    private fun showSwitchAccountDialog(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ) {
        val builder = AlertDialogBuilder(this, UiHelper.getDialogStyle(this, false))
        builder.setTitle(R.string.opay_paysub_switch_account_title)
            .setMessage(R.string.opay_paysub_switch_account_message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.opay_paysub_switch_account_continue) { dialog, _ ->
                dialog.dismiss()
                payTypeListViewModel.reportPayTypeClick(
                    quickPaySubscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                    mSignedPayTypeExtra?.paymentCode ?: "",
                    "change",
                    quickPaySubscriptionExtra?.token ?: ""
                )
                // The paymentFlags observer picks this up; pair.second true selects the switch
                // branch and attaches the startSignFreePWD callback.
                payTypeListViewModel.paymentFlags.value = Pair(true, true)
            }
            .setCancelable(false)
            .create()
        builder.show()
    }

    /**
     * Builds, without showing, a single-choice dialog of quota level names. The item whose name
     * equals the quota label on the page is preselected, and -1 leaves none checked. Example:
     * names ["A", "B", "C"] with label "B" gives selectedIndex 1, so "B" opens checked.
     */
    private fun createQuotaDialog(
        mSinglePaymentLimitLevel: SinglePaymentLimitLevel?,
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ): AlertDialog? {
        val adapter = QuotaAdapter(this)
        // list is null when no level data was passed in; the adapter then gets null and no
        // preselection can happen.
        val list = mSinglePaymentLimitLevel?.levels?.map { it.levelName }?.toMutableList()
        adapter.setItems(list)
        // Preselect the level matching the quota shown on the page
        var selectedIndex = -1
        // Every match overwrites selectedIndex, so with duplicate level names the last matching
        // index is preselected.
        list?.forEachIndexed { index, levelName ->
            if (levelName == quotaAmountText?.text) {
                selectedIndex = index
            }
        }
        val builder = AlertDialogBuilder(this, UiHelper.getWarningDialogStyle(this, false))
        builder.setTitle(R.string.opay_paysub_set_quick_pay_quota)
        builder.setMessage(R.string.opay_paysub_quick_pay_quota_desc)
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        // which is the row index in list; the level is found again by name, and firstOrNull means
        // duplicate names resolve to the first such level.
        builder.setSingleChoiceItems(adapter, selectedIndex) { dialog, which ->
            val selectedLevel = mSinglePaymentLimitLevel?.levels?.firstOrNull {
                it.levelName == list?.get(which)
            }
            // The click is reported with the chosen amount before the unchanged check, so
            // re-picking the current level is reported too.
            payTypeListViewModel.reportQuotaPayType(
                quickPaySubscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                mSignedPayTypeExtra?.paymentCode ?: "",
                selectedLevel?.levelAmount ?: "",
                quickPaySubscriptionExtra?.token ?: ""
            )
            // Picking the level whose name equals the quota label currently shown only closes the
            // dialog, and no update request is sent.
            if (selectedLevel?.levelName == quotaAmountText?.text?.toString()) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
                // Posting (true, amount, name) makes the payResult observer in initObserver ask
                // for the password and then call updateSinglePaymentLimitLevel with amount as the
                // new limit and name as the new label.
                payTypeListViewModel.payResult.value =
                    Triple(true, selectedLevel?.levelAmount, selectedLevel?.levelName)
            }
        }
        // The caller shows the returned dialog; a new dialog and adapter are built on each quota
        // row click.
        return builder.create()
    }

    /**
     * Confirmation for removing the method; Agree posts (true, null), a plain unsign with no
     * follow-up sign, and the dialog cannot be cancelled.
     */
    private fun showRemovePayTypeDialog(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ) {
        val builder = AlertDialogBuilder(this, UiHelper.getDialogStyle(this, false))
        builder.setTitle(R.string.opay_paysub_remove_paytype_title)
            .setMessage(R.string.opay_paysub_remove_paytype_desc)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.paysub_agree_remove) { dialog, _ ->
                dialog.dismiss()
                payTypeListViewModel.reportPayTypeClick(
                    quickPaySubscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                    mSignedPayTypeExtra?.paymentCode ?: "",
                    "confirm",
                    quickPaySubscriptionExtra?.token ?: ""
                )
                payTypeListViewModel.paymentFlags.value = Pair(true, null)
            }
            .setCancelable(false)
            .create()
        builder.show()
    }

    /**
     * Only dismisses when the dialog exists and is showing, so calling it repeatedly or before any
     * showLoading is harmless.
     */
    private fun dismissLoading() {
        val dialog = loadingDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Puts the toolbar back to a bare title and back arrow with the menu cleared, so the remove
     * action is not available while the abnormal view is shown.
     */
    private fun hideMenu() {
        toolbar?.let { toolbar ->
            toolbar.title = getString(R.string.opay_paysub_quick_pay_method_detail)
            toolbar.setIsTitleCenterStyle(false)
            toolbar.menu.clear()
            PayLogUtil.logWarnWithTag("PreBackQuickPayBindInfoDetailActivity", "hideMenu")
            toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.coui_back_arrow)
            toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) { finish() })
        }
    }

    /**
     * Wires user actions: the quota row reports a click and opens the quota dialog, the change row
     * opens the switch dialog, and the abnormal view button retries.
     */
    private fun initListener(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?,
        mSinglePaymentLimitLevel: SinglePaymentLimitLevel?
    ) {
        quotaLayout?.setOnClickListener(DebouncedClickListener(500L) {
            payTypeListViewModel.reportPayTypeClick(
                quickPaySubscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                mSignedPayTypeExtra?.paymentCode ?: "",
                "quota",
                quickPaySubscriptionExtra?.token ?: ""
            )
            // The dialog is built from the level list captured at initListener time, so it always
            // offers the levels passed in the intent.
            createQuotaDialog(mSinglePaymentLimitLevel, quickPaySubscriptionExtra, mSignedPayTypeExtra)?.show()
        })
        changeLayout?.setOnClickListener(DebouncedClickListener(500L) {
            showSwitchAccountDialog(quickPaySubscriptionExtra, mSignedPayTypeExtra)
        })
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                // Retry always posts (true, null), a plain removal, even when the failed attempt
                // was an account switch.
                payTypeListViewModel.paymentFlags.value = Pair(true, null)
            }
        })
    }

    /**
     * Turns the LiveData posts from dialogs and listeners into requests; these observers are the
     * only place the unsign and quota update flows start.
     */
    private fun initObserver(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ) {
        payTypeListViewModel.paymentFlags.observe(this) { pair ->
            if (pair != null) {
                // Only pair.first == true starts work; false or null is ignored, which is what
                // makes the (null, null) reset inert.
                if (pair.first == true) {
                    val unBindSignResultCallbackFunc: () -> Unit = { startSignFreePWD(mSignedPayTypeExtra) }
                    // Outside the China flavor the unsign goes straight to unSignAction with an
                    // empty auth token, skipping both the network check and the password step; the
                    // China flavor goes through unbindSign, startUnbind and
                    // unbindFreePasswordSign.
                    if (!BizHelper.isFlavorChina()) {
                        unSignAction(
                            quickPaySubscriptionExtra,
                            mSignedPayTypeExtra,
                            "",
                            pair.second == true,
                            if (pair.second == true) unBindSignResultCallbackFunc else null
                        )
                    } else {
                        // Same rule as the other branch written the other way round: the sign
                        // callback is passed only when switching.
                        unbindSign(
                            quickPaySubscriptionExtra,
                            mSignedPayTypeExtra,
                            pair.second == true,
                            if (pair.second != true) null else unBindSignResultCallbackFunc
                        )
                    }
                }
            }
        }
        // payResult holds (trigger, amount, name); only a triple whose first value is true
        // triggers authentication.
        payTypeListViewModel.payResult.observe(this) { triple ->
            if (triple != null && triple.first == true) {
                // The password step is authorised for the new limit by putting triple.second into
                // the LimitSafeParam; cancelling only clears the auth result, leaving payResult
                // unchanged.
                quickPayViewModel.authPaymentPass(
                    this,
                    this,
                    requestHandle,
                    JsonSerializer.toJson(
                        LimitSafeParam(BizScene.SINGLE_PAYMENT_LIMIT.value, mSignedPayTypeExtra?.bindId, triple.second)
                    ),
                    extra = quickPaySubscriptionExtra,
                    authResultCallbackFunc = { authResult, _, _, _ ->
                        updateSinglePaymentLimitLevel(
                            quickPaySubscriptionExtra,
                            mSignedPayTypeExtra,
                            authResult?.pwdTicket ?: "",
                            triple.second,
                            triple.third
                        )
                    },
                    userCancelCallbackFunc = { _, _ ->
                        quickPayViewModel.authResultLiveData.value = null
                    },
                    loadingDialogFunc = { loadingType ->
                        when (loadingType?.value) {
                            LoadingDialogType.SHOW.value -> showLoading()
                            LoadingDialogType.DISMISS.value -> dismissLoading()
                        }
                    }
                )
            }
        }
    }

    /**
     * Sets the title and back navigation, then loads the toolbar menu; the log line records
     * whether the toolbar and both extras were present.
     */
    private fun initToolbar(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ) {
        PayLogUtil.logWarnWithTag(
            "PreBackQuickPayBindInfoDetailActivity",
            "mToolbar:" + toolbar + " quickPaySubscriptionExtra:" + quickPaySubscriptionExtra + " mSignedPayTypeExtra:" + mSignedPayTypeExtra
        )
        toolbar?.let { toolbar ->
            toolbar.title = getString(R.string.opay_paysub_quick_pay_method_detail)
            toolbar.setIsTitleCenterStyle(false)
            toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.coui_back_arrow)
            toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) { finish() })
            // The menu is filled asynchronously, so it can appear after the rest of the page is
            // drawn.
            setMenu(quickPaySubscriptionExtra, mSignedPayTypeExtra)
        }
    }

    /**
     * Binds the views, chooses which rows each flavor shows, builds the toolbar and fills the
     * texts and icon from the bound payment; with a null payment the texts stay as the layout
     * defines them.
     */
    private fun initView(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ) {
        frontNameText = findViewById(R.id.opay_paysub_paytypedetail_frontname)
        bankIcon = findViewById(R.id.opay_paysub_paytypedetail_img)
        userIdText = findViewById(R.id.opay_paysub_paytypedetail_userid)
        infoLayout = findViewById(R.id.opay_paysub_paytypedetail_info_layout)
        accountLayout = findViewById(R.id.opay_paysub_paytypedetail_account_layout)
        createTimeText = findViewById(R.id.opay_paysub_paytypedetail_create_time)
        changeLayout = findViewById(R.id.opay_paysub_paytypedetail_change)
        abnormalView = findViewById(R.id.opay_paysub_paytypedetail_abnormal_view)
        lineView = findViewById(R.id.opay_paysub_paytypelist_line)
        toolbar = findViewById(R.id.opay_libui_toolbar)
        quotaAmountText = findViewById(R.id.opay_paysub_paytypedetail_quota_amount)
        quotaLayout = findViewById(R.id.opay_paysub_paytypedetail_quota)
        contentLayout = findViewById(R.id.opay_paysub_paytypedetail_linear_layout)
        contentLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        COUICardListHelper.setItemCardBackground(changeLayout, 4)

        // Only one of the two action rows is shown: the China flavor hides the switch-account row,
        // the others hide the quota row.
        if (BizHelper.isFlavorChina()) {
            changeLayout?.visibility = View.GONE
        } else {
            quotaLayout?.visibility = View.GONE
        }
        initToolbar(quickPaySubscriptionExtra, mSignedPayTypeExtra)
        if (mSignedPayTypeExtra != null) {
            // The card front name takes priority; paymentName is used only when the front name is
            // empty or null.
            if (!TextUtils.isEmpty(mSignedPayTypeExtra.bankCardFrontName)) {
                frontNameText?.text = mSignedPayTypeExtra.bankCardFrontName
            } else {
                frontNameText?.text = mSignedPayTypeExtra.paymentName
            }

            // Icon priority: the bank card icon, then the plain default image when no dark image
            // exists, otherwise the dark or default image by night mode. Example: no card icon,
            // both paths set, night mode on, so imgPathDark is loaded.
            if (!TextUtils.isEmpty(mSignedPayTypeExtra.bankCardIcon)) {
                bankIcon?.let { icon ->
                    ImageLoader.loadRoundedImage(icon, mSignedPayTypeExtra.bankCardIcon ?: "", 5)
                }
            } else {
                bankIcon?.let { icon ->
                    if (TextUtils.isEmpty(mSignedPayTypeExtra.imgPathDark)) {
                        mSignedPayTypeExtra.imgPathDefault?.let {
                            ImageLoader.loadRoundedImage(icon, it, 5)
                        }
                    } else if (NightModeChecker.isNightMode(AppContext.getAppContext())) {
                        mSignedPayTypeExtra.imgPathDark?.let {
                            ImageLoader.loadRoundedImage(icon, it, 5)
                        }
                    } else {
                        mSignedPayTypeExtra.imgPathDefault?.let {
                            ImageLoader.loadRoundedImage(icon, it, 5)
                        }
                    }
                }
            }

            // With no login id the account row and its divider line are hidden together instead of
            // showing an empty value.
            if (mSignedPayTypeExtra.userLoginId.isNullOrEmpty()) {
                accountLayout?.visibility = View.GONE
                lineView?.visibility = View.GONE
            } else {
                userIdText?.text = mSignedPayTypeExtra.userLoginId
            }

            createTimeText?.text = mSignedPayTypeExtra.bindTime

            // selectedToken is filled only when still empty, so a value already held by the
            // activity-scoped view model is kept; a null bindId leaves it as an empty string, and
            // this token goes into every unsign request.
            if (payTypeListViewModel.selectedToken.isEmpty()) {
                payTypeListViewModel.selectedToken = mSignedPayTypeExtra.bindId ?: ""
            }

            // This label is the reference both for preselecting the quota dialog and for spotting
            // an unchanged choice.
            quotaAmountText?.text = mSignedPayTypeExtra.singlePaymentLimitName
        }
    }

    /**
     * The broadcast goes out before finish so the home data refresh is requested even though this
     * page is closing.
     */
    private fun refreshHomeAndFinish() {
        RefreshHomeDataInfoObserver.sendRefreshBroadcast(this)
        finish()
    }

    /**
     * Forwards unchanged; the activity itself is used as the lifecycle owner for the
     * authentication call.
     */
    private fun startUnbind(
        lifecycleOwner: LifecycleOwner,
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?,
        switchAccount: Boolean,
        unBindSignResultCallback: (() -> Unit)?
    ) {
        unbindFreePasswordSign(lifecycleOwner, quickPaySubscriptionExtra, mSignedPayTypeExtra, switchAccount, unBindSignResultCallback)
    }

    /**
     * Loads the menu entries for this page and fills the toolbar once they arrive; whatever the
     * populated menu's LiveData emits opens the remove confirmation, whose Agree posts the plain
     * unsign.
     */
    private fun setMenu(
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
        mSignedPayTypeExtra: UserBindPayment?
    ) {
        // The true flag and the page code 111 are passed to MenuObserver as given.
        val menuObserver = MenuObserver(true)
        menuObserver.loadMenuList(this, quickPaySubscriptionExtra, 111).observe(this) { menuList ->
            val menuToolbar = toolbar
            if (menuToolbar != null) {
                menuObserver.populateToolbarMenu(
                    this,
                    menuToolbar,
                    menuList.toMutableList(),
                    quickPaySubscriptionExtra?.bizExt?.processToken,
                    quickPaySubscriptionExtra?.bizExt?.countryCode,
                    quickPaySubscriptionExtra?.bizExt?.partnerCode,
                    quickPaySubscriptionExtra?.bizExt?.currency,
                    quickPaySubscriptionExtra?.token,
                    quickPaySubscriptionExtra?.bizExt
                ).observe(this) {
                    showRemovePayTypeDialog(quickPaySubscriptionExtra, mSignedPayTypeExtra)
                }
            }
        }
    }

    /**
     * Replaces the detail content with the abnormal view: the menu is cleared, the icon, texts,
     * change row and info block are hidden, and the status type and message go to AbnormalView.
     */
    private fun showAbnormalView(type: Int, message: String = "") {
        hideMenu()
        bankIcon?.visibility = View.GONE
        frontNameText?.visibility = View.GONE
        userIdText?.visibility = View.GONE
        createTimeText?.visibility = View.GONE
        changeLayout?.visibility = View.GONE
        infoLayout?.visibility = View.GONE
        abnormalView?.let {
            it.visibility = View.VISIBLE
            it.showStatus(type, message)
        }
    }

    private fun showLoading() {
        loadingDialog?.let { dialog ->
            // Cancelling the loading dialog closes the page
            dialog.setOnCancelListener { finish() }
            dialog.show()
            // The window adjustment is applied after show, to the dialog that is already on
            // screen.
            dialog.adjustDialogWindow()
        }
    }

    /**
     * Order matters: the layout must be set before initView looks up views, the extras and
     * requestHandle must exist before any listener or observer can fire, and the pay type token
     * report is sent last with empty strings for any missing value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_paytypedetailactivity)
        intent?.let { intent ->
            quickPayExtra = intent.getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
            signedPayment = intent.getSerializableExtra("extra_signed_pay_type_params") as? UserBindPayment
            paymentLimitLevel =
                intent.getSerializableExtra("extra_signed_pay_type_limit_params") as? SinglePaymentLimitLevel
            // The shared view model gets the extra here because the process observer reads from it
            // during an account-switch sign.
            quickPayShareViewModel.extra.value = quickPayExtra
        }
        // Taken before any listener is wired, so every authPaymentPass call receives this handle.
        requestHandle = quickPayViewModel.getQuickPayParams(this)

        initView(quickPayExtra, signedPayment)
        initListener(quickPayExtra, signedPayment, paymentLimitLevel)
        initObserver(quickPayExtra, signedPayment)
        payTypeListViewModel.sendPayTypeToken(
            quickPayExtra?.bizExt?.pkgNameByBusiness ?: "",
            signedPayment?.paymentCode ?: "",
            quickPayExtra?.token ?: ""
        )
    }
}
