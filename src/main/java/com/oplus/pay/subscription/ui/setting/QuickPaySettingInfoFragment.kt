/*
 * Drives the quick pay settings screen from navigation arguments. Without a token it only hands
 * the process token to the view model and hides the root layout. Otherwise it binds views, sets
 * visibility for the scene, registers a local broadcast receiver, wires observers and then calls
 * start, which checks fingerprint support and then the password and fingerprint status to decide
 * which quick pay rows appear. Pay types arrive through FastSettingObserver and feed the default
 * pay text, switch and a choice dialog; all of them meet in the view model's quick pay enabled
 * LiveData. Unbind and fingerprint broadcasts set the loading LiveData, which reruns start.
 */
package com.oplus.pay.subscription.ui.setting

import adapter.PayTypeAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.navOptions
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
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
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import com.oplus.pay.subscription.ui.setting.observer.FastSettingObserver
import com.oplus.pay.subscription.ui.setting.observer.SettingQuickPayObserver
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.oplus.pay.subscription.viewmodel.SettingQuickPayViewModel
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import payment.PayErrorCodes
import java.lang.ref.SoftReference
import java.lang.reflect.Type
import json.GsonHolder as JsonSerializer
import kotlin.LazyThreadSafetyMode
import solvilin.SolviLinManager
import network.NetworkUtils
import app.analytics.PayEventParams

/**
 * Log tag for every tagged PayLogUtil call in this class.
 */
private const val TAG = "QuickPaySettingInfoFragment"

/**
 * 快捷支付界面
 */
class QuickPaySettingInfoFragment : Fragment() {
    /**
     * Pay type code captured just before the choice dialog opens, so updateRemoteStatus receives
     * the code that was selected before the user picked a new one.
     */
    private var selectedPayTypeCode = ""
    /**
     * Set by the list observer to the first entry marked default, or to the first entry when none
     * is. A pick in the dialog replaces it. Its frontName is shown and its payType goes to
     * updateRemoteStatus.
     */
    private var selectedPayType: FastPayType? = null

    /**
     * The choice dialog currently shown; dismiss() closes it and clears this field.
     */
    private var payDialog: AlertDialog? = null

    /**
     * True from a dialog pick of a non-default pay type until the next run of statusSwitchObserver
     * that reaches updateRemoteStatus, which resets it.
     */
    private var payTypeSelected = false
    /**
     * True while a freshly delivered list is being synced into the default pay switch, so
     * statusSwitchObserver skips the remote update that the sync itself triggers.
     * payTypeListObserver clears it.
     */
    private var payTypesLoaded = false
    /**
     * payType of the entry marked default in the last loaded list, or "" when the list has none.
     */
    private var defaultPayTypeCode: String? = ""

    /**
     * Activity-scoped, so it is shared with the host: it provides the scene value read by
     * initToolbar and the extra whose country code is used when opening the quick pay entrance.
     */
    private val activityViewModel: QuickPaySettingViewModel by activityViewModels()
    internal val quickPayViewModel: SettingQuickPayViewModel by viewModels()

    /**
     * Created on first access, which may be the unregister call in onDestroy when setupView
     * returned before registering it.
     */
    private val receiver by lazy(LazyThreadSafetyMode.NONE) { UnBindReceiver(quickPayViewModel) }
    /**
     * Two separate observer instances of the same type. This one opens the quick pay entrance and
     * fingerprint pay; the other checks status, device support and shows the close dialog.
     */
    private val settingQuickPayObserver by lazy(LazyThreadSafetyMode.NONE) {
        SettingQuickPayObserver(SoftReference(activity), quickPayViewModel)
    }
    private val quickPaySettingInfoObserver by lazy(LazyThreadSafetyMode.NONE) {
        SettingQuickPayObserver(SoftReference(activity), quickPayViewModel)
    }

    /**
     * All view references stay null until initViews runs, and stay null for good when setupView
     * stops early for a missing token, so every access goes through a safe call.
     */
    private var quickPaySetText: TextView? = null
    private var rootQuickPay: LinearLayout? = null

    private var constraintAddQuick: ConstraintLayout? = null
    private var addQuickText: TextView? = null
    private var divideAddQuick: View? = null

    private var closeQuickPayLayout: LinearLayout? = null
    private var constraintCloseQuickPay: ConstraintLayout? = null
    internal var quickSwitch: COUISwitch? = null

    private var constraintPassword: ConstraintLayout? = null
    private var dividePassword: View? = null

    private var fingerLayout: ConstraintLayout? = null

    private var rootCo: LinearLayout? = null

    private var defaultPayText: TextView? = null
    private var defaultPaySwitch: COUISwitch? = null

    private var defaultPayTypeLayout: ConstraintLayout? = null
    private var divide: View? = null
    private var selectText: TextView? = null
    private var defaultAndQuickFrame: COUIPercentWidthFrameLayout? = null

    /**
     * Navigation options that reuse an existing top destination instead of stacking another copy.
     */
    internal val fullNavOptions = navOptions {
        launchSingleTop = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_fragment_default_and_quick_pay,
            container,
            false
        )
    }

    /**
     * Both observers are tied to the fragment lifecycle, not the view lifecycle, so they stay
     * registered until the fragment is destroyed. A newly added lifecycle observer is replayed the
     * events up to the current state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lifecycle.addObserver(settingQuickPayObserver)
        lifecycle.addObserver(quickPaySettingInfoObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, extra and sceneType are null, which makes setupView take its no-token
        // path.
        val args = arguments?.let {
            QuickPaySettingInfoFragmentArgs.fromBundle(it)
        }
        val extra = args?.extraQuickPaySettingParams
        val sceneType = args?.extraQuickPaySettingSceneType
        setupView(view, extra, sceneType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same application-context manager used in registerUnBindReceiver,
        // then closes any open pay type dialog.
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).unregisterReceiver(receiver)
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // passwordEnabledData is set to true by the callback of the fingerprint verify-fail
        // dialog. The toast shows on the next resume, and the value is reset to null so later
        // resumes do not repeat it.
        if (quickPayViewModel.getPasswordEnabledData().value == true) {
            ToastUtil.showToast(R.string.opay_paysub_enable_fingerprint_in_setting)
            quickPayViewModel.getPasswordEnabledData().value = null
        }
    }

    private fun setupView(view: View, extra: QuickPaySettingSubscriptionExtra?, sceneType: String?) {
        // The toolbar is set up before the token check, so the back navigation works even when the
        // rest of the screen is hidden.
        initToolbar(view, extra)
        val token = extra?.token
        // A null or empty token stops setup here: no views are bound, no receiver is registered
        // and no observers are wired.
        if (token.isNullOrEmpty()) {
            quickPayViewModel.updateToken(extra?.bizExt?.processToken ?: "")
            view.findViewById<LinearLayout>(R.id.root_layout).visibility = View.GONE
            return
        }
        // Views must be bound before updateSceneLayout changes their visibility. Observers must be
        // wired before start, whose results they consume.
        initViews(view, extra)
        updateSceneLayout(sceneType, extra)
        registerUnBindReceiver()
        setupObservers(extra, sceneType)
        start(extra, sceneType)
    }

    private fun initToolbar(view: View, extra: QuickPaySettingSubscriptionExtra?) {
        // The toolbar is hidden when the activity scene is the pay setting scene or when the extra
        // names any origin in from. Only otherwise does it get a title and a back arrow.
        val sceneValue = activityViewModel.subscriptionId.value
        val isSettingScene = sceneValue == QuickPaySettingScene.PAY_SETTING_SCENE.value
        val from = extra?.from
        if (isSettingScene || from != null) {
            view.findViewById<FrameLayout>(R.id.toolbar_root_layout)?.visibility = View.GONE
            return
        }
        val toolbar = view.findViewById<COUIToolbar>(R.id.opay_libui_toolbar) ?: return
        toolbar.apply {
            title = context.getString(R.string.opay_paysub_quick_pay_setting)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // The back arrow finishes the activity, with taps within 500 ms debounced.
            setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    requireActivity().finish()
                }
            )
        }
    }

    private fun updateSceneLayout(sceneType: String?, extra: QuickPaySettingSubscriptionExtra?) {
        val from = extra?.from

        // The origin check comes first, so a launch from the subscription pay type click wins over
        // any scene type.
        when {
            from == "event_id_subscription_paytype_click" -> {
                quickPaySetText?.visibility = View.GONE
                rootQuickPay?.visibility = View.GONE
                PayLogUtil.logDebugWithTag(TAG, "from subscription page")
            }

            // Subscription scene: the default pay and add quick pay sections are hidden and only
            // the close quick pay row is shown. The view model is notified with the package name
            // and token, with "" for a missing one.
            sceneType == QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value -> {
                rootCo?.visibility = View.GONE
                defaultPayText?.visibility = View.GONE
                rootQuickPay?.visibility = View.GONE
                constraintAddQuick?.visibility = View.GONE
                divideAddQuick?.visibility = View.GONE
                closeQuickPayLayout?.visibility = View.VISIBLE
                constraintCloseQuickPay?.visibility = View.VISIBLE
                quickPayViewModel.notifyRequest(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    extra?.token ?: ""
                )
                PayLogUtil.logDebugWithTag(TAG, "from paytype page")
            }

            // Pay setting scene: the quick pay section is shown, the close row is hidden and the
            // view model's dialogs are dismissed.
            sceneType == QuickPaySettingScene.PAY_SETTING_SCENE.value -> {
                quickPaySetText?.visibility = View.VISIBLE
                rootQuickPay?.visibility = View.VISIBLE
                divideAddQuick?.visibility = View.VISIBLE
                closeQuickPayLayout?.visibility = View.GONE
                quickPayViewModel.dismissDialogs()
                PayLogUtil.logDebugWithTag(TAG, "from setting page")
            }

            else -> {
                PayLogUtil.logDebugWithTag(TAG, "from nothing")
            }
        }
    }

    private fun dismiss() {
        // The field is cleared after dismissing, so the isShowing check in updatePayTypeDialog
        // never sees a stale dialog.
        payDialog?.dismiss()
        payDialog = null
    }

    private fun registerUnBindReceiver() {
        // Both actions reach UnBindReceiver and trigger a reload. refreshRegisterStatus broadcasts
        // the second action itself after fingerprint pay is enabled, so a success reloads the
        // screen.
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val filter = IntentFilter()
        filter.addAction("com.oplus.pay.action.unbindBank")
        filter.addAction("param_finger_status")
        localBroadcastManager.registerReceiver(receiver, filter)
    }

    private fun setupObservers(extra: QuickPaySettingSubscriptionExtra?, sceneType: String?) {
        // Each call only registers a listener or observer. Data flows once FastSettingObserver
        // delivers pay types or start queries the status.
        payTypeListObserver()
        childAccountStatusObserver()
        queryFastPayTypeListObserver(extra, sceneType)
        bindDefaultPaySwitch(extra)
        checkDefaultPayTypeObserver(extra, sceneType)
        statusSwitchObserver(extra, sceneType)
        fingerSwitchObserver(extra, sceneType)
        refreshRegStatusDataObserver(extra)
        reloadObserver(extra, sceneType)
    }

    private fun initViews(view: View, extra: QuickPaySettingSubscriptionExtra?) {
        quickPaySetText = view.findViewById(R.id.quick_pay_set_text)
        rootQuickPay = view.findViewById(R.id.root_quick_pay)
        constraintAddQuick = view.findViewById(R.id.constraint_add_quick)
        addQuickText = view.findViewById(R.id.tv_add_quick)
        divideAddQuick = view.findViewById(R.id.view_divide_add_quick)
        closeQuickPayLayout = view.findViewById(R.id.close_quick_pay)
        constraintCloseQuickPay = view.findViewById(R.id.constraint_close_quick_pay)
        quickSwitch = view.findViewById(R.id.btn_switch_quick)
        constraintPassword = view.findViewById(R.id.constraint_password)
        dividePassword = view.findViewById(R.id.view_divide_password)
        fingerLayout = view.findViewById(R.id.finger)
        rootCo = view.findViewById(R.id.root_co)

        defaultPayText = view.findViewById(R.id.default_pay_text)
        defaultPaySwitch = view.findViewById(R.id.btn_switch)
        defaultPayTypeLayout = view.findViewById(R.id.constraint_default_pay_type)
        divide = view.findViewById(R.id.view_divide)
        selectText = view.findViewById(R.id.tv_select)
        // On large-screen activities the percent-width frame is told it sits in a parent/child
        // hierarchy.
        defaultAndQuickFrame = view.findViewById<COUIPercentWidthFrameLayout>(R.id.opay_paysub_default_and_quick_frame_layout)?.apply {
            setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))
        }

        // The password row starts visible; setQuickPayStatusLayout or hideQuickPayLayouts may hide
        // it once the status is known.
        constraintPassword?.visibility = View.VISIBLE
        // Password row taps are debounced at 1000 ms and close row taps at 2000 ms. Both actions
        // receive the root view, the extra and this fragment.
        constraintPassword?.setOnClickListener(DebouncedClickListener(1000L, OpenPasswordClickAction(view, extra, this)))
        closeQuickPayLayout?.setOnClickListener(DebouncedClickListener(2000L, ClosePasswordClickAction(view, extra, this)))

        // The callback is bound to this fragment's lifecycle, so system back finishes the whole
        // activity only while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )
    }

    private fun isOpenQuickPay(
        extra: QuickPaySettingSubscriptionExtra?,
        sceneType: String?,
    ) {
        // Outcome of the status query. SUCCESS: supportQuickPay "N" hides every quick pay row; a
        // VALID status shows the management entry, the password layout and the fingerprint row;
        // anything else shows the enable entry, hides the fingerprint row and turns the switch
        // off. ERROR closes the status layout and shows a toast for a non-empty message. LOADING
        // changes nothing.
        quickPaySettingInfoObserver.checkPassAndFingerStatus(viewLifecycleOwner, extra).observe(
            viewLifecycleOwner
        ) { passStatus ->
            when (passStatus?.status) {
                Status.SUCCESS -> {
                    quickPayViewModel.handlePassStatus(passStatus)
                    // The page show is reported with the activity's hash code on both success and
                    // error.
                    SolviLinManager.reportPageShow("DefaultAndQuickPayFragment", requireActivity().hashCode())
                    if (passStatus.data?.supportQuickPay == "N") {
                        PayLogUtil.logDebugWithTag(TAG, "supportQuickpay is N, hide quick pay entrance")
                        hideQuickPayLayouts()
                        return@observe
                    }
                    if (passStatus.data?.quickPayStatus == QuickPayStatus.VALID.value) {
                        PayLogUtil.logDebugWithTag(TAG, "quick pay VALID")
                        setQuickPayEntry(R.string.opay_paysub_quick_pay_management, sceneType)
                        setQuickPayStatusLayout(true)
                        setFingerLayout(passStatus, sceneType)
                        return@observe
                    }
                    setQuickPayEntry(R.string.opay_paysub_enable_quick_pay, sceneType)
                    PayLogUtil.logDebugWithTag(TAG, "quick pay not VALID")
                    // updateFingerUnsupportedLayout gives the add row the upper card shape.
                    // setQuickPayStatusLayout(false) then replaces it with the full card, so the
                    // order of these two calls decides the final background.
                    updateFingerUnsupportedLayout(isFingerUnsupported = true)
                    setQuickPayStatusLayout(false)
                    setQuickSwitch(false)
                }
                Status.ERROR -> {
                    SolviLinManager.reportPageShow("DefaultAndQuickPayFragment", requireActivity().hashCode())
                    quickPayViewModel.handlePassStatus(passStatus)
                    PayLogUtil.logWarnWithTag(TAG, "code: ${passStatus.code} msg: ${passStatus.message}")
                    setQuickPayStatusLayout(false)
                    if (!passStatus.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(passStatus.code, passStatus.message, PayErrorCodes.getCodes())
                    }
                }
                else -> {}
            }
        }
    }

    private fun payTypeListObserver() {
        // Registered with the fragment as owner, not the view lifecycle. An empty or null list
        // only clears payTypesLoaded and leaves the shown text as it was.
        quickPayViewModel.getPayTypeListData().observe(this) { list ->
            if (list.isNullOrEmpty()) {
                payTypesLoaded = false
                return@observe
            }
            // Example: for [A(N), B(Y), C(Y)], B is selected, and after a fresh load
            // defaultPayTypeCode is B's payType and the switch is turned on. For [A(N)], A is
            // selected, the code becomes "" and the switch is turned off.
            val defaultPayTypeList = list.filter { it.defaultPayType == BizResultType.Y.value }
            val hasDefault = defaultPayTypeList.isNotEmpty()
            selectedPayType = if (hasDefault) defaultPayTypeList[0] else list[0]
            if (payTypesLoaded) {
                defaultPayTypeCode = if (hasDefault) defaultPayTypeList[0].payType else ""
                setDefaultPaySwitch(hasDefault)
                // Cleared only after setDefaultPaySwitch, whose checked-change listener may update
                // the enabled LiveData. statusSwitchObserver still sees the flag set during that
                // update and skips the remote call.
                payTypesLoaded = false
            }
            setDefaultPayText(selectedPayType?.frontName)
        }
    }

    private fun queryFastPayTypeListObserver(
        extra: QuickPaySettingSubscriptionExtra?,
        sceneType: String?,
    ) {
        // FastSettingObserver receives bizExt and the scene type ("" when absent). Its callback
        // stores the child account status in fingerprintEnabledData, which
        // childAccountStatusObserver reacts to, and then publishes the pay type list.
        lifecycle.addObserver(
            FastSettingObserver(extra?.bizExt, sceneType ?: "") { childAccountStatus, payTypeList ->
                quickPayViewModel.getFingerprintEnabledData().value = childAccountStatus
                // round-trips the list through JSON to get a fresh copy
                val payTypesJson = JsonSerializer.toJson(payTypeList)
                // Set before the list is published, so payTypeListObserver treats this delivery as
                // a fresh load and syncs the default pay switch.
                payTypesLoaded = true
                val fastPayTypeListType: Type = object : TypeToken<List<FastPayType>>() {}.type
                val realPayTypes: List<FastPayType>? = try {
                    JsonSerializer.gson().fromJson(payTypesJson, fastPayTypeListType)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
                // A parse failure publishes an empty list, which makes the list observer clear
                // payTypesLoaded without touching the switch.
                quickPayViewModel.getPayTypeListData().value = realPayTypes ?: arrayListOf()
            }
        )
    }

    /**
     * Unsupported: the fingerprint row and its divider are hidden. The add row gets the upper card
     * shape; the password row gets the lower shape when the add row is visible above it, or the
     * full card when it stands alone. Supported: only the fingerprint row is shown and the
     * backgrounds are left untouched.
     */
    internal fun updateFingerUnsupportedLayout(isFingerUnsupported: Boolean) {
        if (isFingerUnsupported) {
            PayLogUtil.logWarnWithTag(TAG, "unsupport finger, hide finger layout but show pwd")
            dividePassword?.visibility = View.GONE
            fingerLayout?.visibility = View.GONE
            constraintAddQuick?.background = context?.let {
                ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_up)
            }
            if (constraintAddQuick?.visibility == View.VISIBLE) {
                constraintPassword?.background = context?.let {
                    ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_down)
                }
            } else {
                constraintPassword?.background = context?.let {
                    ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_full)
                }
            }
        } else {
            fingerLayout?.visibility = View.VISIBLE
        }
    }

    private fun refreshRegStatusDataObserver(
        extra: QuickPaySettingSubscriptionExtra?,
    ) {
        // Owned by the fragment, so fingerprint registration results are handled until the
        // fragment is destroyed; a null value is ignored.
        quickPayViewModel.getFingerResultData().observe(this) { resource ->
            resource?.let { refreshRegisterStatus(it, extra) }
        }
    }

    private fun refreshRegisterStatus(
        resource: Resource<FingerResultResponse>,
        extra: QuickPaySettingSubscriptionExtra?,
    ) {
        when (resource?.status) {
            // Broadcasting param_finger_status makes UnBindReceiver set the loading flag, so
            // reloadObserver reruns start after the switch is turned on.
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(TAG, "enable fingerprint pay success")
                val localBroadcastManager = LocalBroadcastManager.getInstance(requireContext().applicationContext)
                val intent = Intent()
                intent.action = "param_finger_status"
                localBroadcastManager.sendBroadcast(intent)
                setQuickSwitch(true)
                ToastUtil.showToast(AppContext.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc))
            }
            Status.ERROR -> {
                PayLogUtil.logWarnWithTag(TAG, "code: ${resource.code} msg: ${resource.message}")
                // A code accepted by isCode509 is handled like success for the switch and toast,
                // but sends no broadcast, so no reload follows.
                if (SafeCodeChecker.isCode509(resource.code ?: "")) {
                    setQuickSwitch(true)
                    ToastUtil.showToast(AppContext.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc))
                    return
                }
                setQuickSwitch(false)
                // The switch is already off here. When checkSafeTip handles the code, nothing else
                // runs. Its fifth argument is "1" when a token is present and "0" otherwise.
                if (quickPayViewModel.checkSafeTip(
                        requireActivity(),
                        resource.code,
                        resource.message,
                        null,
                        if (extra?.token.isNullOrEmpty()) "0" else "1",
                        false
                    )
                ) {
                    return
                }

                if (SafeCodeChecker.isQuickPayErrorCode(resource.code ?: "")) {
                    PayLogUtil.logWarnWithTag(TAG, "startBindFingerResultObserver#removeObservers")
                    return
                }
                // For code "512" the fail dialog's callback sets passwordEnabledData, which
                // onResume turns into a toast. finishSetting runs right away, without waiting for
                // the dialog.
                if (resource.code == "512") {
                    DialogView.showFingerprintVerifyFail(requireActivity()) {
                        quickPayViewModel.getPasswordEnabledData().value = true
                    }
                    quickPayViewModel.finishSetting()
                    return
                }
                if (!resource.message.isNullOrEmpty()) {
                    ErrorMessageHelper.showErrorToast(resource.code, resource.message, PayErrorCodes.getCodes())
                }
            }
            Status.LOADING -> {
                PayLogUtil.logDebugWithTag(TAG, "LOADING:" + resource.code)
                // While loading, the switch is turned off only when the view model reports quick
                // pay as open for that code.
                if (quickPayViewModel.isQuickPayOpenFor(resource.code)) {
                    setQuickSwitch(false)
                }
            }
            else -> {}
        }
    }

    private fun childAccountStatusObserver() {
        // Only true hides the quick pay rows; false or null leaves them as they are. The value
        // comes from FastSettingObserver's child account status.
        quickPayViewModel.getFingerprintEnabledData().observe(viewLifecycleOwner) { childAccountStatus ->
            PayLogUtil.logDebugWithTag(TAG, "childAccountStatus:$childAccountStatus")
            if (childAccountStatus == true) {
                hideQuickPayLayouts()
            }
        }
    }

    private fun reloadObserver(
        extra: QuickPaySettingSubscriptionExtra?,
        sceneType: String?,
    ) {
        // The flag is reset before start runs, so a later observer registration is not replayed a
        // true value and the null dispatch that follows is ignored by the check.
        quickPayViewModel.getLoadingData().observe(this) {
            if (it == true) {
                quickPayViewModel.getLoadingData().value = null
                PayLogUtil.logDebugWithTag(TAG, "reload")
                start(extra, sceneType)
            }
        }
    }

    /**
     * The subscription scene never shows the add row. In other scenes a true child account status
     * hides both the add row and its section; otherwise both are shown with the given label.
     */
    private fun setQuickPayEntry(stringId: Int, sceneType: String?) {
        if (sceneType == QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value) {
            constraintAddQuick?.visibility = View.GONE
            return
        }
        if (quickPayViewModel.getFingerprintEnabledData().value == true) {
            PayLogUtil.logDebugWithTag(TAG, "childAccountStatus: true, hide quick pay")
            constraintAddQuick?.visibility = View.GONE
            rootQuickPay?.visibility = View.GONE
        } else {
            rootQuickPay?.visibility = View.VISIBLE
            constraintAddQuick?.visibility = View.VISIBLE
            addQuickText?.text = activity?.getString(stringId)
        }
    }

    /**
     * The quick switch is driven by a click listener, so setting isChecked here does not start the
     * open or close flow in fingerSwitchObserver.
     */
    internal fun setQuickSwitch(open: Boolean) {
        quickSwitch?.isChecked = open
    }

    /**
     * Unlike the quick switch, this switch has a checked-change listener, so a change made here
     * runs bindDefaultPaySwitch's listener and can update the enabled LiveData.
     */
    private fun setDefaultPaySwitch(open: Boolean) {
        defaultPaySwitch?.isChecked = open
    }

    /**
     * The parameter shadows the TextView field, hence this.selectText. A null name shows as empty
     * text.
     */
    private fun setDefaultPayText(selectText: String?) {
        this.selectText?.text = selectText ?: ""
    }

    /**
     * Open: the quick pay section, password row and its divider are shown. The password row takes
     * the middle card shape when the add row is visible and the upper shape otherwise. Closed: the
     * password and fingerprint rows and the dividers are hidden and the add row becomes a full
     * card. Each call replaces the add row's click listener.
     */
    private fun setQuickPayStatusLayout(open: Boolean) {
        if (open) {
            PayLogUtil.logWarnWithTag(TAG, "quick pay status open, show pwd layout")
            rootQuickPay?.visibility = View.VISIBLE
            constraintPassword?.visibility = View.VISIBLE
            dividePassword?.visibility = View.VISIBLE
            constraintAddQuick?.background = context?.let {
                ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_up)
            }
            if (constraintAddQuick?.visibility == View.VISIBLE) {
                constraintPassword?.background = context?.let {
                    ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg)
                }
            } else {
                constraintPassword?.background = context?.let {
                    ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_up)
                }
            }
            constraintAddQuick?.setOnClickListener(
                DebouncedClickListener(1500L) {
                    this@QuickPaySettingInfoFragment.activity?.let {
                        settingQuickPayObserver.openQuickPayEntrance(it, activityViewModel.extra.value?.bizExt?.countryCode)
                    }
                }
            )
        } else {
            PayLogUtil.logWarnWithTag(TAG, "quick pay status not open, not show pwd and finger layout")
            divideAddQuick?.visibility = View.GONE
            constraintPassword?.visibility = View.GONE
            dividePassword?.visibility = View.GONE
            fingerLayout?.visibility = View.GONE
            constraintAddQuick?.background = context?.let {
                ContextCompat.getDrawable(it, R.drawable.opay_ft_pay_subscription_shape_card_press_bg_full)
            }
            constraintAddQuick?.setOnClickListener(
                DebouncedClickListener(1500L) {
                    this@QuickPaySettingInfoFragment.activity?.let {
                        // In the closed state the view model's settings are cleared before the
                        // entrance opens; in the open state they are kept.
                        quickPayViewModel.clearSettings()
                        settingQuickPayObserver.openQuickPayEntrance(it, activityViewModel.extra.value?.bizExt?.countryCode)
                    }
                }
            )
        }
    }

    private fun setFingerLayout(
        passStatus: Resource<PassAndFingerStatusResponse>,
        sceneType: String?,
    ) {
        // The fingerprint row shows when the device and the account support it; the switch follows
        // the fingerprint status.
        quickPaySettingInfoObserver.isSupportFingerDevice().observe(viewLifecycleOwner, FingerLayoutAction(passStatus, this, sceneType))
    }

    /**
     * A nested rather than inner class, so it holds only the view model and no reference to the
     * fragment. Both actions set the loading flag that reloadObserver turns into a rerun of start.
     */
    class UnBindReceiver(private val settingQuickPayViewModel: SettingQuickPayViewModel) :
        BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.oplus.pay.action.unbindBank") {
                settingQuickPayViewModel.getLoadingData().value = true
                return
            }
            if (intent?.action == "param_finger_status") {
                settingQuickPayViewModel.getLoadingData().value = true
            }
        }
    }

    /**
     * The default pay type row and its divider always change visibility together.
     */
    private fun setDefaultPayTypeVisible(visible: Boolean) {
        defaultPayTypeLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        divide?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides every quick pay row and divider but leaves the default pay section alone. It is used
     * for supportQuickPay "N", a true child account status, and a quick pay state the view model
     * reports as open at start.
     */
    private fun hideQuickPayLayouts() {
        quickPaySetText?.visibility = View.GONE
        rootQuickPay?.visibility = View.GONE
        constraintAddQuick?.visibility = View.GONE
        divideAddQuick?.visibility = View.GONE
        divideAddQuick?.visibility = View.GONE
        constraintPassword?.visibility = View.GONE
        dividePassword?.visibility = View.GONE
        fingerLayout?.visibility = View.GONE
    }

    private fun bindDefaultPaySwitch(extra: QuickPaySettingSubscriptionExtra?) {
        // Offline, the switch is reset to the value held in the enabled LiveData and nothing else
        // runs. Online, the tap is traced as "open" or "close" first.
        defaultPaySwitch?.setOnCheckedChangeListener { _, isChecked ->
            if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
                setDefaultPaySwitch(quickPayViewModel.getQuickPayEnabledData().value == true)
                ToastUtil.showToast(R.string.net_not_available)
                return@setOnCheckedChangeListener
            }
            val statusValue = if (isChecked) "open" else "close"
            AutoTrace.get().upload(
                PayEventParams.defaultPayClick(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    extra?.token ?: "",
                    statusValue
                )
            )
            // LiveData dispatches even an unchanged value, so this guard keeps
            // statusSwitchObserver from firing a remote update when the switch is only being
            // synced to the stored state.
            if (quickPayViewModel.getQuickPayEnabledData().value != isChecked) {
                quickPayViewModel.getQuickPayEnabledData().value = isChecked
            }
        }
    }

    private fun checkDefaultPayTypeObserver(extra: QuickPaySettingSubscriptionExtra?, sceneType: String?) {
        defaultPayTypeLayout?.setOnClickListener(
            DebouncedClickListener(1500L) {
                if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
                    ToastUtil.showToast(R.string.net_not_available)
                    return@DebouncedClickListener
                }
                // The dialog opens only while quick pay is enabled. The current pay type code is
                // captured first so the later remote update can compare it with the new pick.
                if (quickPayViewModel.getQuickPayEnabledData().value == true) {
                    selectedPayTypeCode = selectedPayType?.payType ?: ""
                    updatePayTypeDialog(quickPayViewModel.getPayTypeListData().value)
                    quickPayViewModel.uploadSettingTrace(extra, sceneType ?: "", selectedPayType)
                }
            }
        )
    }

    private fun statusSwitchObserver(
        extra: QuickPaySettingSubscriptionExtra?,
        sceneType: String?,
    ) {
        // Every value shows or hides the default pay type row. Outside a fresh list load it sends
        // the current selection, the code captured before the dialog, the server default code and
        // the pick flag to the remote update, then clears the flag. Example: default B loaded,
        // user picks C: sends C, B, B, true.
        quickPayViewModel.getQuickPayEnabledData().observe(viewLifecycleOwner) {
            setDefaultPayTypeVisible(it)
            if (!payTypesLoaded) {
                quickPayViewModel.updateRemoteStatus(
                    viewLifecycleOwner,
                    extra?.bizExt,
                    selectedPayType?.payType ?: "",
                    it,
                    sceneType,
                    payTypeSelected,
                    selectedPayTypeCode,
                    defaultPayTypeCode ?: ""
                )
                quickPayViewModel.updateDefaultPayType(it, selectedPayType)
                payTypeSelected = false
            }
        }
    }

    private fun updatePayTypeDialog(payTypeList: List<FastPayType>?) {
        // Any dialog already showing is closed first, so at most one choice dialog is open.
        if (payDialog?.isShowing == true) {
            dismiss()
        }
        payDialog = createSwitchPayTypeDialog(payTypeList)
        payDialog?.show()
    }

    /**
     * The dialog is built and shown by the builder's show(). When no entry is marked default, or
     * the list is null or empty, index 0 is checked.
     */
    private fun createSwitchPayTypeDialog(payTypeList: List<FastPayType>?): AlertDialog {
        val adapter = PayTypeAdapter(requireContext())
        adapter.setData(payTypeList)
        // the last pay type marked as default is checked
        var checkedIndex = 0
        payTypeList?.forEachIndexed { index, fastPayType ->
            if (fastPayType.defaultPayType == BizResultType.Y.value) {
                checkedIndex = index
            }
        }
        val switchPayTypeDialogBuilder = COUIAlertDialogBuilder(
            requireContext(),
            UiHelper.getWarningDialogStyle(requireContext(), false)
        )
        switchPayTypeDialogBuilder.setTitle(R.string.setting_fast_pay_type_title)
        switchPayTypeDialogBuilder.setMessage(R.string.setting_fast_pay_type_dialog_desc)
        switchPayTypeDialogBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
            dismiss()
        }
        // Picking the entry that is already default just closes the dialog. Any other pick records
        // the selection and sets quick pay enabled, which drives statusSwitchObserver to push it.
        switchPayTypeDialogBuilder.setSingleChoiceItems(adapter, checkedIndex) { _, which ->
            val fastPayType = payTypeList?.get(which)
            if (fastPayType?.defaultPayType != BizResultType.Y.value) {
                payTypeSelected = true
                selectedPayType = fastPayType
                quickPayViewModel.getQuickPayEnabledData().value = true
            }
            dismiss()
        }
        return switchPayTypeDialogBuilder.show()
    }

    private fun fingerSwitchObserver(extra: QuickPaySettingSubscriptionExtra?, sceneType: String?) {
        quickSwitch?.setOnClickListener(
            DebouncedClickListener(1000L) {
                // A switch toggles itself before its click listener runs, so isChecked is already
                // the new state. Offline, that toggle is undone and a toast is shown.
                if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
                    setQuickSwitch(quickSwitch?.isChecked != true)
                    ToastUtil.showToast(R.string.net_not_available)
                    return@DebouncedClickListener
                }
                val isChecked = quickSwitch?.isChecked
                // The click is traced before the null check, so a missing switch state is still
                // reported, as "close".
                quickPayViewModel.uploadButtonClick(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    extra?.token ?: "",
                    "payment_finger",
                    if (isChecked == true) "open" else "close"
                )
                if (isChecked == null) return@DebouncedClickListener

                if (isChecked) {
                    // Opening needs bizExt. Cancel turns the switch off; the register result goes to the view
                    // model, the open result sets the switch.
                    extra?.bizExt?.let { bizExt ->
                        settingQuickPayObserver.openFingerPay(
                            viewLifecycleOwner,
                            requireActivity(),
                            extra.token,
                            bizExt.countryCode,
                            QuickPaySubscriptionExtra(bizExt, extra.token, extra.kbPartnerCode),
                            JsonSerializer.toJsonString(
                                SafeParam(
                                    guid = DeviceInfoHelper.getDeviceId(),
                                    ouid = DeviceInfoHelper.getDeviceModel()
                                )
                            ),
                            bizExt.processToken,
                            FingerSwitchOffAction(this@QuickPaySettingInfoFragment),
                            FingerResultAction(this@QuickPaySettingInfoFragment),
                            FingerSwitchStateAction(this@QuickPaySettingInfoFragment)
                        )
                    }
                } else {
                    // Turning the switch off goes through a confirmation dialog. Its callback
                    // sets the switch on while the fingerprint stays registered.
                    quickPaySettingInfoObserver.showCloseFingerPayDialog(viewLifecycleOwner, extra, sceneType, FingerSwitchChangeAction(this@QuickPaySettingInfoFragment))
                }
            }
        )
    }

    private fun start(extra: QuickPaySettingSubscriptionExtra?, sceneType: String?) {
        // A launch from the subscription pay type click skips the status queries, since
        // updateSceneLayout has already hidden the quick pay section.
        if (extra?.from.equals("event_id_subscription_paytype_click")) return
        if (quickPayViewModel.isQuickPayOpen()) {
            hideQuickPayLayouts()
            return
        }
        // Runs on setup and on every reload. An unsupported or unknown result hides the
        // fingerprint row, and the password and fingerprint status is queried either way.
        quickPaySettingInfoObserver.isSupportFingerDevice().observe(viewLifecycleOwner) { resource ->
            if (resource.data != true) {
                PayLogUtil.logDebugWithTag(TAG, "device unsupport finger")
                updateFingerUnsupportedLayout(isFingerUnsupported = true)
            }
            isOpenQuickPay(extra, sceneType)
        }
    }
}
