/*
 * Hosts a web page in a container fragment and lays a toolbar with a back arrow across the top of
 * the root FrameLayout, pushing the other children down below the status bar and toolbar. After
 * the base view is built, onViewCreated adds the toolbar and installs a hierarchy listener that
 * records each extra WebView added to the root on a new-window stack, then registers a back
 * callback. The system back callback and the toolbar arrow both go through handleBackPressed. It
 * steps back in the newest new-window WebView, closes that WebView when it has no history, then
 * falls back to the container WebView and finally finishes the activity. Closing a new window
 * tells the private state adapter to drop the next page-start event, so no loading layer covers
 * the page underneath. Window insets, or a posted fallback when none arrive, supply the status bar
 * height used for the toolbar and child margins.
 */
package com.oplus.pay.web.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.web.container.webview.core.StateViewAdapter
import com.oplus.web.container.webview.core.WebContainerFragment
import com.oplus.web.container.webview.core.WebViewReceiver
import app.widget.DebouncedClickListener
import java.util.LinkedList

class PayWebToolbarFragmentUnique : WebContainerFragment() {
    /**
     * Kept so the old callback can be removed before a new one is registered, both after a
     * configuration change and in onDestroyView.
     */
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Used only for logging. It is reset to zero in onResume and on configuration change, and no
     * branch reads it.
     */
    private var backPressCount = 0
    private var toolbar: COUIToolbar? = null
    /**
     * Status bar height plus the measured appbar height, in pixels. It stays zero until a posted
     * pass after insets or the fallback has run, and new-window WebViews get a margin on add only
     * once it is positive.
     */
    private var toolbarHeight = 0
    /**
     * The toolbarHeight last written into children's top margins, so a later pass can recognise
     * those children and move them again.
     */
    private var appliedToolbarHeight = 0
    /**
     * Top status-bar inset in pixels. Zero means no usable inset has arrived yet, and the posted
     * fallback in addToolbar uses that as its trigger.
     */
    private var statusBarHeight = 0
    /**
     * Set only when the fragment's root view is a FrameLayout. closeNewWindowWebView does nothing
     * while it is null.
     */
    private var rootFrameLayout: FrameLayout? = null // 根布局引用
    /**
     * Assigned when the base calls onCreateStateViewAdapter. While it is null, the suppress call
     * in closeNewWindowWebView is skipped.
     */
    private var stateViewAdapter: PayWebStateAdapter? = null  // State adapter for page state tracking
    private val TAG = "PayWebToolbarFragment"
    /**
     * Stack of WebViews added to the root other than the container's own, oldest first. The
     * hierarchy listener appends and removes entries, and handleBackPressed treats the last entry
     * as the top.
     */
    private val newWindowViews = LinkedList<WebView>()

    /**
     * Depth-first invalidate and requestLayout on the view and every descendant. Each level has
     * its own try, so a failure deep in one branch is logged there and the parent's loop goes on
     * to the next sibling.
     */
    private fun refreshViewTree(view: View?) {
        if (view == null) return
        try {
            view.invalidate()
            view.requestLayout()
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    refreshViewTree(view.getChildAt(i))
                }
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "PayWebToolbarFragment error refreshing child views: ${e.message}")
        }
    }

    /** 清理可能遮挡 WebView 的状态层（错误层与加载层） */
    private fun clearStatusLayers() {
        // Returns quietly when the fragment has no view. A layer whose id is not found is skipped
        // by the safe call.
        val root = view ?: return
        try {
            root.findViewById<View?>(R.id.default_status_error)?.visibility = View.GONE
            root.findViewById<View?>(R.id.default_status_loading)?.visibility = View.GONE
            PayLogUtil.logInfoWithTag(TAG, "Status layer cleared for return")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "resetStatusLayerForReturn error: ${e.message}")
        }
    }

    private fun setWindowBackground()
    {
        try {
             // requireActivity throws when the fragment is detached. The catch logs it so the rest
             // of onViewCreated still runs.
             requireActivity().window.setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "setBackgroundColor error: ${e.message}")
        }
    }
    private fun setupBackPressedCallback() {
        // Runs from onViewCreated and, posted, after each configuration change. Removing the
        // previous callback first keeps the dispatcher from holding two of this fragment's
        // callbacks.
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment setupBackPressedCallback - removing old callback: ${backPressedCallback != null}")
        // 移除旧的回调
        backPressedCallback?.remove()
        // 获取 FragmentActivity 的回调分发器
        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment OnBackPressedDispatcher hasEnabledCallbacks: ${onBackPressedDispatcher.hasEnabledCallbacks()}")
        // Created enabled. The dispatcher calls the most recently added enabled callback first, so
        // re-adding it puts it ahead of callbacks registered since.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // fallback counter（仅统计）
                backPressCount++
                PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment handleOnBackPressed - count: $backPressCount, isEnabled: $isEnabled")
                handleBackPressed()
            }
        }
        // 注册回调并绑定到 Fragment 的生命周期
        try {
            // backPressedCallback was assigned just above, so the assertion holds. Binding to
            // viewLifecycleOwner lets the dispatcher drop the callback when the view is destroyed.
            // That getter throws when there is no view, and then the callback is logged and left
            // unregistered.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
            PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment back pressed callback added successfully, hasEnabledCallbacks: ${onBackPressedDispatcher.hasEnabledCallbacks()}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "PayWebToolbarFragment error adding back pressed callback: ${e.message}")
        }
    }

    /** 在 rootFrameLayout 上安装 hierarchy listener，捕获新窗口 WebView */
    private fun setupNewWindowListener(root: FrameLayout) {
        // Read once here, and the listener keeps comparing against this instance by identity. If
        // it is null, every WebView added to the root counts as a new window.
        val originalWebView = webView?.webView
        PayLogUtil.logInfoWithTag(TAG, "Setting up new window listener, original WebView: $originalWebView")
        // use OnHierarchyChangeListener
        root.setOnHierarchyChangeListener(NewWindowHierarchyListener(originalWebView, this))
        PayLogUtil.logInfoWithTag(TAG, "New window WebView listener set up successfully")
    }

    // 初始化Toolbar
    private fun initToolbar() {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment initToolbar")
        // Runs on first setup and again from refreshViews. Each run clears the title and sets a
        // fresh navigation listener.
        toolbar?.let {
            // 设置标题
            it.title = ""
            // 设置返回按钮
            it.setNavigationIcon(R.drawable.coui_back_arrow)
            it.setNavigationOnClickListener(DebouncedClickListener(500L) {
                PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment toolbar navigation clicked")
                handleBackPressed()
            })
            PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment toolbar initialized successfully")
        } ?: PayLogUtil.logWarnWithTag(TAG, "PayWebToolbarFragment toolbar not found")
    }

    /**
     * The new-window listener is installed before the appbar is added, so every later child
     * addition is seen; the appbar itself is not a WebView and is ignored.
     */
    private fun addToolbar(view: View) {
        // 检查根视图是否是FrameLayout
        if (view !is FrameLayout) {
            PayLogUtil.logWarnWithTag(TAG, "Root view is not a FrameLayout, cannot add toolbar")
            return
        }
        // Returning here leaves rootFrameLayout unset, so no toolbar, listener or margins are
        // applied.
        val context = context ?: return
        val root = view
        rootFrameLayout = root
        // 每次都先安装/重置 hierarchy listener（确保动态添加的 new-window 能被捕获）
        setupNewWindowListener(root)
        // 创建Toolbar（直接从纯XML）
        val appBarLayout =
            LayoutInflater.from(context).inflate(R.layout.opay_lib_ui_lib_ui_appbar_with_divider_layout, root, false)
        // The layout is inflated with attachToRoot false so the FrameLayout params below can be
        // supplied at addView. If the inflated root is not a ViewGroup or lacks the toolbar id,
        // setup stops and no insets listener is installed.
        val barLayout = appBarLayout as? ViewGroup
        val foundToolbar = barLayout?.findViewById<COUIToolbar>(R.id.toolbar)
        if (barLayout == null || foundToolbar == null) {
            PayLogUtil.logWarnWithTag(TAG, "COUIToolbar not found in appbar layout")
            return
        }
        toolbar = foundToolbar
        // 设置Toolbar布局参数
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP
        }
        // 确保 Toolbar 在顶层
        root.addView(barLayout, layoutParams)
        PayLogUtil.logInfoWithTag(TAG, "Toolbar added to root FrameLayout")
        // 初始化Toolbar
        initToolbar()
        // 监听系统窗口 insets，更新状态栏高度与工具栏边距
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windowInsets: WindowInsetsCompat ->
            val statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            statusBarHeight = statusInsets.top
            PayLogUtil.logInfoWithTag(TAG, "WindowInsets received, status bar height: $statusBarHeight")
            val lp3 = barLayout.layoutParams as? FrameLayout.LayoutParams
            lp3?.let {
                // Params are reassigned only on a real change, so repeated dispatches with the
                // same inset do not request layout each time.
                if (it.topMargin != statusBarHeight) {
                    it.topMargin = statusBarHeight
                    barLayout.layoutParams = it
                    PayLogUtil.logInfoWithTag(TAG, "Toolbar topMargin updated to: $statusBarHeight")
                }
            }
            barLayout.post {
                toolbarHeight = statusBarHeight + barLayout.height
                PayLogUtil.logInfoWithTag(TAG, "Total toolbar height (statusBar: $statusBarHeight + toolbar: ${barLayout.height}): $toolbarHeight")
                adjustChildTopMargins(root, barLayout)
            }
            windowInsets
        }
        // 请求重新分发 insets
        view.requestApplyInsets()
        // 兜底一次（若 insets 已更新也安全）
        barLayout.post {
            // If no nonzero inset has arrived by the first post, getStatusBarHeight supplies one.
            // This also fires when a real inset of 0 was received, replacing it with a nonzero
            // value.
            if (statusBarHeight == 0) {
                statusBarHeight = getStatusBarHeight()
                PayLogUtil.logInfoWithTag(TAG, "Fallback status bar height: $statusBarHeight")
                val lp = barLayout.layoutParams as? FrameLayout.LayoutParams
                lp?.let {
                    it.topMargin = statusBarHeight
                    barLayout.layoutParams = it
                }
                // A second post, so the bar height is read after layout with the new margin.
                barLayout.post {
                    toolbarHeight = statusBarHeight + barLayout.height
                    PayLogUtil.logInfoWithTag(TAG, "Fallback total height: $toolbarHeight")
                    adjustChildTopMargins(root, barLayout)
                }
            }
        }
    }

    // 调整子视图的顶部边距
    private fun adjustChildTopMargins(root: FrameLayout, barLayout: View) {
        // Only direct children are visited and the appbar is skipped. Children whose params are
        // not FrameLayout.LayoutParams are never moved.
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child !== barLayout) {
                val params = child.layoutParams as? FrameLayout.LayoutParams
                // Children with a nonzero topMargin other than the last applied height are left as
                // they are. Example: status bar 80 px plus bar height 168 px gives a toolbarHeight
                // of 248. A child at 0 becomes 248, and a later pass with a new height moves it.
                if (params != null && (params.topMargin == 0 || params.topMargin == appliedToolbarHeight)) {
                    params.topMargin = toolbarHeight
                    child.layoutParams = params
                    PayLogUtil.logInfoWithTag(TAG, "Adjusted topMargin for child: ${child.javaClass.simpleName}")
                }
            }
        }
        // Recorded after the loop even when no child changed, so the next pass matches children
        // against this height.
        appliedToolbarHeight = toolbarHeight
    }

    // 清空所有新窗口WebView
    private fun clearNewWindowViews() {
        // Called from onDestroyView. Unlike closeNewWindowWebView, it destroys each WebView at
        // once and does not suppress a page start.
        PayLogUtil.logInfoWithTag(TAG, "Clearing all new window WebViews, count: ${newWindowViews.size}")
        // 遍历副本：removeView 会触发 hierarchy listener 从列表中移除
        for (v in newWindowViews.toList()) {
            try {
                v.stopLoading()
                v.visibility = View.GONE
                rootFrameLayout?.removeView(v)
                v.destroy()
            } catch (e: Exception) {
                PayLogUtil.logErrorWithTag(TAG, "Error clearing new window WebView: ${e.message}")
            }
        }
        // Also drops entries that the listener did not remove, such as a WebView whose removal
        // threw or one that was never a child of rootFrameLayout.
        newWindowViews.clear()
        // 清空视图窗口时也清除状态层遮挡
        clearStatusLayers()
    }

    private fun closeNewWindowWebView(webView: WebView) {
        PayLogUtil.logInfoWithTag(TAG, "closeNewWindowWebView: $webView")
        val root = rootFrameLayout
        // When root is null, the WebView stays on the stack, so the next back press tries to close
        // it again.
        if (root != null) {
            // 1) 先从队列移除，防止重复关闭
            newWindowViews.remove(webView)
            try {
                // 2) 悄悄抑制一次 onPageStarted（避免 State 回调展示 loading）
                stateViewAdapter?.suppressNextPageStart()
                PayLogUtil.logInfoWithTag(TAG, "Loading suppressed once for closing new window")
                // 3) 停止加载并隐藏/移除视图
                webView.stopLoading()
                webView.visibility = View.GONE
                root.removeView(webView)
                // 4) 延迟销毁
                root.postDelayed({
                    try {
                        webView.destroy()
                        PayLogUtil.logInfoWithTag(TAG, "New window WebView destroyed")
                    } catch (e: Exception) {
                        PayLogUtil.logErrorWithTag(TAG, "Error destroying WebView: ${e.message}")
                    }
                }, 100L)
                // 5) 立刻清除状态层
                clearStatusLayers()
                PayLogUtil.logInfoWithTag(TAG, "New window WebView closed successfully, remaining: ${newWindowViews.size}")
            } catch (e: Exception) {
                PayLogUtil.logErrorWithTag(TAG, "Error closing new window WebView: ${e.message}")
            }
        } else {
            PayLogUtil.logWarnWithTag(TAG, "Cannot close new window WebView, rootFrameLayout is null")
        }
    }

    // 获取状态栏高度
    private fun getStatusBarHeight(): Int {
        // Tries three sources in turn and returns 0 only when the fragment has no context.
        val context = context ?: return 0
        // 优先使用新版 API（需要 API 30 +）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // rootWindowInsets is null before the decor view is attached, and a top of 0 is not
            // trusted. Both cases fall through to the system dimension.
            val insets = activity?.window?.decorView?.rootWindowInsets
            insets?.let {
                val statusInsets = it.getInsets(WindowInsets.Type.statusBars())
                val top = statusInsets.top
                if (top > 0) return top
            }
        }
        // 方案2：系统资源
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimension does not exist.
        if (resId > 0) {
            return context.resources.getDimensionPixelSize(resId)
        }
        // 方案3：兜底固定值
        return (24 * context.resources.displayMetrics.density).toInt()  // 24dp 转像素
    }

    /** 统一返回逻辑（callback 与 toolbar 都调用这里） */
    private fun handleBackPressed() {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment handleBackPressed, new window count: ${newWindowViews.size}")
        // 优先处理新窗口的返回
        val topNewWebView = newWindowViews.peekLast()
        if (topNewWebView != null) {
            val canGoBack = topNewWebView.canGoBack()
            PayLogUtil.logInfoWithTag(TAG, "Top new window WebView canGoBack: $canGoBack, url: ${topNewWebView.url}")
            if (canGoBack) {
                PayLogUtil.logInfoWithTag(TAG, "Calling new window WebView.goBack()")
                topNewWebView.goBack()
            } else {
                PayLogUtil.logInfoWithTag(TAG, "Closing new window WebView")
                closeNewWindowWebView(topNewWebView)
            }
        } else {
            // 处理原始WebView的返回
            val containerWebView = webView
            // A null container WebView counts as having no history, so the activity is finished.
            val canGoBack = containerWebView?.canGoBack() ?: false
            PayLogUtil.logInfoWithTag(TAG, "Original WebView canGoBack: $canGoBack, url: ${containerWebView?.url}")
            if (canGoBack) {
                PayLogUtil.logInfoWithTag(TAG, "Calling original WebView.goBack()")
                containerWebView?.goBack()
            } else {
                PayLogUtil.logInfoWithTag(TAG, "No more history, calling activity.finish()")
                // requireActivity throws if the fragment has been detached.
                requireActivity().finish()
            }
        }
    }

    // 处理配置变更（旋转、语言、深色模式）
    override fun onConfigurationChanged(newConfig: Configuration) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onConfigurationChanged: orientation=${newConfig.orientation}, screenLayout=${newConfig.screenLayout}, uiMode=${newConfig.uiMode}")
        // 先调用父类方法
        super.onConfigurationChanged(newConfig)

        // 获取当前 UI 模式（深色 / 浅色）
        val nightModeFlags = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // 深色模式切换时特殊处理
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES,
            Configuration.UI_MODE_NIGHT_NO -> {
                PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment UI mode changed, updating toolbar and refreshing views")
                // 在主线程执行 UI 更新
                view?.post {
                    // 先重绘工具栏
                    refreshViews()
                }
            }
        }

        // 清除返回计数
        backPressCount = 0

        // 延迟重新挂载 back callback
        view?.post {
            PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment re-setting up back pressed callback after configuration change")
            setupBackPressedCallback()
        }
    }

    /**
     * initToolbar sets the title, icon and listener again, then the root and the whole tree below
     * it are invalidated and laid out.
     */
    private fun refreshViews() {
        try {
            // 更新 Toolbar
            initToolbar()
            // 确保根View再刷新
            view?.invalidate()
            view?.requestLayout()
            // 递归刷新子View
            refreshViewTree(view)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "PayWebToolbarFragment error refreshing views: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onCreate - savedInstanceState: ${savedInstanceState != null}")
        super.onCreate(savedInstanceState)
        setWebViewSaveInstanceState(false)
    }

    // 重写State适配器方法
    override fun onCreateStateViewAdapter(): StateViewAdapter {
        // Kept so closeNewWindowWebView can reach suppressNextPageStart. Each call replaces the
        // previous adapter reference.
        stateViewAdapter = PayWebStateAdapter(this)
        return stateViewAdapter!!
    }

    override fun onCreateView(rootView: ViewGroup?, savedInstanceState: Bundle?, webViewReceiver: WebViewReceiver) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onCreateView - calling super")
        super.onCreateView(rootView, savedInstanceState, webViewReceiver)
    }

    override fun onDestroy() {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cleanup runs before super. The callback, toolbar and root references are dropped so
        // nothing here still points at the old views.
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onDestroyView")
        backPressedCallback?.remove()
        backPressedCallback = null
        toolbar = null
        // 清空所有新窗口WebView
        clearNewWindowViews()
        // 清空 root 的 hierarchy listener
        rootFrameLayout?.setOnHierarchyChangeListener(null)
        rootFrameLayout = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onPause")
    }

    // 处理WebView标题
    override fun onReceivedTitle(title: String?) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onReceivedTitle: $title")
        // Toolbar标题保持为空
        toolbar?.title = ""
    }

    override fun onResume() {
        super.onResume()
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onResume")
        // Reset on each resume, along with the reset on configuration change.
        backPressCount = 0  // 清空计数器
    }

    override fun onStart() {
        super.onStart()
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onStart")
    }

    override fun onStop() {
        super.onStop()
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onStop")
    }

    // 重写生命周期方法
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        PayLogUtil.logInfoWithTag(TAG, "PayWebToolbarFragment onViewCreated")
        // The toolbar and listener are added before the back callback. The callback registration
        // needs viewLifecycleOwner, which exists from here on.
        super.onViewCreated(view, savedInstanceState)
        // 添加Toolbar
        addToolbar(view)
        // 设置返回键监听
        setupBackPressedCallback()
        // 设置窗口背景
        setWindowBackground()
    }

    /**
     * State adapter: delegates to the default implementation and can silence the next page start.
     */
    private class PayWebStateAdapter(fragment: WebContainerFragment) : StateViewAdapter {
        // 复用默认实现
        private val delegate = PayWebCallbackDelegate(fragment)

        // 专供“关闭新窗口”路径使用：下一次 onPageStarted() 被静默
        @Volatile
        private var suppressNextStart = false

        /**
         * The flag is one-shot. The immediate onPageFinished lets the delegate handle
         * page-finished before any later page start arrives.
         */
        fun suppressNextPageStart() {
            suppressNextStart = true
            delegate.onPageFinished() // 立即触发 finish，清除任何可能的加载视图
        }

        override fun onCreate(rootView: ViewGroup, savedInstanceState: Bundle?) {
            // This and the other callbacks below forward unchanged to PayWebCallbackDelegate; only
            // onPageStarted adds logic.
            delegate.onCreate(rootView, savedInstanceState)
        }

        override fun onPageStarted() {
            // A suppressed start is dropped without reaching the delegate, and the flag is cleared
            // so later starts pass through. If no start ever arrives, the flag stays set until one
            // does.
            if (suppressNextStart) {
                suppressNextStart = false
                return
            }

            delegate.onPageStarted()
        }

        override fun onPageFinished() {
            delegate.onPageFinished()
        }

        override fun onProgressChanged(progress: Int) {
            delegate.onProgressChanged(progress)
        }

        override fun onReceivedError(errorCode: Int, description: CharSequence, isForMainFrame: Boolean) {
           delegate.onReceivedError(errorCode, description, isForMainFrame)
        }

        override fun onSaveInstanceState(outState: Bundle) {
            delegate.onSaveInstanceState(outState)
        }

        override fun onDestroy() {
            delegate.onDestroy()
        }

        override fun onResume() {
            delegate.onResume()
        }

        override fun onPause() {
            delegate.onPause()
        }
    }

    /** Hierarchy listener that handles adding/removing new-window WebViews */
    private class NewWindowHierarchyListener(
        private val originalWebView: View?,
        private val owner: PayWebToolbarFragmentUnique,
    ) : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            // Identity comparison excludes the container's own WebView. The contains check keeps a
            // re-added WebView from appearing twice on the stack.
            if (child is WebView && child !== originalWebView) {
                PayLogUtil.logInfoWithTag(
                    owner.TAG,
                    "New window WebView added: $child, url: ${child.getUrl()}"
                )
                // 跟踪当前新增的新窗栈顶
                if (!owner.newWindowViews.contains(child)) {
                    owner.newWindowViews.addLast(child)
                    PayLogUtil.logInfoWithTag(
                        owner.TAG,
                        "New window WebView tracked, stack size: ${owner.newWindowViews.size}"
                    )
                }
                // 若已经算好工具栏高度，给新增窗口应用顶边距；否则等待 insets 回调里再处理
                if (owner.toolbarHeight > 0) {
                    // Posted so any layout params set by whoever added the WebView are in place
                    // before the margin is checked.
                    child.post {
                        applyNewWindowMargin(child, owner)
                    }
                }
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            // Shared by closeNewWindowWebView, clearNewWindowViews and any other removal. Removing
            // an entry that is already gone leaves the list unchanged.
            if (child is WebView && child !== originalWebView) {
                PayLogUtil.logInfoWithTag(owner.TAG, "New window WebView removed: $child")
                owner.newWindowViews.remove(child)
                PayLogUtil.logInfoWithTag(
                    owner.TAG,
                    "New window WebView untracked, stack size: ${owner.newWindowViews.size}"
                )
            }
        }
    }

    companion object {
        /**
         * Moves only a WebView whose topMargin is still 0, so one added with its own margin, or
         * already moved by adjustChildTopMargins, is left alone. Example: with toolbarHeight 210,
         * a new WebView at 0 gets topMargin 210.
         */
        private fun applyNewWindowMargin(child: View, owner: PayWebToolbarFragmentUnique) {
            val wv = child as WebView
            val lp3 = wv.getLayoutParams() as? FrameLayout.LayoutParams
            if (lp3 != null && lp3.topMargin == 0) {
                lp3.topMargin = owner.toolbarHeight
                wv.setLayoutParams(lp3)
                PayLogUtil.logInfoWithTag(
                    owner.TAG,
                    "New window WebView topMargin set: ${owner.toolbarHeight}"
                )
            }
        }
    }
}
