/*
 * Manages one product's cloud configs: it installs bundled asset configs, scans the local config
 * directories and asks a lazily built update component to check or download configs from the
 * network. Most paths share the same ConfigStore: its pending ids are merged with caller keys and
 * default configs before each network call, and failures are reported through it. Validation
 * should run first, because it registers defaults and installs asset configs before the local
 * scan. The class also implements ConfigCallback and ConfigResultListener, passing loaded results,
 * errors, events and task stats back to the controller.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils
import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LocalSourceCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LogicDispatcher
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.impl.ConfigStore
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.LogUtil
import config.ConfigCallback
import config.ConfigLoader
import config.LocalConfigSource
import app.retry.DefaultRetryPolicy
import app.retry.RetryPolicy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The private constructor means instances are built through Factory.create, which only forwards
 * its arguments.
 */
internal class DataSourceManager private constructor(
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val statType: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions,
    private var defaultConfigs: List<String>
) : ConfigCallback<ConfigData>, ConfigResultListener {

    /**
     * The store gets this manager as its callback, so the store's results come back through
     * onResult and the other overrides below.
     */
    private val configStore = ConfigStore(this, dirConfig, controller.logger)

    /**
     * Starts empty and is replaced by each fetchConfigs call; hasUnfetchedConfigs reads the list
     * from the last fetch.
     */
    private var checkedConfigs: List<String> = CopyOnWriteArrayList()

    /**
     * Debug builds use the test environment's value; other builds use the fixed constant. The
     * result goes to the asset install task and to the update component.
     */
    private fun signatureKey2() = if (controller.isDebug) {
        TestEnv.cloudConfigSignatureKey()
    } else {
        "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
    }

    /**
     * Passed as a function reference, so install tasks can reach the store's trace for a config
     * id.
     */
    private fun trace2(configId: String) = configStore.trace(configId)


    private fun getConfigsLogic() = configsLogic.value

    private fun logMessage(message: Any, tag: String = "DataSource") {
        controller.logger.log(tag, message.toString())
    }

    /**
     * Kotlin lazy, so this is built once, on first use. If no ConfigLoader service is registered,
     * the value is null, and every caller's ?. call does nothing and returns false or Unit.
     */
    private val configsLogic = lazy {
        val http = controller.getService(ICloudHttpClient::class.java)
            ?: ICloudHttpClient.defaultClient()

        val configLoader = controller.getService(ConfigLoader::class.java)
        val retryPolicy = controller.getService(RetryPolicy::class.java)
            ?: DefaultRetryPolicy()
        configLoader?.run {
            CoinItem(
                CheckUpdateRequester(
                    http,
                    controller,
                    productId,
                    matchConditions
                ),
                dirConfig, controller, configStore, http,
                configLoader,
                retryPolicy, signatureKey2(), this@DataSourceManager
            )
        }
    }

    /**
     * 如果配置拉取开关打开 ,拉取队列就不为空, 则拉取配置文档, 否则直接忽略.
     *
     * @param keyList 服务号的队列
     */
    fun fetchConfigsIfEnabled(
        context: Context,
        keyList: MutableList<String>,
        retry: Boolean = true
    ): Boolean {
        // Stays false when the cloud updater is disabled, so no request is made in that case.
        var result = false
        if (controller.cloudUpdater.isEnabled()) {
            // 待更新的配置
            val checkedConfigs = keyList + configStore.requestingConfigs() + defaultConfigs
            // Duplicates are not removed. For example, keys ["a"], pending ["b"] and defaults
            // ["a"] give ["a","b","a"]; only an entirely empty list skips the request.
            if (checkedConfigs.isEmpty()) return false
            result = getConfigsLogic()?.checkUpdate(
                context, productId,
                checkedConfigs.toList(), retry, false
            ) ?: false
        }
        return result
    }

    fun checkLocalConfigs(): List<ConfigData> {
        logMessage(
            "start checkout local configFiles and do merge when duplicated.",
            "DataSource"
        )

        // If loading fails, the error is logged under the "Request" tag and reported, and an empty
        // list is returned, so callers never get an exception from the scan.
        val newConfigList = try {
            dirConfig.loadLocalConfigs()
        } catch (e: Exception) {
            logMessage(
                "checkUpdateRequest failed, reason is $e",
                "Request"
            )
            controller.reportError(e.message ?: "", e)
            CopyOnWriteArrayList<ConfigData>()
        }

        logMessage(
            "refresh local configs and newConfigList is $newConfigList",
            "DataSource"
        )
        return newConfigList
    }

    fun validateLocalConfigs(
        context: Context,
        localConfigs: List<LocalConfigSource>,
        defaultConfigs: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {
        // The steps must run in this order: register defaults, install assets, then scan. The scan
        // reads the directories that the install tasks have just written.
        configStore.registerConfigs(defaultConfigs)
        // 第一步： 将本地配置 ( 从 Asset 中读取 ) 解压并检验, 如果成功则安装到对应目录中.
        val assetConfigs = copyAssetConfigs(context, localConfigs)
        configStore.addLocalConfigs(assetConfigs)
        // 第二步： 检查本地配置文件
        val newConfigList = checkLocalConfigs()
        // The caller gets the scanned list plus a deferred refresh of the store, so it decides
        // whether and when to apply them.
        callback(newConfigList) { getConfigManager().refreshConfigs(newConfigList) }
    }


    private fun copyAssetConfigs(
        context: Context, localConfigs: List<LocalConfigSource>
    ): List<ConfigData> {
        // Each source is handled in its own try block, so one bad asset is logged and reported
        // while the rest still install.
        val newConfigs = CopyOnWriteArrayList<ConfigData>()

        localConfigs.forEach {
            try {
                val configData = LocalSourceCloudTask(
                    dirConfig, it.bytes().inputStream(),
                    signatureKey2(), ::trace2
                ).runLogic()

                if (configData.isSuccess()) {
                    @Suppress("NON_EXHAUSTIVE_WHEN")
                    when (configData.data()!!.type()) {
                        1 -> {
                            logMessage(
                                "Local unzip ConfigItem[${configData.data()?.configId()}] and copy to database dir: $configData",
                                "Asset"
                            )
                            DatabaseHandleCloudTask(dirConfig, configData, null).runLogic()
                        }
                        2 -> {
                            logMessage(
                                "Local unzip ConfigItem[${configData.data()?.configId()}] and copy to file dir: $configData",
                                "Asset"
                            )
                            FileHandleCloudTask(dirConfig, configData, null).runLogic()
                        }

                        3 -> {
                            logMessage(
                                "Local unzip ConfigItem[${configData.data()?.configId()}] and copy to ZipFile dir: $configData",
                                "Asset"
                            )
                            PluginFileHandlerCloudTask(dirConfig, configData, null).runLogic()
                        }
                    }
                    // Only data that passed LocalSourceCloudTask's check is returned; failed
                    // checks are just logged.
                    newConfigs += configData.data()!!
                } else {
                    logMessage(
                        "Local ConfigItem[${configData.data()?.configId()}] ," +
                            "$configData" +
                            " taskName:LocalSourceCloudTask checkFileFailed",
                        "Asset"
                    )
                }
            } catch (e: Exception) {
                logMessage(
                    "copy default assetConfigs failed: $e",
                    "Asset"
                )
                controller.reportError(
                    e.message ?: "copy default assetConfigs failed: ", e
                )
            }
        }
        return newConfigs
    }

    companion object Factory {

        fun create(
            controller: TangramConfigCtrl,
            productId: String,
            statType: Int,
            dirConfig: DirConfig,
            matchConditions: MatchConditions,
            defaultConfigs: List<String>
        ): DataSourceManager {
            return DataSourceManager(
                controller,
                productId,
                statType,
                dirConfig,
                matchConditions,
                defaultConfigs
            )
        }
    }


    /**
     * Synchronized, so concurrent callers fail the pending list one at a time. Each pending id
     * gets a notifyFailure with code -4.
     */
    @Synchronized
    fun failPendingRequests() {
        requestingList()
            .forEach {
                configStore.notifyFailure(
                    0, it,
                    -4,
                    IllegalStateException(
                        "request configs failed [timeInterval or network Useless] when checking update.."
                    )
                )
            }
    }

    /**
     * check新的配置后的回调,用于打点
     */
    fun applyConfigUpdate(configId: String, version: Int, code: Int) {
        controller.onConfigChecked(version, configId, code)
    }

    fun fetchConfigs(
        context: Context,
        keyList: MutableList<String>,
        retry: Boolean = true
    ): Boolean {
        var result = false
        // Unlike fetchConfigsIfEnabled, this does not check whether the cloud updater is enabled,
        // and it stores the merged list in the field.
        checkedConfigs = keyList + requestingList() + defaultConfigs
        if (checkedConfigs.isNotEmpty()) {
            result = getConfigsLogic()?.requestConfigs(
                context,
                productId,
                checkedConfigs.toList(),
                retry
            ) ?: false
        } else {
            // When there is nothing to request, status 100 is reported and the method returns
            // false.
            controller.reportStatus(100)
        }
        return result
    }

    private fun requestingList() = configStore.requestingConfigs()

    // 是否存在本地未拉取过的配置
    fun hasUnfetchedConfigs(): Boolean {
        return try {
            // Merges the last fetched list, pending ids and defaults; blank ids are skipped.
            val checkItems = (checkedConfigs + requestingList() + defaultConfigs).toList()
            logMessage("检查的配置列表 : $checkItems")
            var needsUpdate = false
            if (checkItems.isNotEmpty()) {
                for (i in checkItems) {
                    if (TextUtils.isEmpty(i)) continue
                    // A config whose version comes back as the Int.MIN_VALUE default passed in
                    // counts as never fetched. One such id is enough to return true, and the loop
                    // stops there.
                    val version = dirConfig.getConfigVersion(i, Int.MIN_VALUE)
                    if (version == Int.MIN_VALUE) {
                        logMessage("说明存在未拉取过的配置,满足立即请求, 120s限制将不会阻塞")
                        needsUpdate = true
                        break
                    }
                }
            }
            needsUpdate
        } catch (e: Throwable) {
            // Any Throwable during the check gives false, so a failed check never reports that
            // configs are unfetched.
            false
        }
    }

    fun stopConfigsLogic() {
        getConfigsLogic()?.stop()
    }

    fun getConfigStore() = configStore

    /**
     * Returns the same ConfigStore as getConfigStore.
     */
    fun getConfigManager() = getConfigStore()

    /**
     * Registers the ids with the store only; the defaultConfigs field used when merging request
     * lists does not change.
     */
    fun addDefaultConfigs(configList: List<String>) {
        configStore.registerConfigs(configList)
    }

    /**
     * Forwards the loaded config's id, type and version to the update component; this does nothing
     * if it was never built.
     */
    override fun onResult(result: ConfigData) {
        getConfigsLogic()?.onConfigLoaded(
            result.configId(),
            result.type(), result.version()
        )
    }


    override fun reportError(msg: String, throwable: Throwable) {
        controller.reportError(msg, throwable)
    }


    override fun reportEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        controller.reportEvent(context, categoryId, eventId, map)
    }

    override fun onDataFailure(t: Throwable) {
        logMessage("on config Data loaded failure: $t")
    }

    /**
     * config_code, type and version on the item must be non-null, or the !! throws. Task log
     * messages go out under the "TASK" tag.
     */
    override fun createStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.create(
            statType, productId, configItem.config_code!!, configItem.type!!,
            configItem.version!!, matchConditions.statKey(),
            matchConditions.statExtras(), controller, configStore, {
                logMessage(
                    it,
                    "TASK"
                )
            }
        )
    }

    fun preloadIfConfigUnExists(context: Context, configId: String, forcePreLoad: Boolean) {
        val version = dirConfig.getLocalVersion(configId)
        // Acts only when the local version is 0 or below and no LogicDispatcher task is running
        // for this id; otherwise it returns without doing anything.
        if (version <= 0 && !LogicDispatcher.getInstance().isRunning(configId)) {
            // Without force, the caller gets the same -4 failure that failPendingRequests sends.
            if (!forcePreLoad) {
                configStore.notifyFailure(
                    0,
                    configId, -4,
                    IllegalStateException(
                        "request configs failed [timeInterval or network Useless] when checking update.."
                    )
                )
            } else {
                // With memory caching on and a nonzero cache state, the forced preload is skipped
                // with only a debug log; otherwise an update check runs for just this id.
                if (controller.isMemoryCached && dirConfig.cacheState() != 0) {
                    LogUtil.debug(
                        "preloadIfConfigUnExists",
                        "不进行请求更新"
                    )
                } else {
                    controller.checkUpdateForKeys(
                        false,
                        arrayOf(configId).toList()
                    )
                }
            }
        }
    }
}
