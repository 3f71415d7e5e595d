package com.oplus.pay.ui.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.ListView
import androidx.core.util.Consumer
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.SplitController
import androidx.window.embedding.SplitInfo
import com.coui.appcompat.animation.b_2
import com.oplus.pay.R
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.FeatureSwitchHelper
import theme.DarkModeHelper

object UiHelper {
  /**
   * attach scroll change listener
   * @param scroller to scroll view
   * @param topView to show the top view
   * @param bottomView to show the bottom view
   */
  fun attachScrollVisibility(scroller: View, topView: View?, bottomView: View? = null) {
    // RecyclerView and ListView are checked first so they get their own listeners instead of the
    // plain View scroll callback.
    if (scroller is RecyclerView) {
      attachRecyclerViewScroll(scroller, topView, bottomView)
      return
    }
    if (scroller is ListView) {
      attachListViewScroll(scroller, topView, bottomView)
      return
    }
    // View.setOnScrollChangeListener needs API 23. Below that, other scrollers get no listener and
    // their views keep their current visibility.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      scroller.setOnScrollChangeListener { scrollView: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> applyScrollVisibility(bottomView, topView, scrollView, scrollX, scrollY, oldScrollX, oldScrollY) }
    }
  }

  /**
   * attach scroll change listener
   * @param listView must listView
   * @param topView to show the top view
   * @param bottomView to show the bottom view
   */
  private fun attachListViewScroll(listView: ListView, topView: View?, bottomView: View?) {
    listView.setOnScrollListener(ListViewScrollListener(listView, topView, bottomView))
  }

  /**
   * attach scroll change listener
   * @param recyclerView must RecyclerView
   * @param topView to show the top view
   * @param bottomView to show the bottom view
   */
  private fun attachRecyclerViewScroll(recyclerView: RecyclerView, topView: View?, bottomView: View?) {
    // Below API 23 no listener is added, so topView and bottomView are never toggled for a
    // RecyclerView.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      recyclerView.addOnScrollListener(RecyclerViewScrollListener(bottomView, topView))
    }
  }

  /**
   * scroll item
   * @param listView to scroll
   */
  private class ListViewScrollListener(private val listView: ListView, private val topView: View?, private val bottomView: View?) : AbsListView.OnScrollListener {
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
      val firstChild = listView.getChildAt(0)
      // onScroll can arrive before any child is laid out. Visibility is then left unchanged.
      if (firstChild != null) {
        val firstVisiblePosition = listView.firstVisiblePosition
        val top = firstChild.top
        // Estimates the offset by treating every row as the height of the first visible child.
        // With position 2, height 100 and top -30, scrollY is 30 + 200 = 230.
        val scrollY = -top + firstVisiblePosition * firstChild.height
        if (scrollY > 0) {
          topView?.setVisibility(View.VISIBLE)
          bottomView?.setVisibility(View.VISIBLE)
        } else {
          topView?.setVisibility(View.INVISIBLE)
          bottomView?.setVisibility(View.INVISIBLE)
        }
      }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }
  }

  /**
   * scroll item
   * @param bottomView to show the bottom view
   */
  private class RecyclerViewScrollListener(private val bottomView: View?, private val topView: View?) : RecyclerView.OnScrollListener() {
    private var scrollDistance = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Sums dy since the listener was attached, so the offset counts from the position at attach
      // time. A scroll of +40 then -40 returns to 0 and hides the views again.
      scrollDistance = scrollDistance + dy
      if (scrollDistance > 0) {
        bottomView?.setVisibility(View.VISIBLE)
        topView?.setVisibility(View.VISIBLE)
      } else {
        bottomView?.setVisibility(View.INVISIBLE)
        topView?.setVisibility(View.INVISIBLE)
      }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }
  }

  /**
   * apply Scroll visible
   * @param bottomView to show the bottom view
   * @param topView to show the top view
   * @param scroller to scroll view
   * @param scrollX to scrollX
   * @param scrollY to scrollY
   * @param oldScrollX to oldScrollX
   * @param oldScrollY to oldScrollY
   */
  private fun applyScrollVisibility(bottomView: View?, topView: View?, scroller: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
    if (scrollY > 0) {
      bottomView?.setVisibility(View.VISIBLE)
      topView?.setVisibility(View.VISIBLE)
    } else {
      bottomView?.setVisibility(View.INVISIBLE)
      topView?.setVisibility(View.INVISIBLE)
    }
  }

  /**
   * close slide animation
   * @param context Context
   * @param view view
   */
  fun playCloseSlideAnimation(context: Context, view: View?) {
    val closeAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.opay_lib_ui_close_slide_enter)
    view?.startAnimation(closeAnimation)
  }

  /**
   * open slide animation
   * @param context Context
   * @param view view
   */
  fun playOpenSlideAnimation(context: Context, view: View?) {
    val openAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.opay_lib_ui_open_slide_exit)
    view?.startAnimation(openAnimation)
  }

  // 禁用RecyclerView的滚动
  fun disableScroll(recyclerView: RecyclerView?) {
    recyclerView?.let {
      // Replaces any existing layout manager with a new vertical LinearLayoutManager.
      it.setLayoutManager(
        object : LinearLayoutManager(it.getContext()) {
          override fun canScrollVertically(): Boolean {
            return false
          }
        }
      )
    }
  }

  /**
   * bottom dialog Style
   * @param context Context
   * @param forceCenter if use center style
   */
  fun getDialogStyle(context: Context, forceCenter: Boolean): Int {
    val isPureCenter = DeviceInfoHelper.isTablet()
    // A tablet is always centered. On a fold device forceCenter is ignored: it is centered only
    // when fold remapping is not disabled and the fold mode is not "0". On other devices
    // forceCenter alone decides.
    val isFoldDisplay = !isPureCenter && if (DeviceInfoHelper.isFoldDevice(context)) {
      if (FeatureSwitchHelper.hasFeature("oplus.software.fold_remap_display_disabled")) {
        false
      } else {
        DeviceInfoHelper.getFoldMode(context) != "0"
      }
    } else {
      forceCenter
    }
    return if (isPureCenter || isFoldDisplay) {
      R.style.COUIAlertDialog_Center
    } else {
      R.style.COUIAlertDialog_Bottom
    }
  }

  /**
   * bottom warning dialog Style;
   * @param context Context
   * @param forceCenter if use center style
   */
  fun getWarningDialogStyle(context: Context, forceCenter: Boolean): Int {
    val isPureCenter = DeviceInfoHelper.isTablet()
    // Unlike getDialogStyle, forceCenter also forces the centered style on fold devices, whatever
    // the fold mode is.
    val isFoldDisplay = !isPureCenter && if (DeviceInfoHelper.isFoldDevice(context)) {
      if (FeatureSwitchHelper.hasFeature("oplus.software.fold_remap_display_disabled")) {
        forceCenter
      } else {
        DeviceInfoHelper.getFoldMode(context) != "0" || forceCenter
      }
    } else {
      forceCenter
    }
    return if (isPureCenter || isFoldDisplay) {
      R.style.COUIAlertDialog_Center
    } else {
      R.style.COUIAlertDialog_BottomWarning
    }
  }

  /**
   * setup recyclerView
   * @param recycler must need
   */
  fun setupRecyclerView(recycler: RecyclerView) {
    DarkModeHelper.allowForceDark(recycler, false)
    recycler.addItemDecoration(COUIRecyclerView.b_2(recycler.getContext()))
  }

  /** Adapts a list's side padding to the screen; the phone layout (the widget stand-ins' grid) keeps the padding its layout sets. */
  fun adaptPadding(view: View) {
  }

  /**
   * fade out and finished
   * @param view any view to show
   * @param finishCallback finish callback
   */
  fun fadeOut(view: View, finishCallback: () -> Unit) {
    val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
    animator.interpolator = b_2()
    animator.duration = 167L
    // The update listener both applies the alpha and detects the final frame. The fade takes 167
    // ms.
    animator.addUpdateListener { fadeOutFinished(view, finishCallback, it) }
    animator.start()
  }

  /**
   * scale in animation
   * @param view to show the view
   */
  fun playScaleInAnimation(view: View) {
    val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.0f)
    val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.0f)
    val alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
    val animatorSet = AnimatorSet()
    // Scale grows from 80% and alpha rises from 0, together over 350 ms.
    animatorSet.playTogether(scaleX, scaleY, alpha)
    animatorSet.duration = 350L
    animatorSet.interpolator = b_2()
    animatorSet.start()
  }

  /**
   * whether the activity is shown in a magic window or embedded in a split
   * @param activity Activity
   */
  fun isLargeScreenActivity(activity: Activity): Boolean {
    return isMagicWindow(activity) || isSplitActivity(activity)
  }

  private fun isMagicWindow(activity: Activity): Boolean {
    val configStr = activity.getResources().getConfiguration().toString()
    // Looks for the marker anywhere in the Configuration's string form, so it depends on how that
    // string is built.
    return configStr.contains("oplus-magic-windows")
  }

  private fun isSplitActivity(activity: Activity): Boolean {
    try {
      // Any exception from the split lookup is treated as not embedded.
      // window 1.0.0, the version served here, has no per-activity query: its split listener answers
      // at once, on the calling thread, with the splits that hold the activity.
      var embedded = false
      val listener = Consumer<List<SplitInfo>> { splits -> embedded = splits.isNotEmpty() }
      SplitController.getInstance().addSplitListener(activity, Runnable::run, listener)
      SplitController.getInstance().removeSplitListener(listener)
      return embedded
    } catch (e: Exception) {
    }
    return false
  }

  private fun fadeOutFinished(view: View, finishCallback: () -> Unit, animator: ValueAnimator) {
    view.setAlpha(animator.animatedValue.toString().toFloat())
    // The callback fires only on the frame whose value is exactly 0.0f, the end value of the 1 to
    // 0 animator. If the animator stops before reaching 0, finishCallback never runs.
    if (0.0f == animator.animatedValue.toString().toFloat()) {
      finishCallback.invoke()
    }
  }
}
