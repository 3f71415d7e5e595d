/*
 * Shows the user's bound quick-pay payment methods and sends the user on to a bind-detail screen
 * or a recommendation screen. onCreate finds the views, copies the launch extras into
 * activity-scoped view models, and then builds two lifecycle observers that load the list and
 * drive the payment process. When a payment in the list view model is selected, the bind-detail
 * screen opens with that payment's limit level. A result from that screen reloads the list and
 * passes RESULT_OK upward, while an OK from the recommended-setting flow replaces this screen with
 * the recommendation screen.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackPayTypeListObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackQuickPayProcessObserver
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.OutSubscriptionViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackQuickPayBaseViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference

class PreBackQuickPayPayTypeListActivity : BaseActivity() {

    private var scrollView: NestedScrollView? = null

    // 环境识别View
    private var secureTipView: View? = null
    private var linearLayout: COUIPercentWidthLinearLayout? = null
    private var quickPayDescView: TextView? = null

    // 进入组件的参数值
    private var quickPayExtra: QuickPaySubscriptionExtra? = null
    /**
     * Only read back when this screen hands over to the recommendation screen.
     */
    private var menuExtra: MenuExtra? = null

    /**
     * Set from the launch intent, where launch stores "" for a null scene, and copied into the
     * share view model's subscriptionId.
     */
    private var sceneType: String? = null

    /**
     * Stays null until initObservers runs, so anything that calls it earlier does nothing.
     */
    private var processObserver: PreBackQuickPayProcessObserver? = null
    private var payTypeListObserver: PreBackPayTypeListObserver? = null

    /**
     * All four view models come from ViewModelProvider(this), so they are scoped to this activity
     * and keep their values across configuration changes.
     */
    private val payTypeListViewModel: PreBackQuickPayBaseViewModel by lazy {
        ViewModelProvider(this)[PreBackQuickPayBaseViewModel::class.java]
    }
    private val quickPayShareViewModel: OutPayViewModel by lazy {
        ViewModelProvider(this)[OutPayViewModel::class.java]
    }
    private val quickPayViewModel: QuickPayViewModel by lazy {
        ViewModelProvider(this)[QuickPayViewModel::class.java]
    }
    private val subscriptionViewModel: OutSubscriptionViewModel by lazy {
        ViewModelProvider(this)[OutSubscriptionViewModel::class.java]
    }

    /**
     * Registered in a property initializer so registration happens before the activity starts.
     * Each callback passes this activity to a companion function.
     */
    private val recommendResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onRecommendResult(
                this,
                result
            )
        }
    private val payTypeResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPayTypeResult(
                this,
                result
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_paytypelistactivity)

        // After recreation the retained view model may still hold loading = true from before, so
        // the flag is cleared.
        if (savedInstanceState != null) {
            PayLogUtil.i(
                "PreBackQuickPayPayTypeListActivity",
                "restore savedInstanceState"
            )
            payTypeListViewModel.loading.value = false
        }

        initViews()
        // Runs before initObservers, so the share view models already hold the extras when the
        // observers are built.
        readIntentExtras()
        // Must run before showSecureTip, which asks processObserver and shows nothing while that
        // field is null.
        initObservers()
        // 环境识别提示
        showSecureTip()

        PayLogUtil.logErrorWithTag("PreBackQuickPayPayTypeListActivity", "onPostCreate")
        // Outside the China flavor, a home refresh broadcast goes out on every creation, including
        // recreations.
        if (!BizHelper.isFlavorChina()) {
            RefreshHomeDataInfoObserver.sendRefreshBroadcast(this@PreBackQuickPayPayTypeListActivity)
        }
    }

    private fun initViews() {
        val toolbar = findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        val tvQuickPay = findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        quickPayDescView = findViewById(R.id.opay_paysub_my_quick_pay_desc)
        val tvMoreQuickPay = findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
        val signedRvPayment = findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        val supportRvPayment = findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        val noSignedView = findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val errorView = findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        scrollView = findViewById(R.id.opay_paysub_paytypelist_scroll)
        val tvDraggableOverlay = findViewById<TextView>(R.id.opay_paysub_my_sort)

        linearLayout = findViewById(R.id.opay_paysub_paytypelist_linear_layout)
        // 大屏直管
        linearLayout?.apply {
            // The layout's parent-child hierarchy mode follows whether this counts as a
            // large-screen activity.
            val isLargeScreenActivity = UiHelper.isLargeScreenActivity(this@PreBackQuickPayPayTypeListActivity)
            setIsParentChildHierarchy(isLargeScreenActivity)
        }
        scrollView?.apply {
            // Inside apply this lookup runs on the scroll view, so it searches only the scroll
            // view's own subtree.
            val lineView = findViewById<View>(R.id.opay_libui_toolbar_line)
            UiHelper.attachScrollVisibility(this, lineView)
        }

        updateDescText()
    }

    /**
     * Always shows the same overseas description string.
     */
    private fun updateDescText() {
        quickPayDescView?.apply {
            text = getString(R.string.opay_paysub_oversea_quick_pay_desc)
        }
    }

    private fun showSecureTip() {
        // A ViewStub still has a parent until it is inflated, because inflating replaces it in the
        // hierarchy. The first call inflates the stub and keeps the view; later calls only make
        // that kept view visible again.
        if (processObserver?.isSupportSELevel(this) == true) {
            val secureTipLayout = findViewById<ViewStub>(R.id.layout_secure_tip)
            if (secureTipLayout.parent != null) {
                secureTipView = secureTipLayout.inflate()
            } else {
                secureTipView?.visibility = View.VISIBLE
            }
        }
    }

    private fun initObservers() {
        processObserver = PreBackQuickPayProcessObserver(
            activityRef = SoftReference(this),
            lifecycleOwner = this,
            quickPayShareViewModel = quickPayShareViewModel,
            quickPayViewModel = quickPayViewModel
        )

        payTypeListObserver = PreBackPayTypeListObserver(
            activity = this,
            rootView = findViewById(android.R.id.content),
            viewModel = payTypeListViewModel,
            quickPayShareViewModel = quickPayShareViewModel,
            quickPayProcessObserver = processObserver,
            quickSettingLauncher = recommendResultLauncher
        )

        // A null selection is ignored. The limit level is matched by paymentCode; it is null when
        // the levels are not loaded or nothing matches, and the detail screen still opens.
        payTypeListViewModel.userBindPayment.observe(this@PreBackQuickPayPayTypeListActivity) { selectedPayment ->
            if (selectedPayment != null) {
                val viewModel = payTypeListViewModel
                val singlePaymentLimitLevel = viewModel.singlePaymentLimitLevels.value?.find {
                    it.paymentCode == selectedPayment.paymentCode
                }
                startBindDetail(selectedPayment, singlePaymentLimitLevel)
            }
        }

        // Adding the observers to the lifecycle lets them react to this activity's lifecycle
        // events from here on.
        processObserver?.let { lifecycle.addObserver(it) }
        payTypeListObserver?.let { lifecycle.addObserver(it) }

        // Only true sets RESULT_OK; false, or a null observer, leaves the result as it is.
        processObserver?.isFingerprintPayEnabled()?.let {
            PayLogUtil.i("PreBackQuickPayPayTypeListActivity", "signInfoChange:$it")

            // 签约信息有变更时设置结果
            if (it) {
                setResult(RESULT_OK)
            }
        }

        // Only true acts: it marks the result OK, broadcasts a home refresh outside China, and
        // reloads the list.
        payTypeListViewModel.confirmFlag.observe(this@PreBackQuickPayPayTypeListActivity) {
            if (it == true) {
                setResult(RESULT_OK)

                if (!BizHelper.isFlavorChina()) {
                    RefreshHomeDataInfoObserver.sendRefreshBroadcast(this@PreBackQuickPayPayTypeListActivity)
                }
                payTypeListObserver?.loadPayTypes(this@PreBackQuickPayPayTypeListActivity)
            }
        }
    }

    /**
     * 页面扩展参数
     */
    private fun readIntentExtras() {
        // 参数初始化
        intent?.let { intent ->
            quickPayExtra = intent.getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
            // The as? casts yield null when an extra is missing or has another type.
            menuExtra = intent.getSerializableExtra("extra_menu") as? MenuExtra
            sceneType = intent.getStringExtra("extra_quick_pay_scene_type_params")
        }

        // viewModel赋值
        // 1. 操作场景
        // 2. 签约结果回调的参数
        quickPayShareViewModel.subscriptionId.value = sceneType
        quickPayExtra?.let {
            quickPayShareViewModel.extra.value = it
            // Set only when quickPayExtra exists; it becomes null when bizExt is null.
            subscriptionViewModel.subscriptionExtra.value =
                it.bizExt?.let { ext ->
                    SubscriptionExtra(ext, it.token, it.kbPartnerCode)
                }
        }

        // Defaults to false when the extra is absent.
        quickPayShareViewModel.flag.value =
            intent?.getBooleanExtra(
                "extra_extra_open_finger_params",
                false
            ) ?: false
    }

    /**
     * Opens the detail screen through payTypeResultLauncher, so its result comes back to
     * onPayTypeResult.
     */
    private fun startBindDetail(userBindPayment: UserBindPayment?, singlePaymentLimitLevel: SinglePaymentLimitLevel?) {
        PreBackQuickPayBindInfoDetailActivity.start(
            context = this,
            quickPaySubscriptionExtra = quickPayShareViewModel.extra.value,
            signedPayment = userBindPayment,
            paymentLimitLevel = singlePaymentLimitLevel,
            launcher = payTypeResultLauncher
        )
    }

    /**
     * Holds the entry point and the result handlers; the handlers take the activity as a parameter
     * and reach its private members through it.
     */
    companion object Launcher {
        /**
         * 启动该界面
         *
         * @param context  启动的Activity
         * @param quickPayExtra 快捷支付参数
         * @param menuExtraParam 菜单参数
         * @param openFinger 是否打开指纹
         * @param sceneType 场景类型
         * @param resultLauncher 回调
         */
        fun launch(
            context: Activity,
            quickPayExtra: QuickPaySubscriptionExtra?,
            menuExtraParam: MenuExtra?,
            openFinger: Boolean = false,
            sceneType: String?,
            resultLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(
                context,
                PreBackQuickPayPayTypeListActivity::class.java
            ).apply {
                putExtra("extra_quick_pay_params", quickPayExtra)
                putExtra("extra_menu", menuExtraParam)
                putExtra(
                    "extra_extra_open_finger_params",
                    openFinger
                )
                // A null scene is sent as "", so readIntentExtras reads "" rather than null.
                putExtra("extra_quick_pay_scene_type_params", sceneType ?: "")
            }

            // With a launcher, the caller receives this screen's result. Without one, the screen
            // starts with startActivity and no result returns.
            resultLauncher?.launch(intent) ?: context.startActivity(intent)
        }

        /**
         * On RESULT_OK this screen opens the recommendation screen with the current extras and
         * then finishes itself. Any other result keeps the user here.
         */
        private fun onRecommendResult(activity: PreBackQuickPayPayTypeListActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                // recommendListLauncher is null, so the recommendation screen is started without a
                // result callback.
                PreBackQuickPayRecommendActivity.launch(
                    context = activity,
                    quickPayExtra = activity.quickPayShareViewModel.extra.value,
                    menuExtra = activity.menuExtra,
                    sceneType = activity.sceneType,
                    recommendListLauncher = null
                )
                activity.finish()
            }
        }

        /**
         * On RESULT_OK the detail screen's data becomes this screen's result and the list reloads;
         * other codes change nothing.
         */
        private fun onPayTypeResult(activity: PreBackQuickPayPayTypeListActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, result.data)
                activity.payTypeListObserver?.loadPayTypes(activity)
            }
        }
    }
}
