/*
 * Builds, caches and runs one cloud-config controller per device key and product id, holding its
 * services in a registry and its per-module entity providers in a map. CloudConfigBuilder.build
 * checks the product id, sets up the logger and update host, and reuses a live cached controller
 * from ccMap when there is one; otherwise it constructs a controller, registers the default or
 * supplied services and calls dispatchInit. initialize then hands the sources and service config
 * names to the data source manager, whose callback sets the ready flag and either requests an
 * update or notifies the local configs. Once ready, newEntityProvider and refreshConfig can
 * refresh single configs. Update requests are rate-limited against lastUpdateTime, and adapter and
 * converter lookups walk ordered factory lists.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context
import app.cloudconfig.domain.HostConfigProvider
import com.oplus.common.LogLevel
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.api.ArgsHelper
import com.oplus.nearx.cloudconfig.api.CloudConfigScope
import com.oplus.nearx.cloudconfig.api.CoinType
import com.oplus.nearx.cloudconfig.api.DefaultStatisticHandler
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.Fido2Log
import com.oplus.nearx.cloudconfig.api.ICloudConfig
import com.oplus.nearx.cloudconfig.api.OPlusStatisticHandler
import com.oplus.nearx.cloudconfig.api.RetryPolicy
import com.oplus.nearx.cloudconfig.api.StatisticHandler
import com.oplus.nearx.cloudconfig.bean.ConfigStatus
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.device.DeviceInfo
import com.oplus.nearx.cloudconfig.device.DeviceInfoFactory
import com.oplus.nearx.cloudconfig.device.DeviceKey
import com.oplus.nearx.cloudconfig.device.DeviceParams
import com.oplus.nearx.cloudconfig.impl.DebugUpdateHost
import com.oplus.nearx.cloudconfig.impl.DefaultEntityAdapter
import com.oplus.nearx.cloudconfig.impl.EntityConverterImpl
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import com.oplus.nearx.cloudconfig.proxy.ProxyManager
import com.oplus.nearx.cloudconfig.receiver.NetStateReceiver
import com.oplus.nearx.cloudconfig.stat.SafeCenterRepository2
import com.oplus.nearx.net.DefaultHttpClient
import com.oplus.nearx.net.HttpClient
import com.oplus.nearx.net.NetworkCallback
import logging.DomainLogger
import parser.AnnotationParser
import retry.DefaultRetryStrategy
import retry.RetryStrategy
import tracker.DefaultExceptionTracker
import tracker.ExceptionTracker
import app.network.host.CloudConfigStatus
import app.network.host.DynamicAreaLogger
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 云控控制器，内部持有业务实体，并自动创建代理
 */
class CloudConfigCtrl
/**
 * Only CloudConfigBuilder calls this constructor. sampleRate, prefix and deviceCode are not kept
 * as properties: they are used only by the property initializers that build instConfig and
 * dataSourceManager.
 */
private constructor(
    val context: Context,
    private val env: Env,
    private val logger: DomainLogger,
    sampleRate: Int,
    private val dataProviderFactory: EntityProvider.Factory<*>,
    private val entityConverterFactory: Fido2Log.Provider,
    private val entityAdapterFactories: CopyOnWriteArrayList<CoinType.Factory>,
    private val sources: MutableList<ArgsHelper>,
    private val services: MutableList<Class<*>>,
    private val productId: String,
    prefix: String,
    private val deviceInfo: DeviceInfo,
    private val debug: Boolean,
    private val netStateListening: Boolean,
    deviceCode: String
) : ExceptionHandler, ICloudConfig {

    companion object {
        /**
         * Keyed by deviceParams.toKey(productId). A WeakReference does not keep a controller
         * alive, so once no other reference to it remains, build finds a cleared entry and creates
         * a new controller.
         */
        val ccMap: ConcurrentHashMap<DeviceKey, WeakReference<CloudConfigCtrl>> by lazy {
            ConcurrentHashMap<DeviceKey, WeakReference<CloudConfigCtrl>>()
        }

        val initFlag = AtomicBoolean(false)
    }

    // Used when a cached controller is reused. It registers the config name (the first element of
    // each name/version pair) of every service with the data source manager, then calls
    // checkUpdate, which is still subject to the network check and the 120-second limit. A null or
    // empty array does nothing.
    private fun registerServices(services: Array<Class<*>>?) {
        if (!services.isNullOrEmpty()) {
            dataSourceManager.registerConfigs(
                services.map {
                    getServiceNameVersion(it).first
                }
            )
            checkUpdate()
        }
    }

    // findConverter searches only this list, which holds one factory, so that factory decides
    // every converter lookup.
    private val converters = listOf(EntityConverterImpl.factory())

    private val proxyManager = ProxyManager(this)

    private val serviceRegistry = ServiceRegistry()
    // Holds one provider per module id. A later call for the same id reuses the stored provider
    // unless isFido2 forces a new one.
    private val moduleProviders = ConcurrentHashMap<String, EntityProvider<*>>()

    // Set only when requestUpdate succeeds, and read by both rate-limit checks. Its starting value
    // of 0 lets the first check after start-up pass.
    private var lastUpdateTime: Long = 0

    // Property initializers run in declaration order, so instConfig has to stay above
    // dataSourceManager, which receives it.
    private val instConfig = DirConfig(context, env, productId, prefix, deviceInfo.toString(), logger, netStateListening, deviceCode)

    private val dataSourceManager: DataSourceManager = DataSourceManager.create(this, productId, sampleRate, instConfig, deviceInfo)


    // Stays false until the initConfigs callback in initialize sets it. Until then refreshConfig
    // returns at once and newEntityProvider skips its refresh.
    private val ready = AtomicBoolean(false)


    val isDebug: Boolean
        get() = debug

    val isReady: Boolean
        get() = ready.get()

    // When the module id is already stored and isFido2 is false, the stored provider is returned.
    // Otherwise the method fetches the config's trace, fills in its type, refreshes the config if
    // the controller is ready and the trace reports that an update is needed, creates a provider
    // from the factory, links it to the trace's state changes and file watching, and stores it.
    // Example: two calls with "m1" and isFido2=false return the same instance.
    fun newEntityProvider(moduleId: String, type: Int, isFido2: Boolean = false): EntityProvider<*>? {
        if (isFido2 || !moduleProviders.containsKey(moduleId)) {
            val configTrace = traceConfig(moduleId)
            // A type of 0 counts as unset, so the caller's type only fills an empty slot and never
            // replaces a type that is already set.
            if (configTrace.getConfigType() == 0) {
                configTrace.setConfigType(type)
            }
            if (ready.get() && configTrace.needUpdate()) refreshConfig(moduleId)
            val newProvider = dataProviderFactory.create(context, configTrace)
            // The listener forwards the config id, version and path only when the state is loaded
            // or updated. Any other state change is ignored.
            configTrace.setStateListener {
                if (ConfigStatus.isLoaded(configTrace.getState()) || ConfigStatus.isUpdated(configTrace.getState())) {
                    newProvider.onConfigChanged(configTrace.getConfigId(), configTrace.getConfigVersion(), configTrace.getConfigPath())
                }
            }
            fileService.watch(newProvider)
            // With isFido2 true, this replaces any provider already stored for the module, so
            // later non-Fido2 calls get the newest one.
            moduleProviders[moduleId] = newProvider
            return newProvider
        }
        return moduleProviders[moduleId]
    }

    // Synchronized, so concurrent notifications check versions one at a time. A request is made
    // only when the network is available, the 90-second gateway window has passed, and newVersion
    // is strictly greater than the stored product version. Example: stored 5 and new 5 means no
    // request; new 6 sends one.
    @Synchronized
    fun notifyUpdate(newVersion: Int) {
        logDebug("notify Update :productId $productId, new version $newVersion")

        if (isNetworkAvailable() && isGatewayUpdateAllowed()) {
            // 校验新版本是否大于当前版本
            val oldVersion = instConfig.getProductVersion()
            if (newVersion > oldVersion) {
                requestUpdate(CopyOnWriteArrayList())
            }
        }
    }

    // Passes an empty list of new product ids. The time is recorded only on success, so a failed
    // request does not start a new rate-limit window.
    private fun requestUpdate(newProductIds: MutableList<String>): Boolean {
        return dataSourceManager.checkUpdate(context, newProductIds).also {
            if (it) {
                lastUpdateTime = System.currentTimeMillis()
            }
        }
    }

    // The window is 2 * 60 * 1000 = 120000 ms. Example: a success at time t followed by a call at
    // t+60000 gives 60000, which is not greater than 120000, so the result is false and a warning
    // is logged. force=true passes without a warning.
    private fun isUpdateAllowed(force: Boolean = false): Boolean {
        return (System.currentTimeMillis() - lastUpdateTime > 2 * 60 * 1000 || force).also { result ->
            if (!result) logWarning("you has already requested in last 120 seconds [Gateway version checker] from CheckUpdate", "Update($productId)")
        }
    }

    // Same test with a 90000 ms window and no way to bypass it, used only by notifyUpdate.
    private fun isGatewayUpdateAllowed(): Boolean {
        return (System.currentTimeMillis() - lastUpdateTime > 90 * 1000).also { result ->
            if (!result) logWarning("you has already requested in last 90 seconds [Gateway version checker] form Gateway", "Update($productId)")
        }
    }


    /**
     * skipPast 及其之前的工厂不再参与查找，避免调用者遍历到自身
     */
    private fun findCallAdapter(skipPast: CoinType.Factory?, returnType: Type?, annotations: Array<Annotation>?): CoinType<*, *> {
        if (returnType == null) throw IllegalArgumentException("returnType == null")
        if (annotations == null) throw IllegalArgumentException("annotations == null")
        // indexOf returns -1 when skipPast is null or not in the list, so the search starts at 0.
        // Example: skipPast at index 1 means the search starts at index 2.
        val start: Int = entityAdapterFactories.indexOf(skipPast) + 1
        var i = start
        val count = entityAdapterFactories.size
        // The first factory that returns a non-null adapter wins, so list order (set through
        // addEntityAdapterFactory) decides priority.
        while (i < count) {
            val adapter = entityAdapterFactories[i].get(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
            i++
        }
        // The error message lists the skipped factories only when skipPast was given, followed by
        // every factory that was tried.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (j in 0 until start) {
                builder.append("\n   * ").append(entityAdapterFactories[j].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        var k = start
        val count1 = entityAdapterFactories.size
        while (k < count1) {
            builder.append("\n   * ").append(entityAdapterFactories[k].javaClass.name)
            k++
        }
        throw IllegalArgumentException(builder.toString())
    }


    // Works like findCallAdapter over converters. Inside run, this is the start index, and the
    // return inside let leaves findConverter as soon as a factory supplies a converter.
    private fun <In, Out> findConverter(skipPast: Fido2Log.Factory?, inType: Type, outType: Type): Fido2Log<In, Out> {
        return converters.indexOf(skipPast).let { start ->
            (start + 1).run {
                var i = this
                while (i < converters.size) {
                    converters[i].get<In, Out>(this@CloudConfigCtrl, inType, outType)?.let { return it }
                    i++
                }
                StringBuilder("Could not locate converter from ").let {
                    it.append(inType).append(" to ").append(outType).append(".\n")
                    if (skipPast != null) {
                        it.append("  Skipped:")
                        for (j in 0 until this) {
                            it.append("\n   * ").append(converters[j].javaClass.name)
                        }
                        it.append('\n')
                    }
                    it.append("  Tried:")
                    for (i in this until converters.size) {
                        it.append("\n   * ").append(converters[i].javaClass.name)
                    }
                    throw IllegalArgumentException(it.toString())
                }
            }
        }

    }

    private fun logDebug(msg: Any?, tag: String = "CloudConfig") {
        logger.debug(tag.toString(), msg.toString())
    }

    private fun logWarning(msg: Any?, tag: String) {
        logger.warn(tag.toString(), msg.toString())
    }

    // Always logs at warning level with the tag "CloudConfig". The builder uses it to report
    // settings that differ from those of a reused controller.
    private fun logMessage(msg: String) {
        logger.warn("CloudConfig", msg)
    }

    val fileService: FileServiceImpl
        get() = proxyManager.fileService

    // Returns null when nothing is registered for the class, which is why callers use ?. and skip
    // the call in that case.
    fun <T> getService(serviceClass: Class<T>): T? = serviceRegistry.get(serviceClass)

    fun getLogger() = logger

    fun getServiceNameVersion(service: Class<*>): Pair<String, Int> = proxyManager.serviceConfigInfo(service)

    fun traceConfig(configId: String): ConfigTrace = dataSourceManager.stateListener.trace(configId)


    // A factory that is already in the list is ignored. An index at or beyond the size appends,
    // and a negative index is clamped to 0. Example: with one factory, index 5 appends, while
    // index -3 inserts ahead of the default adapter, which then has lower priority.
    fun addEntityAdapterFactory(index: Int, entityAdapterFactory: CoinType.Factory) {
        if (entityAdapterFactories.contains(entityAdapterFactory)) {
            return
        }
        if (index >= entityAdapterFactories.size) entityAdapterFactories.add(entityAdapterFactory) else {
            entityAdapterFactories.add(Math.max(0, index), entityAdapterFactory)
        }
    }


    // Returns false when no NetworkCallback is registered. build always registers one.
    fun isNetworkAvailable(): Boolean {
        return getService(NetworkCallback::class.java)?.isNetworkAvailable() ?: false
    }


    // Appends to the same list that initialize passes to initConfigs, and returns the controller
    // so calls can be chained.
    fun addSource(source: ArgsHelper): CloudConfigCtrl {
        this.sources.add(source)
        return this
    }


    fun checkUpdate(): Boolean {
        return tryUpdate(false)
    }

    // The checks short-circuit in order: network, then the rate limit (which may log), then the
    // request. ignoreLimit=true skips only the 120-second window, not the network check.
    fun tryUpdate(ignoreLimit: Boolean): Boolean {
        return isNetworkAvailable() && isUpdateAllowed(ignoreLimit) && requestUpdate(CopyOnWriteArrayList())
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> createService(service: Class<T>): T {
        // The proxy is cast to T without a check, so a wrong type only fails where the result is
        // used.
        return proxyManager.newProxy(service).run { this as T }
    }

    fun <H> createProxy(method: Method, index: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H> {
        return proxyManager.newParameterHandler(method, index, type, annotations, annotation)
    }

    fun setRetryPolicy(retryPolicy: RetryPolicy?, vararg services: Class<*>) {
        // A null policy, or one equal to RetryPolicy.default(), is skipped, so only non-default
        // policies reach the proxy manager.
        if (retryPolicy == null || retryPolicy == RetryPolicy.default()) {
            return
        }
        proxyManager.applyRetryPolicy(retryPolicy, env, logger, *services)
    }

    fun refreshConfig(configId: String) {
        if (!ready.get()) return
        // Passes the current network state so the data source manager knows whether it can fetch
        // over the network.
        dataSourceManager.updateConfig(context, configId, isNetworkAvailable())
    }


    private fun runOnMainThreading(): Boolean = CloudConfigStatus.isMainThread()

    // The scope, the network-state receiver, the exception tracker and the retry strategy are set
    // up before initConfigs, so they are in place when the init callback asks for an update. The
    // services read here must already be registered, which build does before calling dispatchInit.
    private fun initialize() {
        getService(CloudConfigScope::class.java)?.attach(this)
        if (netStateListening) NetStateReceiver.register(context, this, instConfig)

        // Chooses the tracker by checking at runtime whether that class exists.
        if (CloudConfigStatus.classExists("com.oplus.nearx.cloudconfig.statistics.TrackExceptionState")) {
            ExceptionTracker.setup(context, "3.4.8")
        } else {
            DefaultExceptionTracker.setup(context, "3.4.8")
        }

        getService(RetryStrategy::class.java)?.attach(this, context, deviceInfo.getParams())
        dataSourceManager.initConfigs(
            sources,
            services.map {
                getServiceNameVersion(it).first
            }
        ) { _, stateListener ->
            if (!isDebug) ready.set(true)
            stateListener()
            // init の直後は更新制限をスルー
            if (isNetworkAvailable()) {
                val result = requestUpdate(CopyOnWriteArrayList())
                ready.compareAndSet(false, true)
                logDebug("on ConfigInstance initialized , net checkUpdating ${if (result) "success" else "failed"}, and fireUntilFetched[$debug]\n")
                // When the network request fails, and also in the offline branch, the locally
                // stored configs are delivered so providers still receive data.
                if (!result) dataSourceManager.notifyLocalConfigs()
            } else {
                ready.compareAndSet(false, true)
                dataSourceManager.notifyLocalConfigs()
            }
        }


    }

    // Defaults: release environment, error log level, sample rate 100, the default retry policy
    // and the default entity provider factory. The init block puts the default entity adapter
    // first in the factory list.
    class CloudConfigBuilder {

        private var areaCode: AreaCode? = null
        private var updateHost: CloudConfigScope? = null
        /**
         * Passed to the controller as the prefix for DirConfig.
         */
        private var configDir: String = ""
        private var assetNames: Array<String>? = null
        private var sources: MutableList<ArgsHelper> = CopyOnWriteArrayList()
        private var services: Array<Class<*>>? = null
        private var exceptionHandler: ExceptionHandler? = null
        private var statisticHandler: StatisticHandler? = null
        private var debug = false
        private var retryPolicy: RetryStrategy? = null
        private var netStateListening = false
        private var env: Env = Env.RELEASE
        private var logLevel: LogLevel = LogLevel.LEVEL_ERROR

        private var productId: String = ""

        private var deviceSalt = ""

        private var sampleRate = 100

        private var errorPolicy = RetryPolicy.default()
        private var dataProviderFactory: EntityProvider.Factory<*> = EntityProvider.default()
        private var entityConverterFactory: Fido2Log.Provider = EntityConverterImpl.provider()
        private var entityAdapterFactories: CopyOnWriteArrayList<CoinType.Factory> = CopyOnWriteArrayList()


        private var deviceParams: DeviceParams = DeviceParams()

        private var logHook: DomainLogger.LogHook? = null

        private var httpClient: HttpClient = DefaultHttpClient

        private var networkCallback: NetworkCallback = NetworkCallback.default()

        init {
            entityAdapterFactories.add(DefaultEntityAdapter.factory())
        }

        /**
         * Settings must be made before build. On a cache hit, most of them are only compared and
         * logged, not applied.
         */
        fun build(context: Context): CloudConfigCtrl {

            if (productId.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }

            // The logger tag includes the product id and ends in "D" for a debug environment or
            // "R" otherwise.
            val domainLogger = DomainLogger(logLevel, "NearX.CloudConfig($productId).${if (env.isDebug()) "D" else "R"}").apply {
                logHook?.let { setHook(it) }
            }
            DynamicAreaLogger.setLogger(domainLogger)
            // Chosen only when no host is set yet: a debug environment uses the test update URL,
            // otherwise the area code's host, and HostConfigProvider when there is no area code.
            if (updateHost == null) {
                updateHost = if (env.isDebug()) {
                    DebugUpdateHost(env.testUpdateUrl())
                } else {
                    areaCode?.areaHost() ?: HostConfigProvider()
                }
            }
            // Each asset name becomes an AssetConfigSource appended to sources before the cache
            // lookup.
            if (assetNames != null) {
                val preLoadConfigSources = assetNames!!.map {
                    AssetConfigSource(it, context)
                }
                sources.addAll(preLoadConfigSources)
            }

            val instKey = deviceParams.toKey(productId)
            val cached = ccMap[instKey]?.get()
            // A live cached controller is returned after checkCachedInstance. No new services are
            // registered on it and initialize does not run again.
            if (ccMap[instKey] != null && cached != null) {
                checkCachedInstance(cached)
                return cached
            }
            // Falls back to the given context when resolveContext returns null.
            val resolvedContext = CloudConfigStatus.resolveContext(context)
            val ctrl = CloudConfigCtrl(
                resolvedContext ?: context,
                env,
                domainLogger,
                sampleRate,
                dataProviderFactory,
                entityConverterFactory,
                entityAdapterFactories,
                sources,
                services?.toMutableList() ?: CopyOnWriteArrayList<Class<*>>(),
                productId,
                configDir,
                DeviceInfoFactory.create(deviceParams, context, deviceSalt),
                debug, netStateListening, deviceSalt
            )
            // Cached before its services are registered and before it starts, so a later build
            // with the same key reuses this instance.
            ccMap[instKey] = WeakReference(ctrl)

            // A supplied statisticHandler takes precedence. Otherwise the handler depends on
            // whether that class exists at runtime.
            val sh = if (CloudConfigStatus.classExists("com.oplus.nearx.cloudconfig.statistics.StatisticHandler")) {
                OPlusStatisticHandler(context.applicationContext, domainLogger)
            } else {
                DefaultStatisticHandler(context.applicationContext, domainLogger)
            }
            ctrl.registerService(StatisticHandler::class.java, statisticHandler ?: sh)

            exceptionHandler?.let { ctrl.registerService(ExceptionHandler::class.java, it) }
            ctrl.registerService(HttpClient::class.java, httpClient)

            updateHost?.let { ctrl.registerService(CloudConfigScope::class.java, it) }
            ctrl.registerService(RetryStrategy::class.java, retryPolicy ?: DefaultRetryStrategy())
            ctrl.registerService(NetworkCallback::class.java, networkCallback)

            if (!services.isNullOrEmpty()) {
                ctrl.setRetryPolicy(errorPolicy, *services!!)
            }

            // Runs last, because initialize reads the CloudConfigScope, RetryStrategy and
            // NetworkCallback services registered above.
            dispatchInit(ctrl)
            return ctrl
        }

        fun setEnv(env: Env): CloudConfigBuilder {
            this.env = env
            // A debug environment raises the log level to verbose. A setLogLevel call made after
            // setEnv overrides this, so call order matters.
            if (env.isDebug()) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }

        fun setAreaCode(areaCode: AreaCode?): CloudConfigBuilder {
            this.areaCode = areaCode
            return this
        }

        /**
         * Differences between this builder and the cached controller are only logged; the
         * controller keeps its own environment, services and factories. Only the log hook, a
         * non-default retry policy and the services are applied, and the services also trigger an
         * update check.
         */
        private fun checkCachedInstance(ctrl: CloudConfigCtrl) {
            if (env.ordinal != ctrl.env.ordinal) {
                ctrl.logMessage("you have set different apiEnv with same cloudInstance[$productId], current env is ${ctrl.env}")
            }
            if (httpClient != ctrl.getService(HttpClient::class.java)) {
                ctrl.logMessage("you have reset httpClient with cloudInstance[$productId]")
            }
            if (exceptionHandler != null && exceptionHandler != ctrl.getService(ExceptionHandler::class.java)) {
                ctrl.logMessage("you have reset ExceptionHandler with cloudInstance[$productId]")
            }
            if (statisticHandler != null && statisticHandler != ctrl.getService(StatisticHandler::class.java)) {
                ctrl.logMessage("you have reset StatisticHandler with cloudInstance[$productId]")
            }
            if (retryPolicy != null && retryPolicy != ctrl.getService(RetryStrategy::class.java)) {
                ctrl.logMessage("you have reset IRetryPolicy with cloudInstance[$productId]")
            }
            if (networkCallback != ctrl.getService(NetworkCallback::class.java)) {
                ctrl.logMessage("you have reset INetworkCallback with cloudInstance[$productId]")
            }
            if (dataProviderFactory != ctrl.dataProviderFactory) {
                ctrl.logMessage("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            }
            if (entityConverterFactory != ctrl.entityConverterFactory) {
                ctrl.logMessage("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            }
            if (entityAdapterFactories != ctrl.entityAdapterFactories) {
                ctrl.logMessage("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            }

            logHook?.let { ctrl.logger.setHook(it) }
            if (!services.isNullOrEmpty()) ctrl.setRetryPolicy(errorPolicy, *services!!)

            ctrl.registerServices(services)

            ctrl.logger.info("CloudConfig", "use cached cloudConfig Instance...")
        }

        private fun dispatchInit(ctrl: CloudConfigCtrl) {
            // On the main thread, initialization is posted to Scheduler and build returns first.
            // On any other thread, initialize runs on the calling thread before build returns.
            if (ctrl.runOnMainThreading()) {
                Scheduler.post(Callable {
                    DynamicAreaLogger.debug("CloudConfigCtrl", " running Main Thread")
                    ctrl.initialize()
                })
            } else {
                DynamicAreaLogger.debug("CloudConfigCtrl", "running IO Thread")
                ctrl.initialize()
            }
        }

        fun setLogLevel(logLevel: LogLevel): CloudConfigBuilder {
            this.logLevel = logLevel
            return this
        }

        fun setNetworkCallback(networkCallback: NetworkCallback): CloudConfigBuilder {
            this.networkCallback = networkCallback
            return this
        }

        fun setProductId(productId: String): CloudConfigBuilder {
            this.productId = productId
            // Also passes the id to SafeCenterRepository2 at once, even if build is never called.
            SafeCenterRepository2.setProductId(productId)
            return this
        }

        fun setDeviceParams(params: DeviceParams): CloudConfigBuilder {
            this.deviceParams = params
            return this
        }


        fun setAreaHost(areaHost: CloudConfigScope): CloudConfigBuilder {
            return this
        }

        fun setStatisticHandler(statisticHandler: StatisticHandler, sampleRate: Int): CloudConfigBuilder {
            this.statisticHandler = statisticHandler
            // Clamped to the range 1 to 100. Example: 0 becomes 1, 250 becomes 100, and 30 stays
            // 30.
            this.sampleRate = Math.min(Math.max(1, sampleRate), 100)
            return this
        }

        fun setLogHook(hook: DomainLogger.LogHook): CloudConfigBuilder {
            this.logHook = hook
            return this
        }

    }


    // Reads the named asset in full through the application context each time sourceBytes is
    // called, with no caching.
    class AssetConfigSource(
        private val assetName: String,
        private val ctx: Context
    ) : ArgsHelper {

        @Throws(IOException::class)
        override fun sourceBytes(): ByteArray = ctx.applicationContext.assets.open(assetName).run {
            return readBytes().also {
                close()
            }
        }

    }

    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        // When no ExceptionHandler is registered, the exception is dropped.
        getService(ExceptionHandler::class.java)?.onUnexpectedException(msg, throwable)
    }

    fun isDebugEnv(): Boolean = env.isDebug()


    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // Adds the fixed number 20246 before the category and event ids when forwarding. Nothing
        // is recorded when no StatisticHandler is registered.
        getService(StatisticHandler::class.java)?.recordCustomEvent(context, 20246, categoryId, eventId, map)
    }
    // ========== service binding ==========

    /**
     * register the service instance
     * * 业务可自行注册一些基础的服务实例
     * 如：
     *  - [HttpClient] Http 请求客户端，注册该服务以后，该产品下的所有网络请求均走该客户端
     *  - [StatisticHandler] 自定义埋点，自由控制上报参数及方式
     *  - [ExceptionHandler] 自定义异常编码，使用业务统一维护的errorCode
     *
     */
    fun <T> registerService(serviceClass: Class<T>, service: T) {
        // A later registration for the same class goes to the same registry, and getService reads
        // from that registry.
        serviceRegistry.register(serviceClass, service)
    }

    // ========== service binding ==========

    // ========== request api ==========
    /**
     *  * 在这里创建 entityAdapter 对象
     *
     * @param returnType returnType
     * @param annotations annotations
     * @return
     */
    fun getCallAdapter(returnType: Type, annotations: Array<Annotation>): CoinType<*, *> {
        // Passing null for skipPast searches every adapter factory from the start.
        return findCallAdapter(null, returnType, annotations)
    }


    /**
     * @param inType
     * @param outType
     * @return
     */
    fun <In, Out> getConverter(inType: Type, outType: Type): Fido2Log<In, Out> {
        // Passing null for skipPast searches every converter factory from the start.
        return findConverter(null, inType, outType)
    }

    fun getDeviceId(): String {
        return deviceInfo.getDeviceId()
    }


    fun setAnnotationParser(annotationParser: AnnotationParser) {
        proxyManager.setAnnotationParser(annotationParser)
    }

    fun getProductVersion(): Pair<String, Int> {
        // Reads the version stored in instConfig, the same value notifyUpdate compares new
        // versions against.
        val version = instConfig.getProductVersion()
        return productId to version
    }


}
