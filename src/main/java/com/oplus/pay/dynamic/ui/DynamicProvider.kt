/*
 * Exposes, under an ARouter route, a dynamic UI engine that starts RapidManager once, reports
 * whether downloaded script files exist, and loads views asynchronously into an Activity. Callers
 * first call initialize, which picks a log level, a test environment flag and a region, then
 * starts RapidManager. From RapidManager's init callback it may request a cloud refresh of
 * scripts, depending on the cloud config and the version numbers. startAsyncLoadByID resolves a
 * module ID to a view name and hands off to startAsyncLoad, which passes loader results to the
 * caller's callbacks in a ViewWrapper. Nearly every method first asks PatchProxy whether a patch
 * replaces it, and if so returns that result instead of running its own body.
 */
package com.oplus.pay.dynamic.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import androidx.activity.ComponentActivity
import androidx.lifecycle.ComputableLiveData
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import engine.AttributeValue
import check.CheckSafeTask
import check.MarketingLuaModules
import app.rapid.layout.AbsListParamsFactory
import app.rapid.layout.AbsoluteParamsFactory
import app.rapid.layout.ConstraintParamsFactory
import layout.FrameParamsFactory
import layout.LinearParamsFactory
import layout.RecyclerParamsFactory
import layout.RelativeParamsFactory
import com.alibaba.android.arouter.launcher.ARouter
import app.update.PatchListener
import utils.FileUtils
import wrapper.ViewWrapper
import app.xml.AsyncRapidLoader
import com.alibaba.android.arouter.facade.annotation.Route
import com.heytap.nearx.dynamicui.RapidManager
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView
import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.DynamicCloudSwitch
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.dynamic.ui.api.provider.DynamicEnv
import com.oplus.pay.dynamic.ui.api.provider.IDynamicEnvProvider
import com.oplus.pay.dynamic.ui.api.provider.IDynamicUIApi
import dynamic.lua.DynamicVersionHelper
import dynamic.lua.LuaXmlMapLoader
import dynamicui.core.DynamicUiConfig
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callers reach this provider through the route path below rather than by constructing it, so the
 * path string must stay in step with the callers' lookup.
 */
@Route(path = "/Dynamic_ui_config/provider")
class DynamicProvider : IDynamicUIApi {
    // Tells whether the given script, or any dynamic file at all, exists locally.
    class FilesExistLiveData(private val fileName: String?, private val provider: DynamicProvider) :
            ComputableLiveData<Boolean>() {
        /**
         * Redirect holder that each PatchProxy.proxy call in this nested class passes in, so a
         * patch can take over compute or queryFilesExist.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Runs when the ComputableLiveData needs a value and becomes the LiveData's Boolean;
         * without a patch it simply delegates to queryFilesExist.
         */
        override fun compute(): Boolean {
            val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 5394, arrayOf<Class<*>>(),
                    Any::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }
            return queryFilesExist()
        }

        /**
         * Looks at the top-level entries of the base directory. With a script name it asks
         * checkXmlFileExist for that name; without one it only asks whether any entry has
         * children.
         */
        fun queryFilesExist(): Boolean {
            val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 5393, arrayOf<Class<*>>(),
                    Boolean::class.javaObjectType)
            if (result.isSupported) {
                return result.result as Boolean
            }
            // listFiles returns null when the base directory is missing or not a directory; both
            // branches below accept that null.
            val dynamicsFiles = File(FileUtils.getBaseDir()).listFiles()
            val scriptName = fileName
            if (scriptName != null) {
                // Delegates through the companion helper so the search rules stay in one place,
                // checkXmlFileExist.
                return checkXmlFileExistStatic(provider, dynamicsFiles, scriptName)
            }
            // Elvis binds tighter than the comparison, so an entry counts only when it has at
            // least one child. Example: entries [a (0 children), b (2 children)] gives true, and a
            // null array gives false.
            return dynamicsFiles?.any { it?.listFiles()?.size ?: 0 > 0 } == true
        }
    }

    /**
     * Listener handed to RapidManager at init. On a successful file update it records the server
     * version as the local version, then always forwards the result to the caller.
     */
    class DynamicUpdateFileCallback(private val updateFileCallbackFunc: (Boolean) -> Unit) : PatchListener {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Read once, at the first successful update, and reused for later successful updates on
         * the same listener.
         */
        private val serverDynamicVersion: Int by lazy {
            DynamicVersionHelper.readDescDynamicVersion()
        }

        /**
         * The Boolean is passed to PatchProxy as a byte, 1 or 0, because the argument array holds
         * boxed objects.
         */
        override fun onFileUpdated(result: Boolean) {
            if (PatchProxy.proxy(arrayOf<Any?>((if (result) 1 else 0).toByte()), this, changeQuickRedirect, false, 5390,
                            arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported) {
                return
            }
            PayLogUtil.logInfoWithTag(TAG, "update dynamic File result:$result")
            // On failure the stored local version is left as it is, so the next version comparison
            // still sees the old number.
            if (result) {
                DynamicVersionHelper.saveLocalDynamicVersion(serverDynamicVersion)
            }
            // Called for both outcomes, so the caller learns about failures as well as successes.
            updateFileCallbackFunc.invoke(result)
        }
    }

    companion object {
        /**
         * Shared by the companion's static helpers and the instance methods when they call
         * PatchProxy.proxy.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        private const val TAG = "DynamicProvider"

        /**
         * Static bridge that lets FilesExistLiveData reach the provider's private search. The true
         * flag in the proxy call marks it as static, so no receiver is passed.
         */
        @JvmStatic
        fun checkXmlFileExistStatic(provider: DynamicProvider, dynamicsFiles: Array<File>?, fileName: String): Boolean {
            val result = PatchProxy.proxy(arrayOf<Any?>(provider, dynamicsFiles, fileName), null, changeQuickRedirect, true,
                    5388, arrayOf<Class<*>>(DynamicProvider::class.java, Array<File>::class.java, String::class.java),
                    Boolean::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }
            return provider.checkXmlFileExist(dynamicsFiles, fileName)
        }

        /**
         * Ties the loaded view to the Activity's lifecycle and then hands the result to the
         * caller. The observer is registered before the callback fires, so lifecycle events after
         * loading reach the view's parser.
         */
        private fun notifyLoadFinished(activity: Activity, loadFinishCallbackFun: (Context, ViewWrapper) -> Unit,
                                       rapidContext: Context?, viewName: String?, view: IRapidView?) {
            if (PatchProxy.proxy(arrayOf<Any?>(activity, loadFinishCallbackFun, rapidContext, viewName, view), null,
                            changeQuickRedirect, true, 5386,
                            arrayOf<Class<*>>(Activity::class.java, Function2::class.java, Context::class.java,
                                    String::class.java, IRapidView::class.java), Void.TYPE).isSupported) {
                return
            }
            // Plain Activity instances get no lifecycle forwarding; only the wrapper callback
            // below runs for them.
            if (activity is ComponentActivity) {
                activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    @SuppressLint("WrongConstant")
                    override fun onDestroy(owner: LifecycleOwner) {
                        if (PatchProxy.proxy(arrayOf<Any?>(owner), this, changeQuickRedirect, false, 5399,
                                        arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        super.onDestroy(owner)
                        // Destroy is forwarded as code 3, pause as 2 and resume as 1. Each is sent
                        // with an empty string and skipped when the view or its parser is null.
                        view?.parser?.notify(3, "")
                    }

                    @SuppressLint("WrongConstant")
                    override fun onPause(owner: LifecycleOwner) {
                        if (PatchProxy.proxy(arrayOf<Any?>(owner), this, changeQuickRedirect, false, 5397,
                                        arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        super.onPause(owner)
                        view?.parser?.notify(2, "")
                    }

                    @SuppressLint("WrongConstant")
                    override fun onResume(owner: LifecycleOwner) {
                        if (PatchProxy.proxy(arrayOf<Any?>(owner), this, changeQuickRedirect, false, 5398,
                                        arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        super.onResume(owner)
                        view?.parser?.notify(1, "")
                    }
                })
            }
            // Bundles the native view, its name, the parser's layout params, the data object and
            // the IRapidView itself. Any of these may be null when view is null.
            val viewWrapper = ViewWrapper(
                    view?.view, viewName,
                    view?.parser?.params?.layoutParams,
                    view?.dataObject, view)
            // rapidContext is asserted non-null here, so the loader must always supply a context
            // when it reports completion.
            loadFinishCallbackFun.invoke(rapidContext!!, viewWrapper)
        }

        /**
         * Bridges the loader's two-string action callback to the caller's one-string callback.
         * Only p0 is passed on, and p1 appears only in the log.
         */
        private fun notifyActionCallback(actionCallbackFunc: (String) -> Unit, p0: String?, p1: String?) {
            if (PatchProxy.proxy(arrayOf<Any?>(actionCallbackFunc, p0, p1), null, changeQuickRedirect, true, 5387,
                            arrayOf<Class<*>>(Function1::class.java, String::class.java, String::class.java),
                            Void.TYPE).isSupported) {
                return
            }
            PayLogUtil.logErrorWithTag(TAG, "P0:" + p0 + " p1:" + p1)
            // p0 is asserted non-null before the caller's callback runs.
            actionCallbackFunc.invoke(p0!!)
        }

        /**
         * Static entry used by the RapidManager init callback so that the check runs on the
         * provider passed in.
         */
        private fun runScriptUpdateCheck(provider: DynamicProvider) {
            if (PatchProxy.proxy(arrayOf<Any?>(provider), null, changeQuickRedirect, true, 5385,
                            arrayOf<Class<*>>(DynamicProvider::class.java), Void.TYPE).isSupported) {
                return
            }
            provider.checkAndUpdateScript()
        }
    }

    /**
     * Guards initialize so RapidManager is set up at most once per provider, even with concurrent
     * callers.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Read lazily on first use and then cached, so getVersion and the update check keep this value
     * even after DynamicUpdateFileCallback saves a newer one.
     */
    private val localDynamicVersion: Int by lazy {
        DynamicVersionHelper.getLocalDynamicVersion(AppContext.getAppContext())
    }

    /**
     * Maps the alias used in layouts to the real view name. It must run before the loader resolves
     * the alias.
     */
    private fun registerNativeView(viewAlias: String, viewRealName: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(viewAlias, viewRealName), this, changeQuickRedirect, false, 5376,
                        arrayOf<Class<*>>(String::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        // A fresh one-entry map is built on each call and merged into RapidManager's native view
        // registry.
        val nativeView = ArrayMap<String, String>()
        nativeView[viewAlias] = viewRealName
        RapidManager.getInstance().addNativeViewsMap(nativeView)
    }

    // Every sub-directory whose name ends with "xml" is searched for the file.
    @SuppressLint("SuspiciousIndentation")
    private fun checkXmlFileExist(dynamicsFiles: Array<File>?, fileName: String): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any?>(dynamicsFiles, fileName), this, changeQuickRedirect, false, 5383,
                arrayOf<Class<*>>(Array<File>::class.java, String::class.java), Boolean::class.java)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Searches two levels below the base directory: each top-level entry, then its children
        // whose names end in "xml", then their direct files matched by exact name. A null array
        // skips straight to the false result.
        dynamicsFiles?.forEach { subs ->
            subs.listFiles()?.forEach {
                if (it?.name?.endsWith("xml", true) == true) {
                    val exitFileXml = it.listFiles()
                            ?.firstOrNull { file ->
                                file.isFile && file.name == fileName
                            } != null
                    PayLogUtil.logInfoWithTag(TAG, fileName + "checkXmlFileExist:" + exitFileXml)
                    // Returning from inside forEach leaves the whole function, so it happens only
                    // on a match. Otherwise later "xml" directories are still checked.
                    if (exitFileXml) return true

                }
            }
        }
        PayLogUtil.logInfoWithTag(TAG, fileName + "checkXmlFileExist:" + false)
        return false
    }

    /**
     * Decides whether to request a script refresh. Example: forced off, switch on, local 3 and
     * server 5 refreshes; local 0 never refreshes unless forced, because a local version of 0
     * fails the version condition.
     */
    private fun checkAndUpdateScript() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 5373, arrayOf<Class<*>>(),
                        Void.TYPE).isSupported) {
            return
        }
        // Without cloud config nothing is forced, the switch counts as off and the server version
        // becomes 0, so no refresh happens.
        val dynamicConfig = ConfigHelper.getCloudConfig()?.dynamicConfig
        val isScriptForceUpdate = dynamicConfig?.dynamicScriptForceUpdate ?: false
        val isScriptCheck = dynamicConfig != null && DynamicCloudSwitch.DYNAMIC_CHECK_SCRIPT_UPDATE_ON.value == dynamicConfig.switch
        val serverDynamicVersion = dynamicConfig?.version ?: 0
        val checkVersionCodeCondition = localDynamicVersion > 0 && localDynamicVersion < serverDynamicVersion
        PayLogUtil.logInfoWithTag(TAG, "initDynamicUi#checkScriptUpdate:$isScriptCheck checkVersionCodeCondition:$checkVersionCodeCondition dynamicScriptForceUpdate:$isScriptForceUpdate")
        if (isScriptForceUpdate || (isScriptCheck && checkVersionCodeCondition)) {
            // Any exception from the refresh is caught and dropped, so the init callback that
            // calls this method never fails because of it.
            kotlin.runCatching {
                PayLogUtil.logInfoWithTag(TAG, "updateCouldFile")
                RapidManager.getInstance().getConfigSource().refresh()
            }
        }
    }

    /**
     * Resolved on each read through the ARouter route below. It is null when navigation throws or
     * finds nothing, and initialize then treats the environment as RELEASE.
     */
    private val dynamicEnvProvider: IDynamicEnvProvider?
        get() {
            val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 5374, arrayOf<Class<*>>(),
                    IDynamicEnvProvider::class.java)
            if (result.isSupported) {
                return result.result as IDynamicEnvProvider?
            }
            return try {
                ARouter
                        .getInstance()
                        .build("/Pay_Dynamic_ui_config_Env/config")
                        .navigation()
            } catch (e: Exception) {
                null
            }
                    ?.let { it as IDynamicEnvProvider }
        }

    /**
     * Returns null when initData is null; otherwise a single-entry map carrying the raw string
     * under the fixed key.
     */
    private fun createInitDataMap(initData: String?): Map<String, AttributeValue>? {
        val result = PatchProxy.proxy(arrayOf<Any?>(initData), this, changeQuickRedirect, false, 5380,
                arrayOf<Class<*>>(String::class.java), Map::class.java)
        if (result.isSupported) {
            return result.result as Map<String, AttributeValue>?
        }
        return initData?.let {
            ArrayMap<String, AttributeValue>().also { dataMap ->
                dataMap["key_dynamic_init_data"] = AttributeValue(initData)
            }
        }
    }

    /**
     * The order matters: RapidManager is initialized first, then the safety check and Lua modules
     * run, and only then are network requests enabled.
     */
    private fun initRapidManager(rapidContext: Context, logLevel: RapidDynamicuiInfo.LogLevel, env: Boolean,
                                 region: RapidDynamicuiInfo.RapidAreaCode,
                                 updateFileCallbackFunc: (Boolean) -> Unit, initDataMap: ArrayMap<String, String?>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(rapidContext, logLevel, (if (env) 1 else 0).toByte(), region,
                                updateFileCallbackFunc, initDataMap), this, changeQuickRedirect, false, 5372,
                        arrayOf<Class<*>>(Context::class.java, RapidDynamicuiInfo.LogLevel::class.java, Boolean::class.java,
                                RapidDynamicuiInfo.RapidAreaCode::class.java, Function1::class.java, ArrayMap::class.java),
                        Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag(TAG, "DynamicProvider: logLevel:" + logLevel + " ENV:" + env + "  region:" + region)
        // Uses the application context rather than the passed context. initDataMap is attached as
        // extras only when it is non-null.
        RapidManager.getInstance().init(
                RapidDynamicuiInfo.Builder().context(rapidContext.applicationContext)
                        .productId("dynamic-ui")
                        .moduleId("dynamic-ui_1916")
                        .areaCode(region)
                        .logLevel(logLevel)
                        .testEnv(env)
                        .initCallback {
                            // this is the provider, captured by the lambda, so the check reads
                            // this instance's cached local version.
                            runScriptUpdateCheck(this)
                        }
                        .listener(DynamicUpdateFileCallback(updateFileCallbackFunc)
                        )
                        .also { builder -> initDataMap?.let { builder.extras(it) } }
                        .build()
        )
        // Runs right after RapidManager.init returns, before network requests are enabled.
        CheckSafeTask.run()
        MarketingLuaModules.load()
        RapidManager.getInstance().setNetRequestEnable(true)
    }

    /**
     * Picks the factory class the loader uses to build layout params matching the parent container
     * type.
     */
    private fun getLayoutParamsClass(parentLayout: DynamicParentLayout): Class<*> {
        val result = PatchProxy.proxy(arrayOf<Any?>(parentLayout), this, changeQuickRedirect, false, 5381,
                arrayOf<Class<*>>(DynamicParentLayout::class.java), Class::class.java)
        if (result.isSupported) {
            return result.result as Class<*>
        }
        // The when has no else branch, so adding a new DynamicParentLayout value stops compilation
        // until it is mapped here.
        return when (parentLayout) {
            DynamicParentLayout.LINEAR_LAYOUT_PARAMS -> LinearParamsFactory::class.java
            DynamicParentLayout.ABS_LISTVIEW_LAYOUT_PARAMS -> AbsListParamsFactory::class.java
            DynamicParentLayout.AB_SOLUTE_LAYOUT_PARAMS -> AbsoluteParamsFactory::class.java
            DynamicParentLayout.CONSTRAINT_LAYOUT_PARAMS -> ConstraintParamsFactory::class.java
            DynamicParentLayout.FRAME_LAYOUT_PARAMS -> FrameParamsFactory::class.java
            DynamicParentLayout.RECYCLER_VIEW_LAYOUT_PARAMS -> RecyclerParamsFactory::class.java
            DynamicParentLayout.RELATIVELAYOUT_PARAMS -> RelativeParamsFactory::class.java
        }
    }

    override fun init(context: Context) {

    }

    /**
     * updateFileCallbackFunc is accepted but not passed to the loader. File update results come
     * only through the listener set up in initialize.
     */
    override fun startAsyncLoad(activity: Activity, viewRealName: String, viewAlias: String, parentLayoutParams: DynamicParentLayout,
                                initData: String?, loadFinishCallbackFun: (Context, ViewWrapper) -> Unit,
                                updateFileCallbackFunc: (Boolean) -> Unit, actionCallbackFunc: (String) -> Unit) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, viewRealName, viewAlias, parentLayoutParams, initData,
                                loadFinishCallbackFun, updateFileCallbackFunc, actionCallbackFunc), this,
                        changeQuickRedirect, false, 5377,
                        arrayOf<Class<*>>(Activity::class.java, String::class.java, String::class.java,
                                DynamicParentLayout::class.java, String::class.java, Function2::class.java,
                                Function1::class.java, Function1::class.java), Void.TYPE).isSupported) {
            return
        }
        // Registration comes first so the alias given to asyncLoad already resolves to the real
        // view name.
        registerNativeView(viewAlias, viewRealName)
        val initDataMap = createInitDataMap(initData)
        val clz = getLayoutParamsClass(parentLayoutParams)
        val loader = AsyncRapidLoader()
        // Loads on a new AsyncRapidLoader for each call. Its completion is routed to
        // notifyLoadFinished and its actions to notifyActionCallback.
        loader.asyncLoad(
            activity, viewAlias, clz, initDataMap,
            { rapidContext: Context?, viewName: String?, view: IRapidView? ->
                notifyLoadFinished(
                    activity,
                    loadFinishCallbackFun,
                    rapidContext,
                    viewName,
                    view
                )
            }
        ) { p0: String?, p1: String? -> notifyActionCallback(actionCallbackFunc, p0, p1) }
    }

    /**
     * Resolves a module ID to a view name, then loads it with the module ID used as the alias.
     */
    override fun startAsyncLoadByID(
        activity: Activity,
        moduleId: String,
        parentLayoutParams: DynamicParentLayout,
        initData: String?,
        loadFinishCallbackFun: (Context, ViewWrapper) -> Unit,
        updateFileCallbackFunc: (Boolean) -> Unit,
        loadErrorCallbackFun: (String) -> Unit,
        actionCallbackFunc: (String) -> Unit
    ) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, moduleId, parentLayoutParams, initData, loadFinishCallbackFun,
                                updateFileCallbackFunc, loadErrorCallbackFun, actionCallbackFunc), this,
                        changeQuickRedirect, false, 5384,
                        arrayOf<Class<*>>(Activity::class.java, String::class.java, DynamicParentLayout::class.java,
                                String::class.java, Function2::class.java, Function1::class.java, Function1::class.java,
                                Function1::class.java), Void.TYPE).isSupported) {
            return
        }
        // The fallback map is tried first, and the Activity-based map only when that lookup is
        // null or empty.
        var viewRealName = LuaXmlMapLoader.getLuaXmlMapWithFallback()[moduleId]
        if (TextUtils.isEmpty(viewRealName)) {
            viewRealName = LuaXmlMapLoader.getLuaXmlMap(activity)[moduleId]
        }
        // When neither map has a non-empty name, only loadErrorCallbackFun runs, with the module
        // ID, and nothing is loaded.
        if (TextUtils.isEmpty(viewRealName)) {
            loadErrorCallbackFun.invoke(moduleId)
        } else {
            startAsyncLoad(
                activity,
                viewRealName!!,
                moduleId,
                parentLayoutParams,
                initData,
                loadFinishCallbackFun,
                updateFileCallbackFunc,
                actionCallbackFunc
            )
        }
    }

    /**
     * Gives LiveData that is true when the named script exists under an "xml" directory. The
     * RestrictedApi suppression covers the use of ComputableLiveData.
     */
    @SuppressLint("RestrictedApi")
    override fun getLoadingState(scriptName: String): LiveData<Boolean> {
        val result = PatchProxy.proxy(arrayOf<Any?>(scriptName), this, changeQuickRedirect, false, 5382,
                arrayOf<Class<*>>(String::class.java), LiveData::class.java)
        if (result.isSupported) {
            return result.result as LiveData<Boolean>
        }
        // Sets the application context on DynamicUiConfig before the LiveData is created and can
        // compute.
        DynamicUiConfig.setContext(AppContext.getAppContext())
        return FilesExistLiveData(scriptName, this).liveData as LiveData<Boolean>
    }

    /**
     * Only the first call does any work. Later calls, with their callbacks and maps, are ignored.
     */
    override fun initialize(context: Context, updateFileCallbackFunc: (Boolean) -> Unit,
                               initDataMap: ArrayMap<String, String?>) {
        if (PatchProxy.proxy(arrayOf<Any?>(context, updateFileCallbackFunc, initDataMap), this, changeQuickRedirect,
                        false, 5371, arrayOf<Class<*>>(Context::class.java, Function1::class.java, ArrayMap::class.java),
                        Void.TYPE).isSupported) {
            return
        }
        if (initialized.compareAndSet(false, true)) {
            val logLevel = if (AppContext.isLoggable()) RapidDynamicuiInfo.LogLevel.LEVEL_VERBOSE else RapidDynamicuiInfo.LogLevel.LEVEL_NONE
            // true only when an environment provider exists and reports TEST; a missing provider
            // counts as RELEASE.
            val env = (DynamicEnv.TEST == (dynamicEnvProvider?.getEnv() ?: DynamicEnv.RELEASE))
            val currentRegion = PhoneSystemHelper.currentRegion
            // The China flavor always maps to CN regardless of region. Otherwise the region "IN"
            // maps to SA, and every other region, including null, maps to SEA.
            val region = when {
                BizHelper.isFlavorChina() -> RapidDynamicuiInfo.RapidAreaCode.CN
                "IN".equals(currentRegion) -> RapidDynamicuiInfo.RapidAreaCode.SA
                else -> RapidDynamicuiInfo.RapidAreaCode.SEA
            }
            initRapidManager(context, logLevel, env, region, updateFileCallbackFunc, initDataMap)
            PayLogUtil.logInfoWithTag(TAG, "hasInit:initDynamicUi")
        }
    }

    /**
     * Returns the version read on first access to localDynamicVersion, not one re-read from
     * storage.
     */
    override fun getVersion(): Int {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 5379, arrayOf<Class<*>>(),
                Int::class.java)
        if (result.isSupported) {
            return result.result as Int
        }
        return localDynamicVersion
    }
}
