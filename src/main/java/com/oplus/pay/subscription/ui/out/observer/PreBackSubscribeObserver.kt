/*
 * Drives a subscription-list screen as a lifecycle observer. On create, it wires the retry button,
 * registers a launcher for the detail screen, then requests the user's subscribed goods. The
 * result, observed on the given owner, switches the root view between a loading view, an abnormal
 * view (no network, error or no subscription) and a scroll view holding two lists, one of
 * SignedGoods and one of UnsignedGoods. Each list gets its own title, adapter and reset path,
 * chosen by whether that list is null, empty or filled. Tapping an item opens
 * PreBackSubscribeDetailActivity through the shared launcher, and an OK result from it is passed
 * on as the host activity's result.
 */
package com.oplus.pay.subscription.ui.out.observer

import paysub.ui.SignedGoodsAdapter
import paysub.ui.UnsignedGoodsAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.model.response.SignedGoods
import com.oplus.pay.subscription.model.response.UnsignedGoods
import com.oplus.pay.subscription.ui.out.subscribe.PreBackSubscribeDetailActivity
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import network.NetworkUtils
import app.widget.DebouncedClickListener

/**
 * Holds the activity only through a SoftReference and the root view as nullable. Every use goes
 * through get() or a safe call, so once the reference is cleared or rootView is null, UI updates,
 * navigation and launches are skipped instead of throwing.
 */
class PreBackSubscribeObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: SubscribeGoodsViewModel,
    private val subscriptionViewModel: SubscriptionViewModel,
    private val rootView: View?
) : CompatAabLifeLifecycle() {

    /**
     * Adapters and views below start as null and are filled by bindValidAdapter and
     * bindInvalidAdapter, not at construction; until then the safe calls that use them do nothing.
     */
    private var validAdapter: SignedGoodsAdapter? = null
    private var invalidAdapter: UnsignedGoodsAdapter? = null
    private var validList: RecyclerView? = null
    private var invalidList: RecyclerView? = null
    private var scrollView: NestedScrollView? = null
    /**
     * Looked up only in bindValidAdapter, so showLoading and hideLoading affect it only after a
     * signed list has been bound.
     */
    private var loadingView: RelativeLayout? = null
    /**
     * Set once in onCreate through registerResultLauncher and shared by both adapters' click
     * handlers; stays null if the activity was already cleared then, and that null is what the
     * detail screen receives.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * hide the loading view after a short delay
     */
    private fun postHideLoading() {
        // Handler() binds to the calling thread's Looper; this is called from LiveData observer
        // callbacks, which run on the main thread, so hideLoading runs there 300 ms later.
        Handler().postDelayed({
            hideLoading()
        }, 300)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Order matters: the retry listener and the result launcher exist before the first
        // request. AndroidX requires registerForActivityResult before the activity is started,
        // which calling it from onCreate meets when this observer follows the activity's
        // lifecycle.
        handleAbnormal(owner)

        registerResultLauncher()

        fetchSubscribeGoods(owner)
    }

    private fun fetchSubscribeGoods(owner: LifecycleOwner) {
        // Checked first and on every retry: with no connection, nothing is requested and the
        // abnormal view shows state 2.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            showNoNetwork()
            return
        }
        showLoading()
        // The request needs the process token and country code from the shared subscription extra;
        // if that value is not set, the method returns with nothing requested.
        val subscriptionExtra = subscriptionViewModel.subscriptionExtra.value ?: return
        val subscribeInfo = SubscribeInfo(subscriptionExtra.bizExt.processToken, subscriptionExtra.bizExt.countryCode)
        val liveData = viewModel.loadSubscribeGoods(subscribeInfo)
        // Observed on the caller's owner, so updates stop when it is destroyed; statuses other
        // than SUCCESS and ERROR are ignored.
        liveData.observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // Loading is hidden after a delay in both outcomes, while the panels below
                    // change at once.
                    postHideLoading()
                    // Case choice, e.g. signed=[a,b] and unsigned=null: the valid title and a
                    // two-item list show, the invalid text is hidden and the invalid list set
                    // GONE. Both lists null or empty, or data itself null, gives the
                    // no-subscription view instead.
                    resource.data?.let { data ->
                        if (data.signedGoodsList.isNullOrEmpty() && data.unsignedGoodsList.isNullOrEmpty()
                        ) {
                            // show no subscription view
                            showNoSubscription()
                            PayLogUtil.logWarnWithTag(TAG, "both list is empty")
                            return@observe
                        }
                        // Reached only when at least one list has items; unsignAutoRenew gets the
                        // same process token used for the request.
                        viewModel.unsignAutoRenew(subscriptionExtra.bizExt.processToken)
                        // Null and empty take the same path: title hidden and list set GONE while
                        // the scroll view stays visible, so the other list can still show.
                        data.signedGoodsList?.let {
                            if (it.isEmpty()) {
                                PayLogUtil.logWarnWithTag(TAG, "signedGoodsList list is empty")
                                hideValidTitle()
                                resetValidPanel()
                            } else {
                                // show the valid title
                                showValidTitle()
                                showValidContent(it)
                            }
                        } ?: let {
                            PayLogUtil.logWarnWithTag(TAG, "signedGoodsList list is null")
                            hideValidTitle()
                            resetValidPanel()
                        }
                        // A filled unsigned list also turns on the only-year text, which nothing
                        // in this class hides again.
                        data.unsignedGoodsList?.let {
                            if (it.isEmpty()) {
                                PayLogUtil.logWarnWithTag(TAG, "unsignedGoodsList list is empty")
                                hideInvalidText()
                                resetInvalidPanel()
                            } else {
                                // show the invalid title
                                showInvalidTitle()
                                // show the invalid content
                                showInvalidContent(it)
                                showOnlyYearText()
                            }
                        } ?: let {
                            PayLogUtil.logWarnWithTag(TAG, "unsignedGoodsList list is null")
                            hideInvalidText()
                            resetInvalidPanel()
                        }
                    } ?: let {
                        PayLogUtil.logWarnWithTag(TAG, "data list is null")
                        showNoSubscription()
                    }
                }
                Status.ERROR -> {
                    postHideLoading()
                    // Logs the resource code and message, then replaces the content with abnormal
                    // state 1, whose retry button calls fetchSubscribeGoods again.
                    PayLogUtil.logWarnWithTag(TAG, "getSupportPayTypesList error:" + resource.code + " " + resource.message)
                    showAbnormalState()
                }
                else -> {}
            }
        }
    }

    /**
     * setup toolbar
     */
    private fun setupToolbar() {
        // Called only from showAbnormal, so the toolbar is configured each time an abnormal state
        // is shown; the title is null if the activity is gone.
        val oplusToolbar: COUIToolbar? = rootView?.findViewById(R.id.opay_libui_toolbar)
        oplusToolbar?.let {
            it.title = activityRef.get()?.getString(R.string.opay_paysub_subcription)
            it.setIsTitleCenterStyle(false)
            it.menu.clear()
            it.navigationIcon =
                ContextCompat.getDrawable(it.context, R.drawable.coui_back_arrow)
            // Back finishes the activity still held by the soft reference; the action is wrapped
            // in DebouncedClickListener with 500L.
            it.setNavigationOnClickListener(DebouncedClickListener(500L) {
                activityRef.get()?.finish()
            })
        }
    }

    /**
     * reset the valid panel ui state
     */
    private fun resetValidPanel() {
        // Views are looked up on every call, not cached; the reset hides the abnormal view, keeps
        // the scroll view visible and hides only the signed list.
        val abnormalView: AbnormalView? = rootView?.findViewById(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView: NestedScrollView? = rootView?.findViewById(R.id.opay_paysub_subscribe_scroll)
        val validList: RecyclerView? = rootView?.findViewById(R.id.opay_paysub_subscribe_valid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
        validList?.visibility = View.GONE
    }

    private fun hideValidTitle() {
        // Hides both the title layout and its TextView, while showValidTitle only makes the
        // TextView visible again.
        val layoutTitle: ConstraintLayout? = rootView?.findViewById(R.id.opay_paysub_subscribe_valid_layout)
        val validTV: TextView? = rootView?.findViewById(R.id.opay_paysub_subscribe_valid_tv)
        layoutTitle?.visibility = View.GONE
        validTV?.visibility = View.GONE
    }

    /**
     * reset the invalid panel ui state
     */
    private fun resetInvalidPanel() {
        // Mirrors resetValidPanel, but hides only the unsigned list.
        val abnormalView: AbnormalView? = rootView?.findViewById(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView: NestedScrollView? = rootView?.findViewById(R.id.opay_paysub_subscribe_scroll)
        val invalidList: RecyclerView? = rootView?.findViewById(R.id.opay_paysub_subscribe_invalid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
        invalidList?.visibility = View.GONE
    }

    /**
     * hide the invalid text
     */
    private fun hideInvalidText() {
        // Only the text is hidden; the unsigned list itself is handled by resetInvalidPanel.
        val invalidTV: TextView? = rootView?.findViewById(R.id.opay_paysub_subscribe_invalid_tv)
        invalidTV?.visibility = View.GONE
    }

    /**
     * register the contract result call back
     */
    private fun registerResultLauncher() {
        // If the soft reference is already cleared, no launcher is registered and resultLauncher
        // stays null.
        activityRef.get()?.let { activity ->
            resultLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onResultReturned(activity, result)
            }
        }
    }

    /**
     * process the contract result respond
     *
     * @param activity the host activity
     * @param result the result which will handle
     */
    private fun onResultReturned(activity: FragmentActivity, result: ActivityResult) {
        // Only RESULT_OK is forwarded, with an empty Intent, so whoever started the host activity
        // sees OK once it finishes; other codes leave the host's result as it was.
        if (result.resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, Intent())
        }
    }

    /**
     * handle the abnormal view
     *
     * @param owner host LifecycleOwner
     */
    private fun handleAbnormal(owner: LifecycleOwner) {
        val abnormalView: AbnormalView? = rootView?.findViewById(R.id.opay_paysub_subscribe_abnormal_view)
        // Retry reuses the owner from onCreate, so it re-checks the network, shows loading and
        // observes a new request on the same lifecycle.
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                fetchSubscribeGoods(owner)
            }
        })
    }

    /**
     * Callers pass viewState 0 for no subscription, 1 for a failed request and 2 for no network;
     * only state 0 overrides the tips and image defaults.
     */
    private fun showAbnormal(viewState: Int, tips: String = "", imgResId: Int = -1) {
        setupToolbar()
        val abnormalView: AbnormalView? = rootView?.findViewById(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView: NestedScrollView? = rootView?.findViewById(R.id.opay_paysub_subscribe_scroll)
        // Scroll view and abnormal view swap: one is GONE whenever the other is made VISIBLE.
        scrollView?.visibility = View.GONE
        abnormalView?.visibility = View.VISIBLE
        abnormalView?.showStatus(viewState, tips, imgResId)
    }

    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    private fun showNoNetwork() {
        showAbnormal(2)
    }

    private fun showNoSubscription() {
        showAbnormal(
            0,
            AppRuntime.getAppContext().getString(R.string.opay_paysub_no_subscribed_yet),
            R.drawable.opay_ft_pay_subscription_opay_paysub_no_subscribe
        )
    }

    private fun showOnlyYearText() {
        val onlyYearTV: TextView? = rootView?.findViewById(R.id.opay_paysub_subscribe_only_show_year_tv)
        onlyYearTV?.visibility = View.VISIBLE
    }

    /**
     * Also forces the scroll view visible; both fields are the ones cached by bindValidAdapter.
     */
    private fun hideLoading() {
        loadingView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
    }

    private fun showAbnormalState() {
        showAbnormal(1)
    }

    private fun showValidContent(list: List<SignedGoods>) {
        // Clears any abnormal state before binding, so a retry that succeeds after an error swaps
        // the error view out for the list.
        val abnormalView: AbnormalView? = rootView?.findViewById(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView: NestedScrollView? = rootView?.findViewById(R.id.opay_paysub_subscribe_scroll)
        val validList: RecyclerView? = rootView?.findViewById(R.id.opay_paysub_subscribe_valid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
        validList?.visibility = View.VISIBLE
        bindValidAdapter(list)
    }

    private fun showValidTitle() {
        val validTV: TextView? = rootView?.findViewById(R.id.opay_paysub_subscribe_valid_tv)
        validTV?.visibility = View.VISIBLE
    }

    private fun bindValidAdapter(list: List<SignedGoods>) {
        // Caches the list, scroll and loading views into fields, which showLoading and hideLoading
        // then use.
        validList = rootView?.findViewById(R.id.opay_paysub_subscribe_valid_list)
        scrollView = rootView?.findViewById(R.id.opay_paysub_subscribe_scroll)
        loadingView = rootView?.findViewById(R.id.opay_paysub_subscription_loading_view)
        // A new adapter on each bind. A click hands the tapped SignedGoods, the current
        // subscription and menu extras and the shared launcher to the detail screen, with null in
        // the unsigned slot.
        validAdapter = SignedGoodsAdapter { signedGoods: SignedGoods? ->
            val bundle = Bundle()
            bundle.putSerializable("extra_signed_Goods", signedGoods)
            if (activityRef.get() != null && activityRef.get()!!.supportFragmentManager != null) {
                activityRef.get()?.let {
                    PreBackSubscribeDetailActivity.start(
                        it,
                        subscriptionViewModel.subscriptionExtra.value,
                        subscriptionViewModel.menuExtra.value,
                        signedGoods,
                        null,
                        resultLauncher,
                    )
                }
            }
        }
        // The list is set up through UiHelper with scrolling disabled before the adapter receives
        // the items.
        validList?.apply {
            UiHelper.setupRecyclerView(this)
            UiHelper.disableScroll(this)
            adapter = validAdapter
            (adapter as SignedGoodsAdapter).submitList(list)
        }
    }

    private fun showInvalidContent(list: List<UnsignedGoods>) {
        val abnormalView: AbnormalView? = rootView?.findViewById(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView: NestedScrollView? = rootView?.findViewById(R.id.opay_paysub_subscribe_scroll)
        val invalidList: RecyclerView? = rootView?.findViewById(R.id.opay_paysub_subscribe_invalid_list)
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
        invalidList?.visibility = View.VISIBLE
        bindInvalidAdapter(list)
    }

    private fun showInvalidTitle() {
        val invalidTV: TextView? = rootView?.findViewById(R.id.opay_paysub_subscribe_invalid_tv)
        invalidTV?.visibility = View.VISIBLE
    }

    private fun bindInvalidAdapter(list: List<UnsignedGoods>) {
        invalidList = rootView?.findViewById(R.id.opay_paysub_subscribe_invalid_list)
        // Same as the signed path, but the tapped UnsignedGoods goes in the fifth argument and the
        // signed slot is null; the scroll and loading fields are not touched here.
        invalidAdapter = UnsignedGoodsAdapter { unsignedGoods: UnsignedGoods? ->
            val bundle = Bundle()
            bundle.putSerializable("extra_unsigned_Goods", unsignedGoods)
            activityRef.get()?.let {
                PreBackSubscribeDetailActivity.start(
                    it,
                    subscriptionViewModel.subscriptionExtra.value, subscriptionViewModel.menuExtra.value,
                    null,
                    unsignedGoods,
                    resultLauncher,
                )
            }
        }

        invalidList?.apply {
            UiHelper.setupRecyclerView(this)
            UiHelper.disableScroll(this)
            adapter = invalidAdapter
            (adapter as UnsignedGoodsAdapter).submitList(list)
        }
    }

    companion object {
        /**
         * Tag for every warning this class logs through PayLogUtil.
         */
        private const val TAG = "PreBackSubscribeObserver"
    }
}
