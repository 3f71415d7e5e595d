/*
 * Shows one of several error or empty states in a FrameLayout whose children come from an inflated
 * layout. showStatus picks a branch by status code. Each branch shows or hides the image, Lottie
 * animation, title, description and action views. Animated branches choose a light or dark asset
 * from night mode, and retry branches route clicks to one OnOperateClickListener. hideAll
 * collapses everything and stops the animation, and the next showStatus makes the container
 * visible again.
 */
package com.oplus.pay.ui.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.widget.DebouncedClickListener
import com.airbnb.lottie.LottieAnimationView
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import theme.DarkModeHelper

class AbnormalView : FrameLayout {

    /**
     * Codes accepted by showStatus. Any other value only makes the container visible and leaves
     * the children in their previous state.
     */
    companion object {
        const val STATUS_IMAGE = 0
        const val STATUS_SERVER_DIED = 1
        const val STATUS_NET_ISSUE = 2
        const val STATUS_QR_ERROR = 3
    }

    /**
     * Filled once by initView. If an ID is absent from the layout, findViewById returns null and
     * every ?. call on that view is skipped.
     */
    private var container: ViewGroup? = null
    private var imageView: ImageView? = null
    private var animView: LottieAnimationView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var operateView: TextView? = null

    /**
     * Read when a click fires, not when the click is wired, so a listener set after showStatus
     * still receives clicks. While it is null, clicks do nothing.
     */
    private var operateListener: OnOperateClickListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context?) {
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.opay_lib_ui_layout_abnormal_data, this, true)
        container = findViewById(R.id.opay_paysub_abnormal_layout)
        imageView = findViewById(R.id.opay_paysub_abnormal_img)
        animView = findViewById(R.id.opay_paysub_abnormal_animview)
        titleView = findViewById(R.id.opay_paysub_abnormal_title)
        descView = findViewById(R.id.opay_paysub_abnormal_desc)
        operateView = findViewById(R.id.opay_paysub_abnormal_operate)
    }

    /**
     * 设置重新操作监听器
     * @param listener 监听器
     */
    fun setOperateClickListener(listener: OnOperateClickListener) {
        operateListener = listener
    }

    /**
     * title is used only by IMAGE and QR_ERROR. desc, retry and the two JSON asset names are used
     * only by QR_ERROR, and imageRes only by IMAGE, where -1 selects the default drawable. An
     * empty string leaves the text the view already had, from the layout or from an earlier call.
     */
    fun showStatus(
        status: Int,
        title: String = "",
        desc: String = "",
        retry: String = "",
        jsonNameLight: String = "",
        jsonNameDark: String = "",
        imageRes: Int = -1
    ) {
        // The container is shown first because hideAll sets it to GONE.
        container?.visibility = View.VISIBLE
        when (status) {
            STATUS_IMAGE -> showImageStatus(title, imageRes)
            STATUS_SERVER_DIED -> showServerDiedStatus()
            STATUS_NET_ISSUE -> showNetIssueStatus()
            STATUS_QR_ERROR -> showQrErrorStatus(title, desc, retry, jsonNameLight, jsonNameDark)
        }

    }

    /**
     * Click listeners are not cleared here. They stay attached until a later IMAGE status sets
     * them to null.
     */
    fun hideAll() {
        container?.visibility = View.GONE
        imageView?.visibility = View.GONE
        animView?.apply {
            visibility = View.GONE
            pauseAnimation()
            cancelAnimation()
        }
        titleView?.visibility = View.GONE
        descView?.visibility = View.GONE
        operateView?.visibility = View.GONE
    }

    private fun showQrErrorStatus(
        title: String,
        desc: String,
        retry: String,
        jsonNameLight: String,
        jsonNameDark: String
    ) {
        imageView?.visibility = View.GONE
        // Only landscape resizes the animation to 168 by 120 dp. Portrait leaves the current
        // layoutParams as they are, including a size set by an earlier landscape call.
        animView?.apply {
            // Smaller animation size in landscape
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val animWidth =
                    DisplayUtil.dpToPx(AppContext.getRequiredContext(), 168f)
                val animHeight =
                    DisplayUtil.dpToPx(AppContext.getRequiredContext(), 120f)
                val params = layoutParams
                params?.apply {
                    width = animWidth
                    height = animHeight
                }
                // Reassigning layoutParams asks for a new layout. Changing width and height in
                // place would not do that on its own.
                layoutParams = params
            }
            visibility = View.VISIBLE
            // Night mode is checked on each call, so the animation only follows a theme change
            // after showStatus is called again.
            if (DarkModeHelper.isNightMode(context)) {
                playAnimation(this, jsonNameDark)
            } else {
                playAnimation(this, jsonNameLight)
            }
        }

        titleView?.apply {
            visibility = View.VISIBLE
            if (title.isNotEmpty()) {
                text = title
            }
        }

        descView?.apply {
            visibility = View.VISIBLE
            if (desc.isNotEmpty()) {
                text = desc
            }
        }

        operateView?.apply {
            visibility = View.VISIBLE
            if (retry.isNotEmpty()) {
                text = retry
            }
            // The action view and the whole container both call the same listener, so a tap
            // anywhere in the view retries.
            setOnClickListener(DebouncedClickListener(500L) {
                operateListener?.onOperateClick()
            })
        }
        container?.setOnClickListener(DebouncedClickListener(500L) {
            operateListener?.onOperateClick()
        })
    }


    /**
     * The description is hidden and the title comes from resources. The action view's text is not
     * set here, so it keeps whatever text it last had.
     */
    private fun showServerDiedStatus() {
        descView?.visibility = View.GONE
        imageView?.visibility = View.GONE
        operateView?.visibility = View.VISIBLE
        animView?.apply {
            visibility = View.VISIBLE
            if (DarkModeHelper.isNightMode(context)) {
                playAnimation(this, "anim/server_died_dark.json")
            } else {
                playAnimation(this, "anim/server_died_light.json")
            }
        }
        titleView?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.paysub_server_died)
        }
        operateView?.setOnClickListener(DebouncedClickListener(500L) {
            operateListener?.onOperateClick()
        })
        container?.setOnClickListener(DebouncedClickListener(500L) {
            operateListener?.onOperateClick()
        })

    }


    /**
     * Unlike the server-died state, this state also shows a fixed description.
     */
    private fun showNetIssueStatus() {
        imageView?.visibility = View.GONE
        operateView?.visibility = View.VISIBLE
        animView?.apply {
            visibility = View.VISIBLE
            if (DarkModeHelper.isNightMode(context)) {
                playAnimation(this, "anim/opay_network_error_night.json")
            } else {
                playAnimation(this, "anim/opay_network_error.json")
            }
        }
        titleView?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.paysub_unpport_net)
        }
        descView?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.opay_paysub_retry_or_set_net)
        }
        operateView?.setOnClickListener(DebouncedClickListener(500L) {
            operateListener?.onOperateClick()
        })
        container?.setOnClickListener(DebouncedClickListener(500L) {
            operateListener?.onOperateClick()
        })
    }


    /**
     * A static state with no action. For example, with imageRes -1 the default no-content drawable
     * is shown. Clearing both listeners means a tap left over from an earlier retry state does
     * nothing.
     */
    private fun showImageStatus(title: String, imageRes: Int) {
        animView?.visibility = View.GONE
        descView?.visibility = View.GONE
        operateView?.visibility = View.GONE

        imageView?.apply {
            visibility = View.VISIBLE
            setImageResource(if (imageRes == -1) R.drawable.opay_lib_ui_opay_paysub_no_content else imageRes)
        }

        titleView?.apply {
            visibility = View.VISIBLE
            if (title.isNotEmpty()) {
                text = title
            }
        }

        operateView?.setOnClickListener(null)
        container?.setOnClickListener(null)
    }

    /**
     * A String argument loads the animation from the app assets by path. loop(false) plays it once
     * and stops on the last frame.
     */
    private fun playAnimation(view: LottieAnimationView, jsonName: String) {
        view.setAnimation(jsonName)
        view.loop(false)
        view.playAnimation()
    }

    /**
     * Declared as a fun interface so callers can pass a lambda to setOperateClickListener.
     */
    fun interface OnOperateClickListener {
        fun onOperateClick()
    }
}
