/*
 * Serves as the global holder for the web layer's application, executor, dispatchers and
 * interceptor chains. init stores the application and delegates to applyConfig. The first
 * applyConfig call installs the built-in handlers, and every call layers the given configuration's
 * handlers on top. Callers see only the interfaces, so they can dispatch events but cannot
 * register handlers.
 */
package app.webview2

import android.app.Application
import webview.ConsoleMessageListener
import webview.DeepLinkInterceptor
import webview.DefaultErrorHandler
import webview.ExecutorHandler
import webview.RouterLauncher
import webview.WebErrorHandler
import webview.RouterHandler
import webview.UrlInterceptor
import setup.RuntimeSetup
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Web 运行环境
 */
object WebRuntime {

  /**
   * Application
   */
  var application: Application? = null
    private set

  /***************
   * 线程相关
   ***************/

  /**
   * 线程池
   */
  var executor: Executor? = null
    private set


  /**************
   * 事件分发器
   **************/

  /**
   * Console 消息分发器
   */
  private val consoleMessageDispatcher = ConsoleMessageDispatcher()
  val messager: ConsoleMessageListener get() = consoleMessageDispatcher

  /**
   * SslError 错误分发器
   */
  private val sslErrorDispatcher = SslErrorDispatcher()
  val errorHandler: WebErrorHandler get() = sslErrorDispatcher

  /**************
   * 拦截器链
   **************/

  /**
   * URL 拦截器链
   */
  private val urlInterceptorChain = UrlInterceptorChain()
  val urlInterceptor: UrlInterceptor get() = urlInterceptorChain

  /**
   * Router 拦截器
   */
  private val routerInterceptorChain = RouterInterceptorChain()
  val routerInterceptor: RouterHandler get() = routerInterceptorChain

  /*************
   * 逻辑控制
   *************/

  // 是否初始化
  private var initialized = false

  /**
   * 初始化
   */
  @JvmStatic
  fun init(application: Application, configuration: WebConfig)  {
    // The application is stored before configuration, so any code run by applyConfig can already
    // read it.
    this.application = application
    applyConfig(configuration)
  }

  /**
   * 参数配置
   */
  @JvmStatic
  fun applyConfig(configuration: WebConfig) {
    // The one-time setup runs only on the first call. Later calls cannot change the executor, and
    // they append handlers again, so passing the same config twice registers its listeners twice.
    if (!initialized) {
      // Jsapi 注册
      JsApiRegistrar.registerAll()

      // 添加内置实现
      urlInterceptorChain.addInterceptor(DeepLinkInterceptor())
      // The dispatchers append, so the built-in console and error handlers always run before
      // configured ones. The chains prepend, so configured interceptors run before
      // DeepLinkInterceptor and RouterLauncher.
      consoleMessageDispatcher.addMessager(ExecutorHandler())
      sslErrorDispatcher.addErrorHandler(DefaultErrorHandler())
      routerInterceptorChain.addInterceptor(RouterLauncher())

      // 线程池
      executor = configuration.executor ?: Executors.newCachedThreadPool()

      // If no executor was given, a cached thread pool is created first, and the setup then runs
      // after the built-ins and executor are in place.
      RuntimeSetup.setUp()

      // 初始化成功
      initialized = true
    }

    // 配置 Console 消息监听
    configuration.messager?.let { consoleMessageDispatcher.addMessager(it) }
    // 配置 SslError 监听器
    configuration.errorHandler?.let { sslErrorDispatcher.addErrorHandler(it)}
    // 配置 UrlInterceptor
    configuration.urlInterceptor?.let { urlInterceptorChain.addInterceptor(it) }
    // 配置 RouteIntercept
    configuration.routerInterceptor?.let { routerInterceptorChain.addInterceptor(it) }
  }

}
