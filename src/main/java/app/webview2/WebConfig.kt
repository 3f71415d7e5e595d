/*
 * Carries the optional pieces that WebRuntime.applyConfig merges into its chains and dispatchers.
 * Any field left null keeps the runtime's default behaviour.
 */
package app.webview2

import webview.ConsoleMessageListener
import webview.WebErrorHandler
import webview.RouterHandler
import webview.UrlInterceptor
import java.util.concurrent.Executor

/**
 * Web 配置 <br/>
 *
 * 只包含参数配置
 */
class WebConfig(
        val urlInterceptor: UrlInterceptor?,
        val executor: Executor?,
        val messager: ConsoleMessageListener?,
        val errorHandler: WebErrorHandler?,
        val routerInterceptor: RouterHandler?
) {

    /**
     * Only error handler, executor and URL interceptor have setters, so a built config always
     * carries a null messager and routerInterceptor. To supply those, construct WebConfig
     * directly.
     */
    class Builder {

        private var urlInterceptor: UrlInterceptor? = null
        private var executor: Executor? = null
        private var messager: ConsoleMessageListener? = null
        private var errorHandler: WebErrorHandler? = null
        private var routerInterceptor: RouterHandler? = null

        fun build() = WebConfig(
                urlInterceptor,
                executor,
                messager,
                errorHandler,
                routerInterceptor
        )

        /**
         * Each setter returns the same Builder through apply, so calls can be chained before
         * build.
         */
        fun setErrorHandler(errorHander: WebErrorHandler) = apply {
            this.errorHandler = errorHander
        }

        fun setExecutor(executor: Executor) = apply {
            this.executor = executor
        }

        fun setUrlInterceptor(urlInterceptor: UrlInterceptor) = apply {
            this.urlInterceptor = urlInterceptor
        }
    }
}
