/*
 * Shows the user's bound and supported quick-pay payment types, and sends a chosen payment on to a
 * bind-detail screen. onCreate builds the QuickPayProcessObserver. onViewCreated binds the views,
 * copies the navigation arguments into the shared view models and builds the PayTypeListObserver.
 * onActivityCreated runs after that and registers both observers with the fragment lifecycle. The
 * host activity's result is set to OK when the auth result reports a change, when the confirm flag
 * turns true, or before a bind done in another activity leads to the recommend screen.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.ui.quickpay.observer.PayTypeListObserver
import com.oplus.pay.subscription.ui.quickpay.observer.QuickPayProcessObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import contract.StartActivityForResultContract
import java.lang.ref.SoftReference

class QuickPayPayTypeListFragment : Fragment() {

    /**滚动视图*/
    private var scrollView: NestedScrollView? = null

    /**我的快捷支付 说明文本*/
    private var quickPayDescText: TextView? = null

    /**安全提示视图*/
    private var securityTipView: View? = null

    /**适用于大屏，设置布局的百分比(用于控制是否设置父布局或是子布局)*/
    private var percentLayout: COUIPercentWidthLinearLayout? = null

    /**
     * Created in onCreate, so it already exists when bindViews calls showSecureTip; while it is
     * null the secure tip is never shown.
     */
    private var quickPayProcessObserver: QuickPayProcessObserver? = null
    /**
     * Assigned in initObservers during onViewCreated, which is why onActivityCreated can already
     * add it to the lifecycle.
     */
    private var payTypeObserver: PayTypeListObserver?= null

    private val payTypeListViewModel: PayTypeListViewModel by viewModels()

    /**当前Activity内使用的所有ViewModel共享的实例*/
    private val mActivityViewModel: QuickPaySubscriptionViewModel by activityViewModels()

    /**
     * Fragment-scoped and handed only to the QuickPayProcessObserver built in onCreate.
     */
    private val quickPayViewModel: QuickPayViewModel by viewModels()

    /**
     * Receives a SubscriptionExtra built from the navigation arguments in initArguments.
     */
    private val subscriptionViewModel: SubscriptionViewModel by viewModels()

    /**
     * 绑定其他支付方式的结果处理
     * */
    private val subscribeResultLauncher =
        registerForActivityResult(StartActivityForResultContract()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK navigates; any other result leaves the list on screen. navOptions
                // is declared later, but this callback runs only after construction, so the
                // property is already set.
                findNavController().navigate(
                    BindInfoDetailFragmentDirections.actionQuickPayRecommend(
                        mActivityViewModel.extra.value),
                    navOptions
                )
            }
        }

    /**
     * The same slide animations are used for both destinations this fragment navigates to.
     */
    private val navOptions: NavOptions = navOptions {
        anim {
            enter = R.anim.coui_open_slide_enter
            exit = R.anim.coui_open_slide_exit
            popEnter = R.anim.coui_close_slide_enter
            popExit = R.anim.coui_close_slide_exit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_paytypelistactivity, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment-scoped view model survives configuration changes, so a restored screen
        // clears any loading state it still holds.
        if (savedInstanceState != null) {
            PayLogUtil.logInfoWithTag(TAG, "restore savedInstanceState")
            payTypeListViewModel.loading.value = false
        }
        // Arguments are read before the observers are built, so the shared extra is filled in by
        // the time PayTypeListObserver receives the activity view model.
        bindViews(view)
        initArguments()
        initObservers(view)
        PayLogUtil.logErrorWithTag(TAG, "onViewCreated")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        quickPayProcessObserver = QuickPayProcessObserver(
            SoftReference(activity),
            this@QuickPayPayTypeListFragment,
            mActivityViewModel,
            quickPayViewModel
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers follow the fragment's own lifecycle, not the view lifecycle.
        quickPayProcessObserver?.let { lifecycle.addObserver(it) }
        payTypeObserver?.let { lifecycle.addObserver(it) }

        // A null result skips this block. false is only logged, and true marks the activity result
        // as OK.
        quickPayProcessObserver?.consumeAuthResult()?.let {
            PayLogUtil.logInfoWithTag(TAG, "signInfoChange:$it")
            if(it){
                activity?.setResult(Activity.RESULT_OK)
            }
        }

        // Only true reacts: it sets RESULT_OK and reloads the list. false or null is ignored.
        payTypeListViewModel.confirmFlag.observe(viewLifecycleOwner) {
            if(it == true) {
                activity?.setResult(Activity.RESULT_OK)
                payTypeObserver?.refreshPayTypes(this@QuickPayPayTypeListFragment)
            }
        }
    }

    /** 绑定页面视图元素 */
    private fun bindViews(view: View?) {
        // With a null view nothing is bound, and every view field stays null.
        if (view != null) {
            //定义的Toolbar UI元素
            val toolbar: COUIToolbar = view.findViewById(R.id.opay_libui_toolbar)
            //我的快捷支付文本视图
            val myQuickPayTextView = view.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
            //我的快捷支付描述文本视图
            quickPayDescText = view.findViewById(R.id.opay_paysub_my_quick_pay_desc)
            //签约更多支付方式文本视图
            val bindMorePayTypeView =
                view.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
            //已签约列表
            val signedRecyclerView =
                view.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
            //支持签约列表
            val supportRecyclerView =
                view.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
            //没有已签约方式时展示的视图
            val noSignedAbnormalView =
                view.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
            //异常视图
            val networkErrorAbnormalView =
                view.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
            //滚动视图
            scrollView = view.findViewById(R.id.opay_paysub_paytypelist_scroll)

            //我的排序 文本视图
            val mySortTextView = view.findViewById<TextView>(R.id.opay_paysub_my_sort)

            percentLayout =
                view.findViewById(R.id.opay_paysub_paytypelist_linear_layout)

            //初始化布局百分比
            percentLayout?.let {
                // On a large-screen activity the percent layout applies its width rule through the
                // parent-child hierarchy.
                it.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))
            }

            //初始化滚动视图
            scrollView?.let {
                //Toolbar分割线
                val toolbarInfo = view.findViewById<View>(R.id.opay_libui_toolbar_line)
                // Links the toolbar divider's visibility to the scroll position of the list.
                UiHelper.attachScrollVisibility(it, toolbarInfo)
            }

            //初始化描绘文本
            bindDescText()

            //按需显示安全提示
            showSecureTip(view)
        }
    }

    private fun bindDescText() {
        // The description always uses the overseas quick-pay text.
        quickPayDescText?.text = getString(R.string.opay_paysub_oversea_quick_pay_desc)
    }

    private fun initArguments() {
        val intent = arguments
        intent?.let {
            // Without arguments, neither the shared extra nor the subscription extra is touched.
            val quickPayParams = QuickPayPayTypeListFragmentArgs.fromBundle(it).extraQuickPayParams
            mActivityViewModel.extra.value = quickPayParams
            // The value stays null when quickPayParams or its bizExt is null; otherwise it is
            // built from bizExt, token and kbPartnerCode.
            subscriptionViewModel.subscriptionExtra.value = quickPayParams?.bizExt?.let { bizExt ->
                SubscriptionExtra(
                    bizExt,
                    quickPayParams.token,
                    quickPayParams.kbPartnerCode,
                    )
            }
        }
    }

    /**
     * 按需显示安全提示
     */
    private fun showSecureTip(anchorView: View?) {
        quickPayProcessObserver?.let {
            // The tip appears only when the process observer reports support for the SE level on
            // this context.
            if (it.isSupportSELevel(requireContext())) {
                val viewStub = anchorView?.findViewById<View>(R.id.layout_secure_tip) as ViewStub
                //按需加载安全提示视图
                if (viewStub.parent != null) {
                    securityTipView = viewStub.inflate()
                } else {
                    securityTipView?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun initObservers(anchorView: View?) {
        // The observer gets the activity, the root view, both view models, the process observer
        // and the bind launcher, so list actions can start a bind flow whose result comes back to
        // subscribeResultLauncher.
        payTypeObserver = PayTypeListObserver(requireActivity() as AppCompatActivity,
            anchorView, payTypeListViewModel, mActivityViewModel, quickPayProcessObserver, subscribeResultLauncher)
        // A null payment is ignored. Otherwise the limit level whose paymentCode matches is looked
        // up, for example the first level with the same code as the selected payment.
        payTypeListViewModel.userBindPayment.observe(viewLifecycleOwner) {
            it?.let { payment ->
                payTypeListViewModel.singlePaymentLimitLevels.value?.run {
                    firstOrNull { level ->
                        level.paymentCode == payment.paymentCode
                    }.let { level ->
                        dispatchPaymentSelection(payment, level)
                    }
                } ?: run {
                    // Reached when no limit levels are loaded. A loaded list with no matching code
                    // also passes null, through firstOrNull.
                    dispatchPaymentSelection(payment, null)
                }
            }
        }
    }

    /**
     * Sends the shared extra, the payment and its optional limit level to the bind-detail
     * destination.
     */
    private fun dispatchPaymentSelection(payment: UserBindPayment, level: SinglePaymentLimitLevel?) {
        findNavController().navigate(
            BindInfoDetailFragmentDirections.actionFragmentBindInfoDetail(
                mActivityViewModel.extra.value,
                payment,
                level
            ),
            navOptions
        )
    }

    companion object {
        /**
         * Tag used for every log line from this fragment.
         */
        private const val TAG = "QuickPayPayTypeListFragment"
    }
}
