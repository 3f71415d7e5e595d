/*
 * A full-screen activity that hosts AcrossTradeCenterVouListFragment. onCreate hides the title and
 * system bars, starts a slide-in transition, and adds the fragment on first creation only, with
 * the intent extras as its arguments. The immersive flags and window focus are applied again right
 * after creation, after 200 and 500 ms, on resume, and whenever the window gains focus. finish
 * closes with a slide-out animation unless setSkipExitAnimation was called first, in which case it
 * closes with no animation.
 */
package com.oplus.pay.trade.ui.across

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.ui.BaseActivity

public class AcrossVouListActivity : BaseActivity() {

    /**
     * Read by finish. It starts false, only setSkipExitAnimation sets it, and nothing resets it.
     */
    private var skipExitAnimation: Boolean = false

    // Immersive sticky fullscreen, hiding status and navigation bars
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Brings the decor view to the front and asks it for focus. The keep-screen-on flag is added
     * and then cleared at once, so it ends up off. Any exception thrown by these calls is ignored.
     */
    fun refreshWindowFocus() {
        try {
            window.decorView.bringToFront()
            window.decorView.requestFocus()
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
        }
    }

    public override fun finish() {
        super.finish()
        // overridePendingTransition after super.finish sets the animation for this close; passing
        // 0 for both means no animation.
        if (skipExitAnimation) {
            overridePendingTransition(0, 0)
        } else {
            overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        initWindow()
        overridePendingTransition(R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit)
        setContentView(R.layout.fragment_trade_center_across_vou_list_layout)
        // When state is being restored, the fragment manager brings the fragment back itself, so
        // adding it here again would create a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                // The fragment gets the intent's extras as its arguments; if the intent has no
                // extras, its arguments are null.
                add<AcrossTradeCenterVouListFragment>(R.id.fragment_container_view, args = intent.extras)
            }
        }
        // Three passes re-hide the bars and refresh focus: once when the decor view's queued
        // message runs, then after 200 ms and again after 500 ms.
        window.decorView.post {
            hideSystemUi()
            refreshWindowFocus()
        }
        window.decorView.postDelayed({
            hideSystemUi()
            refreshWindowFocus()
        }, 200L)
        window.decorView.postDelayed({
            hideSystemUi()
            refreshWindowFocus()
        }, 500L)
    }

    public override fun onResume() {
        super.onResume()
        // The bars are hidden at once, but focus is refreshed only after the decor view runs its
        // queued work.
        hideSystemUi()
        window.decorView.post {
            refreshWindowFocus()
        }
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus triggers this; losing focus leaves the flags as they are.
        if (hasFocus) {
            hideSystemUi()
            refreshWindowFocus()
        }
    }

    // Across-screen window, as UnionPayActivity sets it up: the system bars adapted to the full screen.
    private fun initWindow() {
        WindowInsetsUtil.adaptSystemBars(this)
    }

    /**
     * Must be called before finish to have an effect, because finish reads the flag when it runs.
     */
    public fun setSkipExitAnimation() {
        skipExitAnimation = true
    }

    fun needsDefaultConfig(): Boolean {
        return false
    }
}
