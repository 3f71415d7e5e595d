/*
 * Shows a closable notice banner inside a payment card host, fed by a NoticeViewModel that belongs
 * to the hosting activity. When the view is created, the fragment registers with the parent
 * PayCardProvider, styles the banner and subscribes to speakInfo. It then loads the text, either
 * from a preloaded HTML argument or by asking the view model to fetch it for the current pay
 * request. Each non-empty speakInfo value makes the banner visible, sets its text, decides whether
 * to call g() on it and reports exposure, while an empty value hides it. Closing the banner hides
 * it, marks the shared view model closed and reports the click.
 */
package com.oplus.pay.trade.ui.cards

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.cocoin.CocoinRechargeActivity
import com.oplus.pay.trade.usecase.PageType
import com.oplus.pay.trade.viewmodel.NoticeViewModel
import org.json.JSONObject
import app.pay.card.PayCardProvider
import app.pay.card.NoticeCard
import app.binding.MarqueeTopTipsBinding

/**
 * 小喇叭通告卡片
 */
class NoticeCardFragment : Fragment(), NoticeCard {

    companion object {
        private const val TAG = "NoticeCardFragment"
        /**
         * Argument key for preloaded notice text in HTML; when it is null or empty, loadNoticeData
         * falls back to a fetch.
         */
        private const val KEY_PRELOAD_NOTICE = "pre_param_notice"
    }

    private lateinit var viewDataBinding: MarqueeTopTipsBinding

    // ========== 依赖获取 ==========

    private val cardContainer: PayCardProvider? by lazy {
        // Null when there is no parent fragment or it is not a PayCardProvider; then registration,
        // exposure and click reports are all skipped.
        val parent = parentFragment
        if (parent is PayCardProvider) parent else null
    }

    // 与宿主 Activity 共享的 ViewModel
    private val viewModel: NoticeViewModel by createViewModelLazy(
        NoticeViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = {
            object : ViewModelProvider.Factory {
                /**
                 * The factory ignores modelClass and always builds a NoticeViewModel; because the
                 * store is the activity's, the instance and its closed flag outlive this
                 * fragment's view.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = NoticeViewModel() as T
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        viewDataBinding = MarqueeTopTipsBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PayLogUtil.logDebugWithTag(TAG, "onViewCreated")
        cardContainer?.registerNoticeCard(this)
        setupViews()
        // If the view model is already closed, initObserve subscribes to nothing, yet
        // loadNoticeData below still runs.
        initObserve()
        loadNoticeData()
    }

    // ========== 界面装配 ==========

    private fun setupViews() {
        adjustBottomMargin()
        applyTipsIcons()
        bindCloseListener()
    }

    private fun bindCloseListener() {
        viewDataBinding.marqueeTopTips.setCloseBtnListener { onCloseClicked() }
    }

    private fun onCloseClicked() {
        viewDataBinding.marqueeTopTips.visibility = View.GONE
        viewModel.setClosed(true)
        // The banner is hidden and the closed flag set even without a pay request; only the click
        // report needs one.
        val payRequest = cardContainer?.getPayRequest() ?: return
        // The current notice text, turned into a string, is what gets passed as the jump URL.
        val jumpUrl = viewModel.speakInfo.value.toString()
        viewModel.onSpeakerClick(jumpUrl, payRequest)
    }

    // ========== 数据加载 ==========

    /**
     * 加载通告内容
     * 优先使用预加载数据，无数据时再发起网络请求
     */
    private fun loadNoticeData() {
        val preloadData = arguments?.getString(KEY_PRELOAD_NOTICE)
        if (!TextUtils.isEmpty(preloadData)) {
            PayLogUtil.logInfoWithTag(TAG, "loadNoticeData: 使用预加载的小喇叭数据")
            // Html.fromHtml gives styled text, but showNotice passes only its plain string to the
            // banner, so the styling is dropped.
            viewModel.setSpeakInfo(Html.fromHtml(preloadData))
        } else {
            PayLogUtil.logInfoWithTag(TAG, "loadNoticeData: 没有预加载数据，发起网络请求获取小喇叭数据")
            fetchNoticeFromServer()
        }
    }

    /**
     * 无预加载数据时发起网络请求
     * 根据入口不同走不同分支：Cocoin 充值页、充值、购买
     */
    private fun fetchNoticeFromServer() {
        // Screen type depends only on whether the direct parent is an AcrossTradeCenterFragment;
        // any other parent, or none, counts as full screen.
        val isAcrossCard = parentFragment is AcrossTradeCenterFragment
        val screenType = if (isAcrossCard) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
        val payRequest = cardContainer?.getPayRequest()
        // A CocoinRechargeActivity host wins even when a pay request exists; otherwise nothing is
        // requested without a pay request.
        if (activity is CocoinRechargeActivity) {
            requestCocoinRecharge(screenType)
        } else if (payRequest != null) {
            if (payRequest.isRecharge) {
                // For a recharge, the request is converted to a buy request whose partner id
                // becomes original_partnerid from extraInfo; JSONObject throws if extraInfo is not
                // a JSON object.
                val originPartnerId = JSONObject(payRequest.extraInfo)
                    .optString("original_partnerid")
                val buyPayRequest = payRequest.convert()?.let { PayRequest.parseJson(it) }
                buyPayRequest?.mPartnerId = originPartnerId
                // If convert() or parseJson yields null, no fetch is made and the banner is left
                // as it is.
                if (buyPayRequest != null) {
                    viewModel.loadSpeakInfo(buyPayRequest, screenType, PageType.SPEAKER_CENTER)
                }
            } else {
                viewModel.loadSpeakInfo(payRequest, screenType, PageType.SPEAKER_BUY)
            }
        }
    }

    private fun requestCocoinRecharge(screenType: String) {
        val payRequest = PayRequest()
        // A fresh request with a fixed partner id and the device's current region is built; the
        // host's pay request is not used on this path.
        payRequest.mPartnerId = "2031"
        payRequest.mCountryCode = PhoneSystemHelper.currentRegion
        payRequest.processToken = ""
        viewModel.loadSpeakInfo(payRequest, screenType, PageType.SPEAKER_COCOIN_RECHARGE)
    }

    // ========== 观察者 ==========

    private fun initObserve() {
        // Checked only once, when the view is created.
        if (viewModel.closed.value == true) {
            PayLogUtil.logDebugWithTag(TAG, "Notice already closed, skip observe")
            return
        }
        viewModel.speakInfo.observe(viewLifecycleOwner) { showNotice(it) }
    }

    private fun showNotice(data: CharSequence?) {
        // A null or empty value hides the banner instead of showing an empty one.
        if (data.isNullOrEmpty()) {
            viewDataBinding.marqueeTopTips.visibility = View.GONE
        } else {
            viewDataBinding.marqueeTopTips.visibility = View.VISIBLE
            viewDataBinding.marqueeTopTips.setTipsText(data.toString())
            updateMarquee()
            // Exposure is reported for each non-empty value delivered to the observer, not once
            // per fragment.
            reportExposure(data.toString())
        }
    }

    private fun reportExposure(data: String) {
        cardContainer?.getPayRequest()?.let { viewModel.onSpeakerShow(data, it) }
    }

    // ========== 样式与布局适配 ==========

    private fun applyTipsIcons() {
        with(viewDataBinding.marqueeTopTips) {
            setCloseDrawable(ContextCompat.getDrawable(context, R.drawable.coui_ic_toptips_close))
            setStartIcon(ContextCompat.getDrawable(context, R.drawable.opay_lib_ui_ic_detail_floating_layer))
        }
    }

    private fun adjustBottomMargin() {
        // Only the across-screen layout gets the XS bottom margin; the cast requires a FrameLayout
        // parent, and reassigning layoutParams makes the view apply the change.
        if (parentFragment is AcrossTradeCenterFragment) {
            (viewDataBinding.marqueeTopTips.layoutParams as FrameLayout.LayoutParams).apply {
                val margin = resources.getDimensionPixelSize(R.dimen.opay_lib_ui_os_pay_component_space_XS)
                bottomMargin = margin
                viewDataBinding.marqueeTopTips.layoutParams = this
            }
        }
    }

    // ========== 跑马灯 ==========

    private fun updateMarquee() {
        val textView = viewDataBinding.marqueeTopTips.findViewById<TextView>(R.id.title)
        // Measured with the title's paint after setTipsText, so the width is that of the text just
        // set.
        val textWidth = textView.paint.measureText(textView.text.toString())
        if (parentFragment is AcrossTradeCenterFragment) {
            configureAcrossMarquee(textWidth)
        } else {
            // Outside the across-screen layout, g() is called whatever the text width.
            viewDataBinding.marqueeTopTips.g()
        }
    }

    // 布局完成后文字宽度超出可用宽度时才滚动
    private fun configureAcrossMarquee(textWidth: Float) {
        // Waits for a layout pass so that measuredWidth is final; the listener removes itself, so
        // the check runs once per notice shown.
        viewDataBinding.marqueeTopTips.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewDataBinding.marqueeTopTips.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val viewWidth = viewDataBinding.marqueeTopTips.measuredWidth
                // 88 dp is taken from the banner width before comparing; if the banner is 360 px
                // and dpToPx returns 176, the limit is 184 px, so a 200 px text calls g() and a
                // 150 px text does not.
                val maxWidth = viewWidth - DisplayUtil.dpToPx(requireActivity(), 88f)
                if (textWidth > maxWidth) {
                    viewDataBinding.marqueeTopTips.g()
                }
            }
        })
    }

    // ========== 生命周期收尾 ==========

    override fun onDestroyView() {
        super.onDestroyView()
        PayLogUtil.logDebugWithTag(TAG, "onDestroyView")
    }
}
