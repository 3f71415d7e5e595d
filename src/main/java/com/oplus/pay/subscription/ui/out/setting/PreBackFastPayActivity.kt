/*
 * Shows the quick-pay setting for a subscription: a switch turns quick pay on or off, and while it
 * is on a row opens a single-choice dialog of pay types. The launch extras supply a token, a title
 * and a BizExt. Without a token the content is hidden and only the view model's token is updated.
 * Otherwise a lifecycle FastSettingObserver loads the pay types into the view model's list
 * LiveData, whose observer picks the shown type and the starting switch state. The quick-pay
 * LiveData is the hub: the switch and the dialog both write it, and its observer shows or hides
 * the default-pay row and, outside the initial load, pushes the remote status.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.FastPayType
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.ui.setting.QuickPaySettingScene
import com.oplus.pay.subscription.ui.setting.observer.FastSettingObserver
import com.oplus.pay.subscription.viewmodel.SettingQuickPayViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.widget.DebouncedClickListener
import app.analytics.PayEventParams
import network.NetworkUtils
import json.GsonHolder
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import adapter.PayTypeAdapter

class PreBackFastPayActivity : BaseActivity() {

    /**
     * Currently shown pay-type dialog, kept so it can be dismissed before a new one is built and
     * again in onDestroy.
     */
    private var payTypeDialog: AlertDialog? = null

    private var switchView: COUISwitch? = null
    private var defaultPayContainer: ConstraintLayout? = null
    private var defaultPayDivider: View? = null
    private var payTypeText: TextView? = null
    private var defaultAndQuickFrame: COUIPercentWidthFrameLayout? = null

    /**
     * Read from the launch extra; when it is absent, subscriptionExtra stays null and init hides
     * the content.
     */
    private var bizExt: BizExt? = null
    private var subscriptionExtra: QuickPaySettingSubscriptionExtra? = null
    private var scene: String? = null
    /**
     * Empty rather than null when the launch extra is missing.
     */
    private var fastPayToken: String = ""

    /** 默认支付方式类型. */
    private var defaultPayType: String = ""

    /** 初始默认支付方式类型. */
    private var payTypeId: String? = ""

    /**
     * Pay type shown in the row: the one marked default, else the first in the list, or the item
     * last picked in the dialog.
     */
    private var selectedPayType: FastPayType? = null

    /** 默认支付方式变更标识. */
    private var payTypeChanged: Boolean = false

    /** 初始化标识. */
    private var initialized: Boolean = false

    /**
     * Created on first access and scoped to this activity through ViewModelProvider.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this).get(SettingQuickPayViewModel::class.java) }
    private val viewModel: SettingQuickPayViewModel
        get() = viewModelLazy.value

    companion object {
        /**
         * Packs the token, title and BizExt as extras for onCreate and setupToolbar to read back.
         */
        fun start(
            context: Context,
            authToken: String?,
            bizExt: BizExt?,
            title: String?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val extras = Bundle().apply {
                putString("extra_fast_pay_token", authToken)
                putString("extra_fast_pay_title", title)
                putSerializable("extra_biz_ext", bizExt)
            }
            val intent = Intent(context, PreBackFastPayActivity::class.java).also {
                // Starting an activity from a non-Activity context requires a new task.
                if (context !is Activity) {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                it.putExtras(extras)
            }
            // With a null launcher nothing is started.
            launcher?.launch(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_fragment_default_and_quick_pay_setting_activity)

        fastPayToken = intent.getStringExtra("extra_fast_pay_token").orEmpty()
        bizExt = intent.getSerializableExtra("extra_biz_ext") as? BizExt
        bizExt?.also {
            // Built only when a BizExt arrived, so a missing BizExt leaves subscriptionExtra null.
            subscriptionExtra = QuickPaySettingSubscriptionExtra(
                it, fastPayToken, it.partnerCode,
                "event_id_subscription_paytype_click"
            )
        }
        scene = QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value
        setupToolbar()
        init()
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so the close-slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.coui_close_slide_enter, R.anim.coui_close_slide_exit)
    }

    private fun setupToolbar() {
        val toolbar: COUIToolbar = findViewById(R.id.toolbar) ?: return
        val title = intent.getStringExtra("extra_fast_pay_title")
            ?: getString(R.string.opay_paysub_paysetting)
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Navigation taps go through DebouncedClickListener with a 500 ms interval before
        // finishing.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }

    private fun setupLibToolbar() {
        val toolbar: COUIToolbar = findViewById(R.id.opay_libui_toolbar) ?: return
        val title = intent.getStringExtra("extra_fast_pay_title")
            ?: getString(R.string.opay_paysub_paysetting)
        toolbar.title = title
        toolbar.setIsTitleCenterStyle(false)
        toolbar.menu.clear()
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.coui_back_arrow)
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }

    private fun init() {
        setupLibToolbar()
        // A null subscriptionExtra also counts as empty here, so a missing BizExt takes this
        // branch too.
        if (subscriptionExtra?.token.isNullOrEmpty()) {
            viewModel.updateToken(subscriptionExtra?.bizExt?.processToken.orEmpty())
            // Returning here skips bindViews and setupObservers, so no switch, row or loading is
            // wired up.
            findViewById<LinearLayout>(R.id.root_layout).isVisible = false
            return
        }
        bindViews()
        setupObservers()
    }

    private fun bindViews() {
        findViewById<LinearLayout>(R.id.root_co)
        findViewById<TextView>(R.id.default_pay_text)
        switchView = findViewById(R.id.btn_switch)
        defaultPayContainer = findViewById(R.id.constraint_default_pay_type)
        defaultPayDivider = findViewById(R.id.view_divide)
        payTypeText = findViewById(R.id.tv_select)
        defaultAndQuickFrame = findViewById(R.id.opay_paysub_default_and_quick_frame_layout)
        // The frame layout is told whether this is a large-screen activity.
        defaultAndQuickFrame?.setIsParentChildHierarchy(
            UiHelper.isLargeScreenActivity(this)
        )
    }

    private fun setupObservers() {
        // The list observer is registered before the query starts, so the loaded list is always
        // handled by it.
        observePayTypeList()
        queryFastPayTypes()
        setupSwitchListener()
        setupDefaultPayClick()
        observeSwitchStatus()
    }

    private fun observePayTypeList() {
        viewModel.getPayTypeListData().observe(this) { payTypeList ->
            if (payTypeList.isNullOrEmpty()) {
                initialized = false
                return@observe
            }
            // Items whose defaultPayType equals BizResultType.Y are the current defaults.
            val defaultList = payTypeList.filter {
                it.defaultPayType == BizResultType.Y.value
            }
            selectedPayType =
                if (defaultList.isEmpty()) payTypeList[0] else defaultList[0]

            // Only the first list after a query sets the starting state. For [A(N), B(Y)], B is
            // selected, payTypeId becomes B and the switch turns on. For [A(N), C(N)], A is
            // selected, payTypeId becomes "" and the switch stays off.
            if (initialized) {
                payTypeId = if (defaultList.isEmpty()) {
                    ""
                } else {
                    defaultList[0].payType
                }
                setSwitchCheckedState(defaultList.isNotEmpty())
                // Cleared only after the switch is set, so a quick-pay change triggered
                // synchronously by that still sees initialized as true and is not pushed remotely.
                initialized = false
            }
            setPayTypeText(selectedPayType?.frontName)
        }
    }

    private fun queryFastPayTypes() {
        lifecycle.addObserver(
            FastSettingObserver(subscriptionExtra?.bizExt, scene.orEmpty())
            { enable, data ->
                viewModel.getFingerprintEnabledData().value = enable
                // The callback data is converted to JSON and back to get a typed
                // List<FastPayType>.
                val gson = GsonHolder
                val payTypeList = gson.toJson(data)
                // Set before the list is posted so the list observer treats it as the initial
                // load.
                initialized = true
                viewModel.getPayTypeListData().value = try {
                    val type = object : TypeToken<List<FastPayType>>() {}.type
                    gson.gson.fromJson(payTypeList, type)
                } catch (e: Exception) {
                    PayLogUtil.d(e.message)
                    // A parse failure, or a null result, becomes an empty list.
                    null
                } ?: ArrayList()
            })
    }

    private fun setupSwitchListener() {
        switchView?.setOnCheckedChangeListener { _, isChecked ->
            if (!NetworkUtils.isNetworkConnected(AppContext.appContextHolder.getAppContext())) {
                // When offline, the switch is put back to the current quick-pay value and nothing
                // is traced or stored.
                setSwitchCheckedState(viewModel.getQuickPayEnabledData().value == true)
                ToastUtil.showToast(R.string.net_not_available)
                return@setOnCheckedChangeListener
            }
            val status = if (isChecked) "open" else "close"
            AutoTrace.get().upload(
                PayEventParams.defaultPayClick(
                    subscriptionExtra?.bizExt?.pkgNameByBusiness.orEmpty(),
                    subscriptionExtra?.token.orEmpty(), status
                )
            )
            // Writing only on a real change avoids an extra observer run and a redundant remote
            // update.
            if (viewModel.getQuickPayEnabledData().value != isChecked) {
                viewModel.getQuickPayEnabledData().value = isChecked
            }
        }
    }

    private fun setupDefaultPayClick() {
        defaultPayContainer?.setOnClickListener(
            DebouncedClickListener(1500) {
                if (!NetworkUtils.isNetworkConnected(
                        AppContext.appContextHolder.getAppContext()
                    )
                ) {
                    ToastUtil.showToast(R.string.net_not_available)
                    return@DebouncedClickListener
                }
                // The selector opens only while quick pay is on, which is also when the row is
                // visible.
                if (viewModel.getQuickPayEnabledData().value == true) {
                    // Remembers the type before any change; observeSwitchStatus passes it to
                    // updateRemoteStatus.
                    defaultPayType = selectedPayType?.payType ?: ""
                    showPayTypeSelector(viewModel.getPayTypeListData().value)
                    viewModel.uploadSettingTrace(
                        subscriptionExtra,
                        scene ?: "",
                        selectedPayType
                    )
                }
            })
    }

    private fun showPayTypeSelector(payTypeList: List<FastPayType>?) {
        // Ensures only one dialog is shown and tracked at a time.
        if (payTypeDialog != null && payTypeDialog!!.isShowing) {
            dismissPayTypeDialog()
        }
        payTypeDialog = buildPayTypeDialog(payTypeList)
        payTypeDialog?.show()
    }

    private fun buildPayTypeDialog(payTypeList: List<FastPayType>?): AlertDialog {
        val arrayAdapter = PayTypeAdapter(this)
        arrayAdapter.setData(payTypeList)
        val listener = DialogInterface.OnClickListener { _, which ->
            val selectedPayType = payTypeList?.get(which)
            payTypeChanged = true
            // Picking the current default changes nothing but the flag; any other pick becomes the
            // selection.
            if (selectedPayType?.defaultPayType != BizResultType.Y.value) {
                this.selectedPayType = selectedPayType
                // Writing true notifies observers even when the value is already true, so the
                // switch observer sends the new type with payTypeChanged set.
                viewModel.getQuickPayEnabledData().value = true
            }
            dismissPayTypeDialog()
        }
        // Marks the last default item in the list, or the first item when none is the default.
        var checkedItem = 0
        payTypeList?.forEachIndexed { index, payType ->
            if (payType.defaultPayType == BizResultType.Y.value) {
                checkedItem = index
            }
        }
        val dialog = AlertDialogBuilder(
            this,
            UiHelper.getWarningDialogStyle(this, false)
        ).apply {
            setTitle(R.string.setting_fast_pay_type_title)
            setMessage(R.string.setting_fast_pay_type_dialog_desc)
            setNegativeButton(getString(R.string.cancel)) { _, _ -> dismissPayTypeDialog() }
            setSingleChoiceItems(arrayAdapter, checkedItem, listener)
        }.show()

        return dialog
    }

    private fun observeSwitchStatus() {
        viewModel.getQuickPayEnabledData().observe(this) { isEnable ->
            applyDefaultPayArea(isEnable)
            // Skipped during the initial load so the state read from the server is not sent back.
            if (!initialized) {
                viewModel.updateRemoteStatus(
                    this,
                    subscriptionExtra?.bizExt,
                    selectedPayType?.payType.orEmpty(),
                    isEnable,
                    scene,
                    payTypeChanged,
                    defaultPayType,
                    payTypeId.orEmpty()
                )
                viewModel.updateDefaultPayType(isEnable, selectedPayType)
                // Reset so a later switch toggle is not reported as a pay-type change.
                payTypeChanged = false
            }

        }
    }

    private fun applyDefaultPayArea(isEnable: Boolean) {
        defaultPayContainer?.isVisible = isEnable
        defaultPayDivider?.isVisible = isEnable
    }

    private fun dismissPayTypeDialog() {
        payTypeDialog?.dismiss()
        payTypeDialog = null
    }

    private fun setSwitchCheckedState(isChecked: Boolean) {
        switchView?.isChecked = isChecked
    }

    private fun setPayTypeText(text: String?) {
        payTypeText?.text = text.orEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so the dialog does not outlive the activity window.
        dismissPayTypeDialog()
    }
}
