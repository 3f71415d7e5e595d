/*
 * Drives the subscription goods screen from lifecycle callbacks. On create it first wires the
 * abnormal view's retry action, then requests the goods list, unless the device is offline. The
 * LiveData result then decides what is shown: a signed list with its label, an unsigned list with
 * its label and a year-only tip, or a full-screen abnormal state for empty, failed or offline
 * results. Views are looked up from rootView whenever they are needed, so a null rootView turns
 * every visibility step into a no-op. Tapping an item in either list opens one shared detail
 * fragment, reused by tag, on the back stack.
 */
package com.oplus.pay.subscription.observer

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.model.response.SignedGoods
import com.oplus.pay.subscription.model.response.UnsignedGoods
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.ui.subscribe.SubscribeDetailFragment
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import paysub.ui.UnsignedGoodsAdapter
import paysub.ui.SignedGoodsAdapter
import app.widget.DebouncedClickListener
import network.NetworkUtils

/**
 * The activity is held through a SoftReference, so every use goes through get() and does nothing
 * once that returns null. subscriptionViewModel supplies the process token and country code, and
 * viewModel performs the load and the auto-renew call.
 */
class SubscribeObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: SubscribeGoodsViewModel,
    private val subscriptionViewModel: SubscriptionViewModel,
    private val rootView: View?,
) : CompatAabLifeLifecycle() {

    /**
     * The adapters and RecyclerViews are reassigned by showSignedList and showUnSignedList, so
     * each successful load replaces them with new instances.
     */
    private var signedGoodsAdapter: SignedGoodsAdapter? = null
    private var unsignedGoodsAdapter: UnsignedGoodsAdapter? = null
    private var validRecyclerView: RecyclerView? = null
    private var invalidRecyclerView: RecyclerView? = null
    /**
     * scrollView is assigned only in showSignedList, and loadingView in showLoadingView and
     * showSignedList; onLoadFinished reads both later, and its safe calls skip whichever is still
     * null.
     */
    private var scrollView: NestedScrollView? = null
    private var loadingView: RelativeLayout? = null

    /**
     * Retry is wired before the first load so that the abnormal view shown by an offline or failed
     * load can re-run getSubscribeGoodsList with the same owner.
     */
    public override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupAbnormalRetry(owner)
        getSubscribeGoodsList(owner)
    }

    /**
     * Each retry goes back through the network check and calls loadSubscribeGoods again, observing
     * the new result with the same owner.
     */
    private fun setupAbnormalRetry(owner: LifecycleOwner) {
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                getSubscribeGoodsList(owner)
            }
        })
    }

    /**
     * Offline returns before the loading view is shown, so no request is made. If
     * subscriptionExtra has no value yet, the loading view is shown but no request is made, and
     * nothing here hides it.
     */
    private fun getSubscribeGoodsList(owner: LifecycleOwner) {
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            showNoNetwork()
            return
        }
        showLoadingView()
        val subExtra = subscriptionViewModel.subscriptionExtra.value
        subExtra?.run {
            val subData =
                viewModel.loadSubscribeGoods(SubscribeInfo(bizExt.processToken, bizExt.countryCode))
            // The observer reacts to every emission. Only SUCCESS and ERROR change the screen; any
            // other status falls into the empty else branch.
            subData.observe(owner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        // onLoadFinished only posts a delayed task. The section visibility below
                        // is therefore set first, and the loading view disappears 300 ms later.
                        onLoadFinished()
                        it.data?.let {
                            // Both lists null or empty, for example signed = null and unsigned =
                            // [], leads to the no-subscription state and skips the rest. A single
                            // empty list still shows the scroll content.
                            if (it.signedGoodsList.isNullOrEmpty() && it.unsignedGoodsList.isNullOrEmpty()) {
                                showNoSubscription()
                                PayLogUtil.logWarnWithTag("SubscribeObserver", "both list is empty")
                                return@let
                            }

                            // Reached only when at least one list has items. It uses the same
                            // process token that built the request.
                            viewModel.unsignAutoRenew(subExtra.bizExt.processToken)

                            // 可用权益
                            if (it.signedGoodsList == null) {
                                // A null list and an empty one take the same path: the valid
                                // header layout and its label are hidden, the scroll view is
                                // shown, and the valid RecyclerView is set to gone.
                                PayLogUtil.logWarnWithTag("SubscribeObserver", "signedGoodsList list is null")
                                hideValidSection()
                                showValidContent()
                            } else {
                                if (it.signedGoodsList.isEmpty()) {//不显示头部，显示中间
                                    PayLogUtil.logWarnWithTag("SubscribeObserver", "signedGoodsList list is empty")
                                    hideValidSection()
                                    showValidContent()
                                } else {
                                    // The label is shown before the list. showSignedGoods also
                                    // hides the abnormal view and makes the scroll view and valid
                                    // list visible before binding the data.
                                    showValidLabel()
                                    showSignedGoods(it.signedGoodsList)
                                }
                            }

                            // 不可用权益
                            if (it.unsignedGoodsList == null) {
                                // Mirrors the signed section, but hideInvalidLabel hides only the
                                // TextView, not an enclosing layout.
                                PayLogUtil.logWarnWithTag("SubscribeObserver", "unsignedGoodsList list is null")
                                hideInvalidLabel()
                                showInvalidContent()
                            } else if (it.unsignedGoodsList.isEmpty()) {//不显示头部，显示中间
                                PayLogUtil.logWarnWithTag("SubscribeObserver", "unsignedGoodsList list is empty")
                                hideInvalidLabel()
                                showInvalidContent()
                            } else {
                                showInvalidLabel()
                                showUnsignedGoods(it.unsignedGoodsList)
                                // The year-only tip is shown only when the unsigned list has
                                // items, and no branch here hides it again.
                                showYearOnlyLabel()
                            }
                        } ?: run {
                            // Reached when SUCCESS carries null data. It is treated the same as
                            // two empty lists.
                            PayLogUtil.logWarnWithTag("SubscribeObserver", "data list is null")
                            showNoSubscription()
                        }
                    }
                    Status.ERROR -> {
                        // Errors hide the loading view after the same delay, then replace the
                        // scroll view with the error state, whose retry re-runs the load.
                        onLoadFinished()
                        PayLogUtil.logWarnWithTag(
                            "SubscribeObserver",
                            "getSupportPayTypesList error:${it.code} ${it.message}"
                        )
                        showErrorView()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun showLoadingView() {
        // Looks the loading view up again on each call and caches it for the delayed hide in
        // onLoadFinished.
        loadingView = rootView?.findViewById<RelativeLayout>(R.id.opay_paysub_subscription_loading_view)
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * The posted lambda reads the fields when it runs, not when it is posted, so it changes
     * whatever loadingView and scrollView hold 300 ms later. Handler() binds to the calling
     * thread's Looper, which is the main thread here because LiveData delivers observer calls
     * there.
     */
    private fun onLoadFinished() {
        // Hide the loading view after a short delay
        Handler().postDelayed({
            loadingView?.visibility = View.GONE
            scrollView?.visibility = View.VISIBLE
        }, 300)
    }

    private fun showYearOnlyLabel() {
        val tvInvalidGoodsYearOnlyTips = rootView?.findViewById<TextView>(R.id.opay_paysub_subscribe_only_show_year_tv)
        tvInvalidGoodsYearOnlyTips?.visibility = View.VISIBLE
    }

    private fun hideInvalidLabel() {
        val tvInvalidGoodsList = rootView?.findViewById<TextView>(R.id.opay_paysub_subscribe_invalid_tv)
        tvInvalidGoodsList?.visibility = View.GONE
    }

    /**
     * Used when the unsigned list is null or empty. It clears the abnormal view and shows the
     * scroll content, but keeps the invalid RecyclerView gone, so the signed section stays
     * visible.
     */
    private fun showInvalidContent() {
        val layoutSubscription = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        val invalidList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        layoutSubscription?.visibility = View.VISIBLE
        invalidList?.visibility = View.GONE
    }

    /**
     * Hides both the valid header layout and its TextView, whereas the invalid side hides only its
     * TextView.
     */
    private fun hideValidSection() {
        val tvValidGoodsList = rootView?.findViewById<TextView>(R.id.opay_paysub_subscribe_valid_tv)
        val validLabel = rootView?.findViewById<ConstraintLayout>(R.id.opay_paysub_subscribe_valid_layout)
        validLabel?.visibility = View.GONE
        tvValidGoodsList?.visibility = View.GONE
    }

    private fun showValidContent() {
        val layoutSubscription = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        val validList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        layoutSubscription?.visibility = View.VISIBLE
        validList?.visibility = View.GONE
    }

    /**
     * Resets the toolbar for the abnormal states: it sets the subscription title, turns off the
     * centered title style, clears all menu items and installs a back arrow. The arrow finishes
     * the activity only if the SoftReference still holds it.
     */
    private fun hideMenu() {
        rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)?.apply {
            setTitle(activityRef.get()?.getString(R.string.opay_paysub_subcription))
            setIsTitleCenterStyle(false)
            this.menu.clear()
            setNavigationIcon(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.coui_back_arrow
                )
            )
            setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    activityRef.get()?.finish()
                }
            )
        }
    }

    /**
     * Every abnormal state passes through here, so the toolbar is reset and the scroll view hidden
     * before the abnormal view is shown. The flag, description and image id are forwarded
     * unchanged to showStatus.
     */
    private fun showAbnormalView(flag: Int, setDesc: String = "", imageRes: Int = -1) {
        hideMenu()
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        scrollView?.visibility = View.GONE
        abnormalView?.visibility = View.VISIBLE
        abnormalView?.showStatus(flag, setDesc, imageRes)
    }

    /**
     * The callers differ only in the flag: showNoNetwork passes 2, showErrorView passes 1, and
     * showNoSubscription passes 0 with its own text and image.
     */
    private fun showNoNetwork() {
        showAbnormalView(2)
    }

    private fun showErrorView() {
        showAbnormalView(1)
    }

    private fun showNoSubscription() {
        val setDesc = AppContext.getAppContext().getString(R.string.opay_paysub_no_subscribed_yet)
        showAbnormalView(
            0,
            setDesc,
            R.drawable.opay_ft_pay_subscription_opay_paysub_no_subscribe
        )
    }

    /**
     * Also caches the scroll and loading views for onLoadFinished. A new adapter is built on every
     * call, so earlier click handlers are dropped with the old adapter.
     */
    private fun showSignedList(signedGoodsList: List<SignedGoods>) {
        validRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list)
        scrollView = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        loadingView = rootView?.findViewById<RelativeLayout>(R.id.opay_paysub_subscription_loading_view)

        // On item click, the tapped SignedGoods is put in a Bundle as a Serializable under
        // extra_signed_Goods. A fragment already tagged SubscribeDetailFragment is reused and its
        // arguments replaced; otherwise a new one is created. replace with addToBackStack(null)
        // lets back return to this list.
        signedGoodsAdapter = SignedGoodsAdapter {
            val args = Bundle()
            args.putSerializable("extra_signed_Goods", it)
            val activity = activityRef.get()
            activity?.let {
                val frgManager = it.supportFragmentManager
                var subscribeDetailFragment =
                    frgManager.findFragmentByTag("SubscribeDetailFragment")
                if (subscribeDetailFragment == null) {
                    subscribeDetailFragment =
                        SubscribeDetailFragment()
                }
                subscribeDetailFragment.arguments = args
                frgManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.opay_lib_ui_open_slide_enter,
                        R.anim.opay_lib_ui_open_slide_exit_special,
                        R.anim.opay_lib_ui_close_slide_enter,
                        R.anim.opay_lib_ui_close_slide_exit
                    )
                    .replace(
                        R.id.opay_paysub_subscribe_container,
                        subscribeDetailFragment,
                        "SubscribeDetailFragment"
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }
        // The RecyclerView is prepared through UiHelper before the adapter is attached.
        validRecyclerView?.apply {
            UiHelper.setupRecyclerView(this)
            UiHelper.disableScroll(this)
            adapter = signedGoodsAdapter
            // The cast always succeeds because the adapter was just set from signedGoodsAdapter,
            // which was assigned a new instance above.
            val listAdapter = adapter as SignedGoodsAdapter
            listAdapter.submitList(signedGoodsList)
        }
    }

    /**
     * Makes the valid list visible before binding, so it reappears even if an earlier result hid
     * it through showValidContent.
     */
    private fun showSignedGoods(signedGoodsList: List<SignedGoods>) {
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        val layoutSubscription = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        val validList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        layoutSubscription?.visibility = View.VISIBLE
        validList?.visibility = View.VISIBLE
        showSignedList(signedGoodsList)
    }

    private fun showValidLabel() {
        val tvValidGoodsList = rootView?.findViewById<TextView>(R.id.opay_paysub_subscribe_valid_tv)
        tvValidGoodsList?.visibility = View.VISIBLE
    }

    /**
     * Works like showSignedList for UnsignedGoods, using the key extra_unsigned_Goods. Both lists
     * share the same fragment tag and container, so a detail screen opened from one list is
     * replaced by one opened from the other.
     */
    private fun showUnSignedList(unsignedGoodsList: List<UnsignedGoods>) {
        invalidRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list)

        unsignedGoodsAdapter = UnsignedGoodsAdapter {
            val args = Bundle()
            args.putSerializable("extra_unsigned_Goods", it)
            val activity = activityRef.get()
            activity?.let {
                val frgManager = it.supportFragmentManager
                var subscribeDetailFragment =
                    frgManager.findFragmentByTag("SubscribeDetailFragment")
                if (subscribeDetailFragment == null) {
                    subscribeDetailFragment =
                        SubscribeDetailFragment()
                }
                subscribeDetailFragment.arguments = args
                frgManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.opay_lib_ui_open_slide_enter,
                        R.anim.opay_lib_ui_open_slide_exit_special,
                        R.anim.opay_lib_ui_close_slide_enter,
                        R.anim.opay_lib_ui_close_slide_exit
                    )
                    .replace(
                        R.id.opay_paysub_subscribe_container,
                        subscribeDetailFragment,
                        "SubscribeDetailFragment"
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }
        invalidRecyclerView?.apply {
            UiHelper.setupRecyclerView(this)
            UiHelper.disableScroll(this)
            adapter = unsignedGoodsAdapter
            val listAdapter = adapter as UnsignedGoodsAdapter
            listAdapter.submitList(unsignedGoodsList)
        }
    }

    /**
     * Counterpart of showSignedGoods for the invalid list. It sets the list visible, which undoes
     * showInvalidContent from an earlier result.
     */
    private fun showUnsignedGoods(unsignedGoodsList: List<UnsignedGoods>) {
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        val layoutSubscription = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        val invalidList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        layoutSubscription?.visibility = View.VISIBLE
        invalidList?.visibility = View.VISIBLE
        showUnSignedList(unsignedGoodsList)
    }

    /**
     * Undoes hideInvalidLabel when a later load returns unsigned items.
     */
    private fun showInvalidLabel() {
        val invalidLabel = rootView?.findViewById<TextView>(R.id.opay_paysub_subscribe_invalid_tv)
        invalidLabel?.visibility = View.VISIBLE
    }
}
