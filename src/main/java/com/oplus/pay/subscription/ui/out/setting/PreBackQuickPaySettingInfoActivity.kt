/*
 * Drives a quick-pay settings screen with a default-payment switch and picker, a quick-pay entry
 * row, and password and fingerprint rows whose visibility depends on the launch scene and on
 * server status. onCreate reads the parameter object and scene from the intent, then init builds
 * the toolbar and views, sets scene visibility, registers a local broadcast receiver, wires every
 * LiveData observer and click handler through observeAll, and finally starts the status check in
 * startFingerCheck. State is shared through PreBackSettingQuickPayViewModel LiveData (enabled,
 * pay-type list, close, open, scene and result values) plus the firstLoad and dialogSelected
 * flags, which decide whether a switch change is sent as a remote update. A successful fingerprint
 * result or an unbind broadcast sets the open state, and that reruns the status check to refresh
 * the page.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.QuickPayStatus
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.settings.api.model.FastPayType
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.out.observer.PreBackSettingQuickPayObserver
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackSettingQuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import com.oplus.pay.subscription.ui.setting.QuickPaySettingScene
import com.oplus.pay.subscription.ui.setting.observer.FastSettingObserver
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import java.lang.reflect.Type
import app.analytics.PayEventParams
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import solvilin.SolviLinManager
import network.NetworkUtils
import adapter.PayTypeAdapter
import payment.PayErrorCodes
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import json.GsonHolder
import json.GsonHolder as JsonSerializer

/**
 * Tag passed to every PayLogUtil call in this activity.
 */
private const val TAG = "PreBackQuickPaySettingInfoActivity"

/**
 * Screen opened through Launcher.start; it hands RESULT_OK back to its caller when the
 * close-quick-pay screen it launches reports RESULT_OK.
 */
class PreBackQuickPaySettingInfoActivity : BaseActivity() {
    /**
     * At most one picker dialog is kept here; showPayTypeDialog dismisses a showing one before
     * replacing it, and onDestroy dismisses it too.
     */
    private var payTypeDialog: AlertDialog? = null
    private val settingInfoShareViewModel: QuickPaySettingViewModel by lazy {
        ViewModelProvider(this).get(QuickPaySettingViewModel::class.java)
    }

    /**
     * Set once in onCreate; it is null when the intent extra is missing or is not a
     * QuickPaySettingSubscriptionExtra, because of the safe cast, and an empty token then hides
     * the whole page in init.
     */
    private var quickPayExtra: QuickPaySettingSubscriptionExtra?=null
    /**
     * Activity-scoped view model whose LiveData values are the channel between the observers, the
     * receiver and the click handlers below.
     */
    private val settingQuickPayViewModel: PreBackSettingQuickPayViewModel by lazy {
        ViewModelProvider(this).get(PreBackSettingQuickPayViewModel::class.java)
    }

    /**
     * The same instance must reach unregisterReceiver in onDestroy, so it is created once here and
     * reused.
     */
    private val unBindReceiver: UnBindReceiver by lazy(LazyThreadSafetyMode.NONE) {
        UnBindReceiver(settingQuickPayViewModel)
    }

    /**
     * Used for opening fingerprint pay and the quick-pay entrance; added to the lifecycle in
     * onCreate.
     */
    private val settingQuickPayObserver: PreBackSettingQuickPayObserver by lazy(LazyThreadSafetyMode.NONE) {
        PreBackSettingQuickPayObserver(SoftReference(this), settingQuickPayViewModel, "")
    }
    /**
     * Built with the same arguments as settingQuickPayObserver but used for the status query, the
     * fingerprint-device check and the close-fingerprint dialog.
     */
    private val quickPaySettingInfoObserver: PreBackSettingQuickPayObserver by lazy(LazyThreadSafetyMode.NONE) {
        PreBackSettingQuickPayObserver(SoftReference(this), settingQuickPayViewModel, "")
    }
    /**
     * Compared with QuickPaySettingScene values; a null or unknown value takes the "from nothing"
     * branch in updateVisibilityByScene.
     */
    private var sceneType: String? = null
    private var selectText: TextView? = null
    private var defaultPaySwitch: COUISwitch? = null
    private var quickPaySwitch: COUISwitch? = null

    private var defaultPayText: TextView? = null        //默认付款方式文字
    private var defaultAndQuickFrame: COUIPercentWidthFrameLayout? = null

    private var defaultPayLayout: ConstraintLayout? = null          //默认付款方式整体布局
    private var defaultPayDivider: View? = null            //默认付款方式整体下分割线
    private var passwordDivider: View? = null             //支付密码分割线

    private var fingerLayout: ConstraintLayout? = null             //指纹快速付款
    private var passwordLayout: ConstraintLayout? = null           //支付密码

    private var rootCoLayout: LinearLayout? = null

    /**
     * The pay type shown in selectText: the list's default item, else the first item, or a
     * non-default item chosen in the dialog; its payType goes into the remote update.
     */
    private var selectedFastPayType: FastPayType? = null
    /**
     * Snapshot of the selected payType taken when the picker opens, passed to updateRemoteStatus
     * alongside the new selection.
     */
    private var selectedPayTypeCode: String = ""
    /**
     * payType of the server default seen on first load, or "" when no item is flagged Y.
     */
    private var defaultPayType: String? = ""
    /**
     * True from a dialog pick until observeStatusSwitch consumes it in the next remote update.
     */
    private var dialogSelected: Boolean = false
    /**
     * True while a freshly delivered list seeds the switch; while it is set, enabled-state changes
     * are not sent remotely.
     */
    private var firstLoad: Boolean = false



    private var quickPaySetText: TextView? = null         //快速付款
    private var quickPayRoot: LinearLayout? = null                //快速付款整体布局
    private var addQuickLayout: ConstraintLayout? = null           //添加快速付款
    private var addQuickText: TextView? = null                    //添加快速付款方式名称
    private var addQuickDivider: View? = null                     //添加快速付款方式分割线

    private var closeQuickPayLayout: LinearLayout? = null          //仅关闭快速付款整体布局
    private var closeQuickPayContainer: ConstraintLayout? = null   //仅关闭快速付款



    /**
     * Registered as a field initializer because Activity Result launchers must be registered
     * before the activity reaches STARTED; results from the close screen go to onLaunchResult.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            onLaunchResult(result)
        }

    /**
     * Both actions end up setting the open state to true in UnBindReceiver, which makes
     * observeReload rerun startFingerCheck.
     */
    private fun registerUnBindReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.oplus.pay.action.unbindBank")
        // handleFingerResult sends this same action on success, so a successful enable also
        // refreshes this screen through the receiver.
        intentFilter.addAction("param_finger_status")
        LocalBroadcastManager.getInstance(AppContext.getAppContext())
            .registerReceiver(unBindReceiver, intentFilter)
    }

    private fun initToolbar() {
        // The toolbar is kept only outside the pay-setting scene and when no origin is set; for
        // example scene PAY_SETTING_SCENE, or any non-null from, hides the whole toolbar root
        // instead.
        if (sceneType != QuickPaySettingScene.PAY_SETTING_SCENE.value && quickPayExtra?.from == null) {
            val toolbar = findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
            toolbar?.let {
                it.title = getString(R.string.opay_paysub_quick_pay_setting)
                it.setIsTitleCenterStyle(false)
                it.menu.clear()
                it.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.coui_back_arrow))
                it.setNavigationOnClickListener(DebouncedClickListener(500L) {
                    finish()
                })
            }
        } else {
            val toolbar = findViewById<FrameLayout>(R.id.toolbar_root_layout)
            toolbar?.visibility = View.GONE
        }
    }

    private fun updateVisibilityByScene() {
        // The subscription pay-type-click origin returns before the scene switch, so only the
        // quick-pay title and section are hidden and no request is made.
        if (quickPayExtra?.from == "event_id_subscription_paytype_click") {
            quickPaySetText?.visibility = View.GONE
            quickPayRoot?.visibility = View.GONE
            PayLogUtil.logInfoWithTag(TAG, "from subscription page")
            return
        }
        when (sceneType) {
            // Subscription scene: everything but the close-quick-pay row is hidden, and the
            // quick-pay action request is sent with empty strings standing in for a null package
            // name or token.
            QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value -> {
                rootCoLayout?.visibility = View.GONE
                defaultPayText?.visibility = View.GONE
                quickPayRoot?.visibility = View.GONE
                addQuickLayout?.visibility = View.GONE
                addQuickDivider?.visibility = View.GONE

                closeQuickPayLayout?.visibility = View.VISIBLE
                closeQuickPayContainer?.visibility = View.VISIBLE
                settingQuickPayViewModel.requestQuickPayAction(quickPayExtra?.bizExt?.pkgNameByBusiness ?: "", quickPayExtra?.token ?: "")
                PayLogUtil.logInfoWithTag(TAG, "from paytype page")
            }
            // Pay-setting scene: shows the quick-pay section and hides the close row.
            QuickPaySettingScene.PAY_SETTING_SCENE.value -> {
                quickPaySetText?.visibility = View.VISIBLE
                quickPayRoot?.visibility = View.VISIBLE
                addQuickDivider?.visibility = View.VISIBLE

                closeQuickPayLayout?.visibility = View.GONE

                settingQuickPayViewModel.dismissProcess()
                PayLogUtil.logInfoWithTag(TAG, "from setting page")
            }
            else -> {
                PayLogUtil.logInfoWithTag(TAG, "from nothing")
            }
        }
    }


    /**
     * 初始化视图方法
     * 该方法用于加载和配置界面上的各种视图元素，包括文本标签、开关控件和分割线等
     */
    private fun initViews() {
        // 快速付款相关组件初始化
        quickPaySetText = findViewById(R.id.quick_pay_set_text)  // 快速付款设置文本
        quickPayRoot = findViewById(R.id.root_quick_pay)  // 快速付款根布局
        addQuickLayout = findViewById(R.id.constraint_add_quick)  // 添加快速付款约束布局
        addQuickText = findViewById(R.id.tv_add_quick)  // 添加快速付款文本
        addQuickDivider = findViewById(R.id.view_divide_add_quick)  // 快速付款分割线

        closeQuickPayLayout = findViewById(R.id.close_quick_pay)  // 关闭快速付款布局
        closeQuickPayContainer = findViewById(R.id.constraint_close_quick_pay)  // 关闭快速付款容器

        quickPaySwitch = findViewById(R.id.btn_switch_quick)  // 快速付款开关

        passwordLayout = findViewById(R.id.constraint_password)  // 密码相关约束布局
        passwordDivider = findViewById(R.id.view_divide_password)  // 密码分割线
        fingerLayout = findViewById(R.id.finger)  // 指纹相关布局
        rootCoLayout = findViewById(R.id.root_co)  // 根布局
        defaultPayText = findViewById(R.id.default_pay_text)  // 默认支付文本

        defaultPaySwitch = findViewById(R.id.btn_switch)  // 默认支付开关

        defaultPayLayout = findViewById(R.id.constraint_default_pay_type)  // 默认支付类型约束布局

        defaultPayDivider = findViewById(R.id.view_divide)  // 默认支付分割线

        selectText = findViewById(R.id.tv_select)  // 选择文本

        // 默认支付与快速付款框架布局初始化，并设置其父子层次关系
        defaultAndQuickFrame =
            findViewById(R.id.opay_paysub_default_and_quick_frame_layout)  // 默认支付与快速支付框架布局

        // Large-screen activities get the parent-child hierarchy layout on the frame.
        defaultAndQuickFrame?.let {
            it.setIsParentChildHierarchy(
                UiHelper.isLargeScreenActivity(this)
            )  // 设置父子层次关系
        }
        // Shown up front; updateQuickPayStatusLayout(false) and hideAllLayouts hide it again once
        // status is known.
        passwordLayout?.visibility = View.VISIBLE
        // Opens the password screen with the same extra key this activity reads, then reports the
        // click with the quick-pay switch state as "open" or "close".
        passwordLayout?.setOnClickListener(DebouncedClickListener(1000L) {
            val intent =
                Intent(this, PreBackQuickPaySettingPassActivity::class.java)
            intent.putExtra(
                "extra_quick_pay_setting_params",
                quickPayExtra
            )
            startActivity(intent)
            overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
            settingQuickPayViewModel.uploadButtonClick(quickPayExtra?.bizExt?.pkgNameByBusiness ?: "", quickPayExtra?.token ?: "", "payment_password", if (quickPaySwitch?.isChecked == true) "open" else "close")
        })

        // Started through resultLauncher so a RESULT_OK from the close screen reaches
        // onLaunchResult and closes this screen as well.
        closeQuickPayLayout?.setOnClickListener(DebouncedClickListener(2000L) {
            PreBackQuickPayCloseActivity.start(this, quickPayExtra, resultLauncher)
            overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
             settingQuickPayViewModel.uploadButtonClick(quickPayExtra?.bizExt?.pkgNameByBusiness ?: "", quickPayExtra?.token ?: "", "payment_close", if (quickPaySwitch?.isChecked == true) "open" else "close")
        })

    }
    /**
     * Observes the LiveData returned by checkPassAndFingerStatus. On success, a VALID quick-pay
     * status shows the management title, the password rows and the fingerprint row check; any
     * other status shows the enable title, hides the fingerprint row and unchecks the switch. On
     * error, the quick-pay rows are hidden and a toast is shown when a message exists.
     */
    private fun observeQuickPayOpen() {
        val data = quickPaySettingInfoObserver.checkPassAndFingerStatus(this, quickPayExtra)
        data.observe(this) {
            when (it?.status) {
                Status.SUCCESS -> {
                    settingQuickPayViewModel.handlePassStatus(it)
                    SolviLinManager.reportPageShow("DefaultAndQuickPayFragment", hashCode())
                    if (it.data?.quickPayStatus == QuickPayStatus.VALID.value) {
                        PayLogUtil.logInfoWithTag(TAG, "quick pay VALID")
                        // The title update runs first because it sets addQuickLayout visibility,
                        // which updateQuickPayStatusLayout reads to choose the password row
                        // background.
                        updateQuickPayTitle(R.string.opay_paysub_quick_pay_management)
                        updateQuickPayStatusLayout(true)
                        observeFingerLayout(it)
                    } else {
                        updateQuickPayTitle(R.string.opay_paysub_enable_quick_pay)
                        PayLogUtil.logInfoWithTag(TAG, "quick pay not VALID")
                        updateFingerLayout(true)
                        updateQuickPayStatusLayout(false)
                        setQuickPaySwitchChecked(false)
                    }
                }
                Status.ERROR -> {
                    SolviLinManager.reportPageShow("DefaultAndQuickPayFragment", hashCode())
                    settingQuickPayViewModel.handlePassStatus(it)
                    PayLogUtil.logErrorWithTag(TAG, "code: ${it.code} msg: ${it.message}")
                    updateQuickPayStatusLayout(false)
                    if (!it.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(it.code, it.message, PayErrorCodes.getCodes())
                    }

                }
                else -> {}
            }
        }
    }

    /**
     * Picks the first item flagged Y as the selection, else the first item; for example [A(N),
     * B(Y), C(Y)] selects B and [A(N), B(N)] selects A. An empty or null list changes nothing.
     */
    private fun observePayTypeList() {
        settingQuickPayViewModel.getPayTypesValue().observe(this) { items ->
            if (!items.isNullOrEmpty()) {
                val defaultItems: MutableList<FastPayType> = mutableListOf()
                items.forEach {
                    if (it.defaultPayType == BizResultType.Y.value) {
                        defaultItems.add(it)
                    }
                }
                selectedFastPayType = if (defaultItems.isNotEmpty()) defaultItems[0] else items[0]
                // Only the first delivery after registerFastSettingObserver records the server
                // default and sets the switch; firstLoad is cleared after the switch is set, so
                // any change event that setting causes reaches observeStatusSwitch while firstLoad
                // is still true and is not sent back remotely.
                if (firstLoad) {
                    defaultPayType = if (defaultItems.isNotEmpty()) defaultItems[0].payType else ""
                    setDefaultPaySwitchChecked(defaultItems.isNotEmpty())
                    firstLoad = false
                }
                setPayTypeText(selectedFastPayType?.frontName)
            }

        }
    }
    /**
     * The callback stores the close state, then round-trips items through Gson JSON into a
     * MutableList<FastPayType>; a parse failure is logged and publishes an empty list instead of
     * null.
     */
    private fun registerFastSettingObserver() {
        lifecycle.addObserver(FastSettingObserver(quickPayExtra?.bizExt,sceneType ?: "") { closeState, items ->
            settingQuickPayViewModel.getCloseStateValue().value = closeState
            val itemsString = GsonHolder.toJson(items)
            // Set before the list is published so observePayTypeList treats this delivery as a
            // first load.
            firstLoad = true
            var payTypes: MutableList<FastPayType>?
            val type: Type =
                object : TypeToken<MutableList<FastPayType?>?>() {}.type
            try {
                payTypes =
                    GsonHolder.gson.fromJson(itemsString, type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                payTypes = null
            }
            settingQuickPayViewModel.getPayTypesValue().value = payTypes ?: mutableListOf()
        })
    }

    private fun observeRefreshRegStatus() {
        settingQuickPayViewModel.getResultCallback().observe(this) { result ->
            handleFingerResult(result)
        }
    }

    /**
     * Applies a fingerprint enable result to the switch. Success, or an error code that isCode509
     * accepts, leaves it checked with a success toast; other errors uncheck it and then try, in
     * order, the view model's safe tip, the silent quick-pay error codes, the "512" verify-fail
     * dialog and finally a plain error toast. LOADING unchecks it when isQuickPayEnabled accepts
     * the code.
     */
    private fun handleFingerResult(result: Resource<FingerResultResponse>?) {
        when (result?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logDebugWithTag(TAG, "enable fingerprint pay success")
                // The local broadcast reaches this activity's own UnBindReceiver, which triggers a
                // reload of the status.
                val broadcastManager = LocalBroadcastManager.getInstance(applicationContext)
                val intent = Intent()
                intent.action = "param_finger_status"
                broadcastManager.sendBroadcast(intent)
                setQuickPaySwitchChecked(true)
                ToastUtil.showToast(
                    AppContext.getAppContext()
                        .getString(R.string.opay_paysub_enable_fingerprint_pay_suc)
                )
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(TAG, "code: ${result.code} msg: ${result.message}")
                // Null codes become "" because the checker takes a non-null string.
                if (SafeCodeChecker.isCode509(result.code ?: "")) {
                    setQuickPaySwitchChecked(true)
                    ToastUtil.showToast(
                        AppContext.getAppContext()
                            .getString(R.string.opay_paysub_enable_fingerprint_pay_suc)
                    )
                } else {
                    setQuickPaySwitchChecked(false)
                    // The token flag is "0" for a null or empty token and "1" otherwise; a true
                    // return means the view model already handled the error and nothing more is
                    // shown.
                    val handledByViewModel = settingQuickPayViewModel.checkSafeTip(
                        this,
                        result.code,
                        result.message,
                        null,
                        if (quickPayExtra?.token.isNullOrEmpty()) "0" else "1",
                        false
                    )
                    if (handledByViewModel) {
                        return
                    }
                    if (SafeCodeChecker.isQuickPayErrorCode(result.code ?: "")) {
                        PayLogUtil.logErrorWithTag(TAG, "startBindFingerResultObserver#removeObservers")
                        return
                    } else if (result.code == "512") {
                        // The dialog callback sets the scene state, which onResume turns into a
                        // one-time toast.
                        DialogView.showFingerprintVerifyFail(this) {
                            settingQuickPayViewModel.getSceneStateValue().value = true
                        }
                        settingQuickPayViewModel.finishProcess()
                    } else if (!result.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(
                            result.code,
                            result.message,
                            PayErrorCodes.getCodes()
                        )
                    }
                }
            }

            Status.LOADING -> {
                PayLogUtil.logInfoWithTag(TAG, "LOADING:" + (result.code))
                if (settingQuickPayViewModel.isQuickPayEnabled(result.code)) {
                    setQuickPaySwitchChecked(false)
                }
            }
            else -> {}
        }
    }

    /**
     * Resets the value to null before reloading so each true triggers exactly one
     * startFingerCheck; the null emission that follows is ignored by the true check.
     */
    private fun observeReload() {
        settingQuickPayViewModel.getOpenStateValue().observe(this) {
            if (it == true) {
                settingQuickPayViewModel.getOpenStateValue().value = null
                PayLogUtil.logInfoWithTag(TAG, "reload")
                startFingerCheck()
            }
        }
    }

    /**
     * In the subscription scene the add row always stays hidden; when the close state is true the
     * whole quick-pay section is hidden; otherwise both are shown with the given title.
     */
    private fun updateQuickPayTitle(quickPayTitle: Int) {
        if (sceneType == QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value) {
            addQuickLayout?.visibility = View.GONE
            return
        }
        if (settingQuickPayViewModel.getCloseStateValue().value == true) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "childAccountStatus: true, hide quick pay"
            )
            addQuickLayout?.visibility = View.GONE
            quickPayRoot?.visibility = View.GONE
            return
        }
        quickPayRoot?.visibility = View.VISIBLE
        addQuickLayout?.visibility = View.VISIBLE
        addQuickText?.text = getString(quickPayTitle)
    }

    /**
     * 设置默认支付开关的状态
     * @param checked 是否选中状态：true表示选中，false表示未选中
     */
    private fun setDefaultPaySwitchChecked(checked: Boolean) {
        defaultPaySwitch?.isChecked = checked
    }

    /**
     * it is the status resource captured from observeQuickPayOpen, while isSupportFinger is the
     * device check; the switch mirrors the quick-pay status only on devices that report
     * fingerprint support.
     */
    private fun observeFingerLayout(it: Resource<PassAndFingerStatusResponse>) {
        quickPaySettingInfoObserver.isSupportFingerDevice().observe(this) { isSupportFinger ->
            if (isSupportFinger.data != true) {
                updateFingerLayout(true)
            } else {
                updateFingerLayout(false)
                setQuickPaySwitchChecked(it.data?.quickPayStatus == QuickPayStatus.VALID.value)
            }
        }
    }


    private fun setQuickPaySwitchChecked(checked: Boolean) {
        quickPaySwitch?.isChecked = checked
    }

    /**
     * true hides the fingerprint row and its divider and re-rounds the cards: the add row gets the
     * top shape, and the password row gets the bottom shape when the add row is visible, else the
     * full shape.
     */
    private fun updateFingerLayout(unOpenFingerLayout: Boolean) {
        if (unOpenFingerLayout) {
            PayLogUtil.logErrorWithTag(TAG, "unsupport finger, hide finger layout but show pwd")
            passwordDivider?.visibility = View.GONE
            fingerLayout?.visibility = View.GONE
            addQuickLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_up))
            if (addQuickLayout != null && addQuickLayout?.visibility == View.VISIBLE) {
                passwordLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_down))
            } else {
                passwordLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_full))
            }
        } else {
            fingerLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * 显示支付类型选择对话框
     * @param payTypeList 支付类型列表，包含可供选择的支付方式
     */
    private fun showPayTypeDialog(payTypeList: List<FastPayType>?) {
        if (payTypeDialog?.isShowing == true) {
            dismissPayTypeDialog()
        }
        payTypeDialog = buildPayTypeDialog(payTypeList)
        payTypeDialog?.show()
    }

    /**
     * 开始指纹检查流程
     */
    private fun startFingerCheck() {
        // 判断是否为事件订阅支付点击场景，如果是则直接返回
        if (quickPayExtra?.from.equals("event_id_subscription_paytype_click")) {
            return
        }

        // When isOpenQuickPay returns true every quick-pay row is hidden and no status query is
        // made.
        if (settingQuickPayViewModel.isOpenQuickPay()) {
            hideAllLayouts()

        } else {
            // 检查设置查询观察者是否支持指纹设备
            quickPaySettingInfoObserver.isSupportFingerDevice().observe(this) {
                if (it.data != true) {
                    PayLogUtil.logInfoWithTag(TAG, "device unsupport finger")
                    // 隐藏指纹布局
                    updateFingerLayout(true)
                }
                // Runs whatever the device check returns; the fingerprint row is hidden first when
                // support is not reported.
                observeQuickPayOpen()
            }
        }
    }

    /**
     * 构建支付类型选择对话框
     *
     * @param payTypeList 可用的支付类型列表
     * @return 返回构建完成的AlertDialog对象
     */
    private fun buildPayTypeDialog(payTypeList: List<FastPayType>?): AlertDialog {
        // 初始化支付类型适配器并设置数据
        val adapter = PayTypeAdapter(this).apply {
            setData(payTypeList)
        }

        val listener = DialogInterface.OnClickListener { dialog, which ->
            onPayTypeSelected(payTypeList, dialog, which)
        }

        var selectedIndex = 0
        payTypeList?.forEachIndexed { index, fastPayType ->
            if (fastPayType.defaultPayType == BizResultType.Y.value) {
                selectedIndex = index
            }
        }

        // 创建并显示对话框
        return AlertDialogBuilder(
            this,
            UiHelper.getWarningDialogStyle(this, false)
        ).apply {
            setTitle(R.string.setting_fast_pay_type_title)
            setMessage(R.string.setting_fast_pay_type_dialog_desc)
            setNegativeButton(
                getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which ->
                    onDialogCancel(dialog, which)
                })
            setSingleChoiceItems(adapter, selectedIndex, listener)
        }.show()
    }

    /**
     * Only RESULT_OK is passed up to the caller and finishes this screen; any other result leaves
     * it open.
     */
    private fun onLaunchResult(result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * 当支付类型被选中时的回调方法
     *
     * @param payTypeList 可选的支付类型列表
     * @param dialog 当前的对话框接口
     * @param which 用户选中的支付类型在列表中的索引位置
     */
    private fun onPayTypeSelected(
        payTypeList: List<FastPayType>?,
        dialog: DialogInterface,
        which: Int
    ) {
        val selectedPayType = payTypeList?.get(which)
        dialogSelected = true
        if (selectedPayType?.defaultPayType != BizResultType.Y.value) {
            selectedFastPayType = selectedPayType
            settingQuickPayViewModel.getEnabledStateValue().value = true
        }
        dismissPayTypeDialog()
    }

    /**
     * Cancel only closes the dialog; the selection and the switch are unchanged.
     */
    private fun onDialogCancel(dialog: DialogInterface?, which: Int) {
        dismissPayTypeDialog()
    }

    /**
     * Shows or hides the picker row together with its divider.
     */
    private fun toggleDefaultPayLayout(isVisible: Boolean) {
        defaultPayLayout?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        defaultPayDivider?.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setPayTypeText(text: String?) {
        selectText?.text = text ?: ""
    }

    private fun setupSwitchListener() {
        defaultPaySwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            onSwitchChanged(buttonView, isChecked)
        }
    }

    /**
     * Offline, the switch is forced off with a toast and nothing is reported. Online, the click is
     * reported, and the enabled state is written only when it differs, so a repeated value does
     * not cause another remote update.
     */
    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            setDefaultPaySwitchChecked(false)
            ToastUtil.showToast(R.string.net_not_available)
            return
        } else {
            val status = if (isChecked) "open" else "close"
            AutoTrace.get().upload(PayEventParams.defaultPayClick(quickPayExtra?.bizExt?.pkgNameByBusiness ?: "", quickPayExtra?.token ?: "", status))
            // 如果当前开关状态与之前不同，更新开关状态
            if (settingQuickPayViewModel.getEnabledStateValue().value != isChecked) {
                settingQuickPayViewModel.getEnabledStateValue().value = isChecked
            }
        }
    }

    /**
     * Clearing the field lets showPayTypeDialog and onDestroy treat the dialog as gone.
     */
    private fun dismissPayTypeDialog() {
        payTypeDialog?.dismiss()
        payTypeDialog = null
    }

    /**
     * CompoundButton toggles before it runs click listeners, so isChecked here is the state the
     * user asked for. A checked switch starts fingerprint enabling only when bizExt is non-null,
     * and the success and failure callbacks set the final state; an unchecked switch shows the
     * close dialog, whose confirmation unchecks it.
     */
    private fun setupFingerSwitch() {
        quickPaySwitch?.setOnClickListener(DebouncedClickListener(1000L){
            if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
                setQuickPaySwitchChecked(false)
                ToastUtil.showToast(R.string.net_not_available)
            } else {
                val isOpen = quickPaySwitch?.isChecked
                settingQuickPayViewModel.uploadButtonClick(quickPayExtra?.bizExt?.pkgNameByBusiness ?: "", quickPayExtra?.token ?: "", "payment_finger", if (isOpen == true) "open" else "close")
                if (isOpen == true) {
                    quickPayExtra?.bizExt?.let {
                        settingQuickPayObserver.openFingerPay(this, this,
                            quickPayExtra?.token,
                            quickPayExtra?.bizExt?.countryCode,
                            QuickPaySubscriptionExtra(it, quickPayExtra?.token, quickPayExtra?.kbPartnerCode),
                            JsonSerializer.toJson(SafeParam(guid = DeviceInfoHelper.getDeviceId(), ouid = DeviceInfoHelper.getOuid())),
                            quickPayExtra?.bizExt?.processToken,
                            { setQuickPaySwitchChecked(true) },
                            { setQuickPaySwitchChecked(false) },
                            { setQuickPaySwitchChecked(false) }
                        )
                    }
                } else if (isOpen == false) {
                    quickPaySettingInfoObserver.showCloseFingerPayDialog(this, quickPayExtra,sceneType) { _, _, _ -> setQuickPaySwitchChecked(false) }
                }
            }

        })
    }

    /**
     * true shows the password rows and picks the password background by whether the add row is
     * visible; false hides the password and fingerprint rows and gives the add row the full shape.
     * In both cases the add row opens the quick-pay entrance, and in the false case resetProcess
     * runs first.
     */
    private fun updateQuickPayStatusLayout(isRegister: Boolean) {
        if (isRegister) {
            PayLogUtil.logErrorWithTag(TAG, "quick pay status open, show pwd layout")
            quickPayRoot?.visibility = View.VISIBLE
            passwordLayout?.visibility = View.VISIBLE
            passwordDivider?.visibility = View.VISIBLE

            addQuickLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_up))
            if (addQuickLayout != null && addQuickLayout?.visibility == View.VISIBLE) {
                passwordLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg))
            } else {
                passwordLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_up))
            }
            addQuickLayout?.setOnClickListener(DebouncedClickListener(1500L) {
                settingQuickPayObserver.openQuickPayEntrance(this)
            })
        } else {
            PayLogUtil.logErrorWithTag(TAG, "quick pay status not open, not show pwd and finger layout")
            addQuickDivider?.visibility = View.GONE
            passwordLayout?.visibility = View.GONE
            passwordDivider?.visibility = View.GONE
            fingerLayout?.visibility = View.GONE
            addQuickLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_full))
            addQuickLayout?.setOnClickListener(DebouncedClickListener(1500L) {
                settingQuickPayViewModel.resetProcess()
                settingQuickPayObserver.openQuickPayEntrance(this)
            })
        }
    }

    /**
     * The picker opens only while the enabled state is true; the current selection is snapshotted
     * first so the remote update can compare old and new codes.
     */
    private fun setupDefaultPayTypeClick() {
        defaultPayLayout?.setOnClickListener(DebouncedClickListener(1500L) {
            if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
                ToastUtil.showToast(R.string.net_not_available)
                return@DebouncedClickListener
            } else {
                if (settingQuickPayViewModel.getEnabledStateValue().value == true) {
                    selectedPayTypeCode = selectedFastPayType?.payType ?: ""
                    showPayTypeDialog(settingQuickPayViewModel.getPayTypesValue().value)
                    settingQuickPayViewModel.uploadDradaRel(quickPayExtra,sceneType ?: "",selectedFastPayType)
                }
            }
        })
    }

    /**
     * A true close state, logged as child account status, hides every quick-pay row.
     */
    private fun observeChildAccountStatus() {
        settingQuickPayViewModel.getCloseStateValue().observe(this) {  childAccountStatus ->
            PayLogUtil.logInfoWithTag(
                TAG,
                "childAccountStatus:" + (childAccountStatus)
            )
            if (childAccountStatus == true) {
                hideAllLayouts() // 隐藏所有布局
            }
        }
    }

    /**
     * Every enabled-state value shows or hides the picker row. Outside first load it also sends
     * the remote update with the selection, scene, dialog flag, snapshot and recorded default,
     * updates the local default, then clears dialogSelected.
     */
    private fun observeStatusSwitch() {
        settingQuickPayViewModel.getEnabledStateValue().observe(this) {
            toggleDefaultPayLayout(it)

            if (!firstLoad) {
                settingQuickPayViewModel.updateRemoteStatus(this, quickPayExtra?.bizExt,
                    selectedFastPayType?.payType ?: "",it,sceneType,dialogSelected,selectedPayTypeCode,defaultPayType ?: "")
                settingQuickPayViewModel.updateDefaultPayTypes(it,selectedFastPayType)
                dialogSelected = false
            }
        }
    }

    /**
     * Hides the quick-pay title, section, add row, password and fingerprint rows, but not the
     * default-payment rows.
     */
    private fun hideAllLayouts() {
        // 隐藏所有布局
        quickPaySetText?.visibility = View.GONE
        quickPayRoot?.visibility = View.GONE
        addQuickLayout?.visibility = View.GONE
        addQuickDivider?.visibility = View.GONE
        addQuickDivider?.visibility = View.GONE
        passwordLayout?.visibility = View.GONE
        passwordDivider?.visibility = View.GONE
        fingerLayout?.visibility = View.GONE
    }

    /**
     * The pay-list and close-state observers are registered before registerFastSettingObserver can
     * publish data, and all of them are in place before init calls startFingerCheck.
     */
    private fun observeAll () {
        observePayTypeList()
        observeChildAccountStatus()
        registerFastSettingObserver()
        setupSwitchListener()
        setupDefaultPayTypeClick()
        observeStatusSwitch()
        setupFingerSwitch()
        observeRefreshRegStatus()
        observeReload()
    }

    /**
     * 初始化方法
     * 用于初始化应用程序的各个组件，包括toolbar、视图、广播接收器等
     */
    private fun init() {
        // 初始化标题栏
        initToolbar()

        // token为空时取消请求并隐藏页面
        if (quickPayExtra?.token.isNullOrEmpty()) {
            settingQuickPayViewModel.cancelRequest(quickPayExtra?.bizExt?.processToken ?: "")
            findViewById<LinearLayout>(R.id.root_layout).visibility = View.GONE
            return
        } else {
            // 初始化视图
            initViews()
        }

        updateVisibilityByScene()

        // 注册解绑广播接收器
        registerUnBindReceiver()
        observeAll()
        startFingerCheck()
    }

    /**
     * Every finish path, including toolbar back and onLaunchResult, plays the closing slide
     * animation.
     */
    override fun finish() { // 重写 finish 方法
        super.finish() // 调用父类方法确保关闭 Activity 会执行
        overridePendingTransition(R.anim.coui_close_slide_enter, R.anim.coui_close_slide_exit) // 设置关闭时的动画，参数为进入动画和退出动画
    }     
    /**
     * Activity创建时的回调方法
     * 在Activity首次创建时调用，用于初始化界面和必要的组件
     * @param savedInstanceState 保存的实例状态对象，用于恢复Activity的状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)  
        // 设置Activity的布局界面
        setContentView(R.layout.opay_ft_pay_subscription_default_and_quick_pay_setting_activity) 

        // 从Intent中获取配置参数，用于Pre back页面的配置信息初始化
        quickPayExtra = intent?.getSerializableExtra("extra_quick_pay_setting_params") as? QuickPaySettingSubscriptionExtra
        sceneType = intent?.getStringExtra("extra_quick_pay_setting_scene_type")

        init()

        lifecycle.addObserver(settingQuickPayObserver)
        lifecycle.addObserver(quickPaySettingInfoObserver)
    }

    /**
     * Unregisters the receiver and dismisses the picker dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(AppContext.getAppContext())
            .unregisterReceiver(unBindReceiver)
        dismissPayTypeDialog()
    }

    /**
     * The scene state is set to true by the fingerprint verify-fail dialog; it is reset to null so
     * the toast shows once.
     */
    override fun onResume() {
        super.onResume()
        if (settingQuickPayViewModel.getSceneStateValue().value == true) {
            ToastUtil.showToast(R.string.opay_paysub_enable_fingerprint_in_setting)
            settingQuickPayViewModel.getSceneStateValue().value = null
        }
    }

    /**
     * 解绑接收器类，用于监听银行解绑事件
     */
    class UnBindReceiver(private val settingQuickPayViewModel: PreBackSettingQuickPayViewModel) :
        BroadcastReceiver() {

        /**
         * 接收广播消息的回调方法
         * @param context 上下文对象
         * @param intent 接收的Intent对象，包含广播的Action
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            // 检查是否为解绑银行的Action
            if (intent?.action == "com.oplus.pay.action.unbindBank") {
                // 设置reload为true
                settingQuickPayViewModel.getOpenStateValue().value = true
            } else if (intent?.action == "param_finger_status") {
                settingQuickPayViewModel.getOpenStateValue().value = true
            }
        }
    }

    /**
     * With a launcher, the result comes back to the caller's callback; without one, the screen is
     * started plainly and returns no result.
     */
    companion object Launcher {
        fun start(
            context: Activity,
            quickPaySettingParams: QuickPaySettingSubscriptionExtra?,
            sceneType: String?,
            result: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(context, PreBackQuickPaySettingInfoActivity::class.java)
            intent.putExtra(
                "extra_quick_pay_setting_params",
                quickPaySettingParams
            )
            intent.putExtra(
                "extra_quick_pay_setting_scene_type",
                sceneType
            )
            if (result != null) {
                result.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
