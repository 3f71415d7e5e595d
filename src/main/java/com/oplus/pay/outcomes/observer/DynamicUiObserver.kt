/*
 * Chooses, when its lifecycle owner is created, whether the results page's marketing area is
 * filled by a dynamically loaded layout or by a bundled native layout, based on the cloud dynamic
 * config's type. The default type starts the dynamic load and, on the main-thread handler, also
 * arms a timeout that switches to the native layout if no load result arrives first. Both paths
 * share the stopLoadDynamicUi flag and the handler's pending callbacks. A load result cancels the
 * timeout; once the flag is true, late dynamic views are discarded. onDestroy clears anything
 * still posted.
 */
package com.oplus.pay.outcomes.observer

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.DynamicConfig
import com.oplus.pay.config.model.DynamicType
import com.oplus.pay.dynamic.ui.api.DynamicUiHelper
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.outcomes.OutcomesParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import analytics.AnalyticsEvents

private const val TAG = "DynamicUiObserver"

// 等待动态资源检查结果的时间（毫秒）
private const val RESOURCE_LOADING_WATCH_TIME = 1000L

/**
 * @Desc: 充值结果页动态ui observer
 */
class DynamicUiObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val layoutRef: SoftReference<LinearLayout>,
    private val bindListsCallback: (list: COUIRecyclerView, bannerList: RecyclerView) -> Unit,
    private val isAcross: Boolean,
    // 界面参数
    private val outcomesParam: OutcomesParam?
) : CompatAabLifeLifecycle() {

    /**
     * Main-looper handler that holds only the timeout runnable; every
     * removeCallbacksAndMessages(null) below clears whatever this handler has pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True once the native layout owns the container; load callbacks check it to drop dynamic
     * results that arrive too late.
     */
    @Volatile
    private var stopLoadDynamicUi = false

    /**
     * Reads the config once per onCreate and picks a path by dynamicType; a null config, a null
     * dynamicConfig or an unknown type falls into the else branch and shows the native layout.
     */
    private fun loadDynamicUi() {
        val cloudConfig = ConfigHelper.getCloudConfig()
        val dynamicConfig = cloudConfig?.dynamicConfig
        when (dynamicConfig?.dynamicType){
            DynamicType.DEFAULT_TYPE.value -> {
                PayLogUtil.logInfoWithTag(TAG, "loadDynamicViewDefault")
                loadDynamicViewDefault(dynamicConfig)
            }
            DynamicType.DYNAMIC_ONLY.value  -> {
                PayLogUtil.logInfoWithTag(TAG, "loadDynamicView")
                // Cleared here because this path has no timeout, so only a failed load can switch
                // to native.
                stopLoadDynamicUi = false
                observeDynamicResource(dynamicConfig)
            }
            DynamicType.NATIVE_ONLY.value  -> {
                // Set before inflating so any dynamic callback that still arrives is ignored.
                stopLoadDynamicUi = true
                PayLogUtil.logInfoWithTag(TAG, "loadNativeView")
                loadNativeView()
            }
            else ->{
                stopLoadDynamicUi = true
                PayLogUtil.logInfoWithTag(TAG, "default loadNativeView")
                loadNativeView()
            }
        }
        // Runs after every branch, so a missing config both shows the native layout and is
        // reported.
        reportMissingConfig(dynamicConfig)
    }

    /**
     *  DEFAULT_TYPE
     *  首次打开： 先本地展示，后台更新资源下次更新
     *  更新后启动：动态资源更新成功，首次展示动态
     */
    private fun loadDynamicViewDefault(dynamicConfig: DynamicConfig?) {
        // The runnable always passes true, so when it fires it marks dynamic loading as stopped
        // and shows the native layout.
        val checkResultCallbackFun = CheckResultRunnable {
            stopLoadDynamicUi = it
            PayLogUtil.logInfoWithTag(TAG, "checkResultCallbackFun#stopLoadDynamicUi:$stopLoadDynamicUi")
            if (it) {
                loadNativeView()
            }
        }
        observeDynamicResource(dynamicConfig)
        // Posted after the load is started; a load or background callback removes it, so the
        // native fallback only appears if neither callback comes within 1000 ms.
        handler.postDelayed(checkResultCallbackFun, RESOURCE_LOADING_WATCH_TIME)
    }

    /**
     * 观察 marketing 的UI资源是否成功加载到本地
     */
    private fun observeDynamicResource(dynamicConfig: DynamicConfig?) {
        // Does nothing if the activity has already been reclaimed, and then no load starts.
        activityRef.get()?.let {
            val loadState =
                DynamicUiHelper
                    .observeLoadState(dynamicConfig?.dynamicXmlName)

            // Bound to the activity's lifecycle; each value emitted starts a separate load through
            // loadDynamicViewImpl.
            loadState.observe(it) { dynamicResourceExist ->
                PayLogUtil.logInfoWithTag(TAG, "dynamicResourceExist:${dynamicResourceExist}")
                loadDynamicViewImpl(dynamicConfig, dynamicResourceExist)
            }
        }
    }

    /**
     * Starts one asynchronous load whose finish callback fills the container and whose background
     * callback may refresh it after a resource update.
     */
    private fun loadDynamicViewImpl(dynamicConfig: DynamicConfig?, dynamicResourceExist: Boolean) {
        val xmlAliasName = resolveXmlNames()
        activityRef.get()?.let {
            val jsonStr = outcomesParam?.toJson()
            DynamicUiHelper.startAsyncLoad(
                it,
                if (dynamicResourceExist && xmlAliasName.first != null) {
                    xmlAliasName.first
                } else {
                    xmlAliasName.second
                },
                "marketing",
                DynamicParentLayout.RELATIVELAYOUT_PARAMS,
                loadFinishCallbackFun = { _, viewWrapper ->
                    PayLogUtil.logInfoWithTag(TAG, "loadFinishCallbackFun#stopLoadDynamicUi:$stopLoadDynamicUi")
                    handler.removeCallbacksAndMessages(null)
                    if (stopLoadDynamicUi) {
                        // The timeout already showed the native layout, so this view is discarded
                        // and only the late arrival is reported.
                        AutoTrace.get().upload(
                            AnalyticsEvents.buildDynamicUiExceptionParams(
                                "dynamic_ui_load_time_out",
                                "stopLoadDynamicUi"
                            )
                        )
                        return@startAsyncLoad
                    }
                    var loadSuccess = false
                    val contentView = viewWrapper.view
                    if (contentView != null) {
                        // The view is appended without clearing the container first; only
                        // updateView and loadNativeView remove existing children.
                        val layout = layoutRef.get()
                        if (layout != null) {
                            layout.addView(contentView, viewWrapper.layoutParams)
                            loadSuccess = true
                        }
                    }
                    if (!loadSuccess) {
                        // Covers both a null view and a reclaimed container, falling back to the
                        // native layout.
                        PayLogUtil.logErrorWithTag(TAG, "dynamic view is null loadNativeView")
                        loadNativeView()
                        AutoTrace.get().upload(
                            AnalyticsEvents.buildDynamicUiExceptionParams(
                                "dynamic_ui_load_fail",
                                "dynamic view is null loadNativeView"
                            )
                        )
                    }
                },
                bgTaskCallbackFun = {
                    handler.removeCallbacksAndMessages(null)
                    if (it) {
                        // Reached only when the background update succeeded; the timeout was
                        // already cancelled just above.
                        PayLogUtil.logInfoWithTag(TAG, "updateFileCallbackFunc#stopLoadDynamicUi:$stopLoadDynamicUi")
                        if (stopLoadDynamicUi) {
                            return@startAsyncLoad
                        }
                        // Without enableNow a successful update is kept for a later open, and the
                        // current screen stays as it is.
                        if (dynamicConfig?.enableNow == true) {
                            PayLogUtil.logInfoWithTag(TAG, "enableNow ${"#"}updateView")
                            updateView()
                        }
                    } else {
                        // A failed update is reported, and whatever the finish callback showed
                        // stays on screen.
                        AutoTrace.get().upload(
                            AnalyticsEvents.buildDynamicUiExceptionParams(
                                "dynamic_ui_update_fail",
                                "dynamic ui updateFile fail"
                            )
                        )
                    }
                },
                jsonStr = jsonStr
            )
        }
    }

    /**
     * 加载静态布局界面
     */
    private fun loadNativeView() {
        activityRef.get()?.let {
            val layout = layoutRef.get()
            if (layout != null) {
                // The across flag selects both this layout and the default static xml name in
                // resolveXmlNames.
                val layoutId = if(isAcross) {
                    R.layout.opay_ft_outcomes_layout_across_markting
                } else {
                    R.layout.opay_ft_outcomes_layout_markting
                }
                // Inflated against the container so its layout params are resolved, but not
                // attached, because it is added explicitly below.
                val layoutView = LayoutInflater.from(it)
                    .inflate(layoutId, layout, false)
                val list = layoutView.findViewById<COUIRecyclerView>(R.id.market_list)
                val bannerList = layoutView.findViewById<RecyclerView>(R.id.banner_list)
                // Clears any dynamic view already added, so the native layout replaces it rather
                // than sitting beside it.
                layout.removeAllViews()
                layout.addView(layoutView, layoutView.layoutParams)
                // Hands the two lists found by id to the caller for binding; this runs after each
                // native inflation, including repeated fallbacks.
                bindListsCallback(list, bannerList)
            }
        }
    }

    /**
     * Reloads after a successful background update, re-reading the config so a newly fetched xml
     * name is used.
     */
    private fun updateView() {
        activityRef.get()?.let {
            PayLogUtil.logInfoWithTag(TAG, "updateView")
            val cloudConfig = ConfigHelper.getCloudConfig()
            val dynamicConfig = cloudConfig?.dynamicConfig
            val xmlAliasName = resolveXmlNames()
            val jsonStr = outcomesParam?.toJson()
            // Prefers the alias without checking resource existence, and uses the configured alias
            // name as the load key, falling back to "marketing".
            DynamicUiHelper.startAsyncLoad(
                it,
                xmlAliasName.first ?: xmlAliasName.second,
                dynamicConfig?.dynamicXmlAliasName ?: "marketing",
                DynamicParentLayout.RELATIVELAYOUT_PARAMS,
                loadFinishCallbackFun = { _, updateViewWrapper ->
                    var loadSuccess = false
                    val contentView = updateViewWrapper.view
                    if (contentView != null) {
                        val layout = layoutRef.get()
                        if (layout != null) {
                            // Unlike the first load, this replaces the current content so the
                            // refreshed view is not stacked under the old one.
                            layout.removeAllViews()
                            layout.addView(contentView, updateViewWrapper.layoutParams)
                            loadSuccess = true
                        }
                    }
                    if (!loadSuccess) {
                        PayLogUtil.logErrorWithTag(TAG, "updateView dynamic view is null")
                        loadNativeView()
                        AutoTrace.get().upload(
                            AnalyticsEvents.buildDynamicUiExceptionParams(
                                "dynamic_ui_load_fail",
                                "updateView dynamic view is null"
                            )
                        )
                    }
                },
                jsonStr = jsonStr
            )
        }
    }

    /**
     * 解析xml名称，自动判断走哪个xml资源
     */
    private fun resolveXmlNames(): Pair<String?, String> {
        // The first element is the preferred xml name and the second is the bundled default for
        // the current orientation.
        val cloudConfig = ConfigHelper.getCloudConfig()
        val dynamicConfig = cloudConfig?.dynamicConfig
        var aliasName: String? = null
        val defaultStaticXmlName = if(isAcross) {
            "across_outcome_marketing_40400.xml"
        } else {
            "outcome_marketing_40400.xml"
        }
        // A null config, null name or empty name all fall back to the default static xml, so the
        // first element is then the same as the second.
        if (dynamicConfig?.dynamicXmlName.isNullOrEmpty()) {
            aliasName = defaultStaticXmlName
        } else {
            // Across pages use an "across_"-prefixed copy of the configured name; for example
            // "promo.xml" becomes "across_promo.xml".
            aliasName = if (isAcross) {
                "across_"  + dynamicConfig?.dynamicXmlName
            } else {
                dynamicConfig?.dynamicXmlName
            }
        }
        // 优先使用动态资源--若动态资源 优先获取本地资源，若不存在，则获取本地占位xml加载最新动态资源
        return Pair(aliasName, defaultStaticXmlName)
    }

    /**
     * Reports only a missing dynamicConfig, which also covers a missing cloud config; a present
     * config with an unknown type is not reported.
     */
    private fun reportMissingConfig(dynamicConfig: DynamicConfig?) {
        if (dynamicConfig == null) {
            AutoTrace.get().upload(
                AnalyticsEvents.buildDynamicUiExceptionParams(
                    "exception_cloud_torranor_error",
                    "cloudConfig error"
                )
            )
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Runs once per creation of the owner, and all loading starts here.
        loadDynamicUi()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Removes the pending timeout so it cannot inflate the native layout after the owner is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Named Runnable wrapper used as the timeout; whenever run, it reports true to its callback.
     */
    class CheckResultRunnable(private val checkResultCallbackFun: (Boolean) -> Unit) : Runnable {
        override fun run() {
            checkResultCallbackFun(true)
        }
    }
}
