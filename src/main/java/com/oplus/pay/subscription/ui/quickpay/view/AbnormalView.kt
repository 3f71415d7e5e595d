/*
 * A frame layout that displays an empty-content or error state. Each constructor inflates the
 * layout into this view and caches its children. showStatus makes the container visible and then
 * switches to one of three presentations. The content state shows a static image with an optional
 * title and removes click handlers. The network-error and server-died states play a one-shot
 * Lottie animation picked for night or day mode, and they send taps on both the operate button and
 * the whole container to the registered OperateClickListener. hideAllViews hides every child and
 * stops the animation.
 */
package com.oplus.pay.subscription.ui.quickpay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.widget.DebouncedClickListener
import com.airbnb.lottie.LottieAnimationView
import com.oplus.pay.R
import theme.DarkModeHelper

/**
 * 异常状态View:
 * 1.网络不通
 * 2.其他异常
 */
class AbnormalView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * These null initializers run before each secondary constructor body, so the assignments made
     * in initView are kept.
     */
    private var abnormalLayout: ViewGroup? = null
    private var abnormalImage: ImageView? = null
    private var abnormalAnimView: LottieAnimationView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var operateView: TextView? = null

    /**
     * The listener is read when a click happens, so setting it after showStatus still takes
     * effect.
     */
    private var operateClickListener: OperateClickListener? = null

    interface OperateClickListener {
        fun onOperateClick()
    }

    companion object {
        /**
         * showStatus takes these codes; any other value only makes the container visible and
         * leaves its children as they were.
         */
        const val STATUS_CONTENT = 0
        const val STATUS_SERVER_DIED = 1
        const val STATUS_NET_ERROR = 2
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.opay_ft_pay_subscription_opay_paysub_layout_abnormal_data, this, true)
        abnormalLayout = findViewById(R.id.opay_paysub_abnormal_layout)
        abnormalImage = findViewById(R.id.opay_paysub_abnormal_img)
        abnormalAnimView = findViewById(R.id.opay_paysub_abnormal_animview)
        titleView = findViewById(R.id.opay_paysub_abnormal_title)
        descView = findViewById(R.id.opay_paysub_abnormal_desc)
        operateView = findViewById(R.id.opay_paysub_abnormal_operate)
    }

    fun hideAllViews() {
        abnormalLayout?.visibility = GONE
        abnormalImage?.visibility = GONE
        // The animation is paused and cancelled as well as hidden, so it does not keep running off
        // screen.
        abnormalAnimView?.apply {
            visibility = GONE
            pauseAnimation()
            cancelAnimation()
        }
        titleView?.visibility = GONE
        descView?.visibility = GONE
        operateView?.visibility = GONE
    }

    /**
     * title and imageId only matter for STATUS_CONTENT. For example, showStatus(STATUS_CONTENT)
     * uses the default no-content drawable because imageId is -1 and keeps whatever title text was
     * there before.
     */
    fun showStatus(status: Int, title: String = "", imageId: Int = -1) {
        abnormalLayout?.visibility = VISIBLE
        when (status) {
            STATUS_CONTENT -> showImageStatus(title, imageId)
            STATUS_NET_ERROR -> showNetIssue()
            STATUS_SERVER_DIED -> showServerDied()
        }
    }

    fun setOperateClickListener(listener: OperateClickListener) {
        operateClickListener = listener
    }

    private fun showImageStatus(imgDesc: String, imageId: Int) {
        // Hides the error-state children, which may still be visible from an earlier network or
        // server state.
        abnormalAnimView?.visibility = GONE
        descView?.visibility = GONE
        operateView?.visibility = GONE

        abnormalImage?.run {
            visibility = VISIBLE
            setImageResource(
                if (imageId == -1) R.drawable.opay_ft_pay_subscription_opay_paysub_no_content_detail
                else imageId
            )
        }

        titleView?.visibility = VISIBLE
        // An empty description leaves the previous title text in place rather than blanking it.
        if (imgDesc.isNotEmpty()) {
            titleView?.text = imgDesc
        }

        // Removing the handlers stops the content state from triggering the retry callback left
        // over from an earlier error state.
        operateView?.setOnClickListener(null)
        abnormalLayout?.setOnClickListener(null)
    }

    private fun showNetIssue() {
        // 可点击View
        abnormalImage?.visibility = GONE
        operateView?.visibility = VISIBLE
        abnormalAnimView?.let {
            it.visibility = VISIBLE
            val lottiePath =
                if (DarkModeHelper.isNightMode(it.context)) "anim/opay_network_error_night.json"
                else "anim/opay_network_error.json"
            playAnimationOnce(it, lottiePath)
        }
        titleView?.run {
            visibility = VISIBLE
            text = context.getString(R.string.paysub_unpport_net)
        }
        descView?.run {
            visibility = VISIBLE
            text = context.getString(R.string.opay_paysub_retry_or_set_net)
        }
        // The operate button and the whole container both call the same callback, so tapping
        // anywhere in the error state gives the same result.
        operateView?.setOnClickListener(
            DebouncedClickListener(500L) {
                operateClickListener?.onOperateClick()
            }
        )

        abnormalLayout?.setOnClickListener(
            DebouncedClickListener(500L) {
                operateClickListener?.onOperateClick()
            }
        )
    }

    private fun showServerDied() {
        // 可点击View
        descView?.visibility = GONE
        abnormalImage?.visibility = GONE
        operateView?.visibility = VISIBLE
        abnormalAnimView?.let {
            it.visibility = VISIBLE
            val lottiePath =
                if (DarkModeHelper.isNightMode(it.context)) "anim/opay_ft_pay_subscription_server_died_dark.json"
                else "anim/opay_ft_pay_subscription_server_died_light.json"
            playAnimationOnce(it, lottiePath)
        }
        titleView?.run {
            visibility = VISIBLE
            text = context.getString(R.string.paysub_server_died)
        }
        operateView?.setOnClickListener(
            DebouncedClickListener(500L) {
                operateClickListener?.onOperateClick()
            }
        )

        abnormalLayout?.setOnClickListener(
            DebouncedClickListener(500L) {
                operateClickListener?.onOperateClick()
            }
        )
    }

    /**
     * Loads the animation from the given asset path and plays it once without looping.
     */
    private fun playAnimationOnce(anim: LottieAnimationView, lottiePath: String) {
        anim.run {
            setAnimation(lottiePath)
            loop(false)
            playAnimation()
        }
    }
}
