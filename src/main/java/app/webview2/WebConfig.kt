package app.webview2

import hooks.CoinItem
import hooks.CoinType
import hooks.Fido2Log
import hooks.UrlInterceptor
import java.util.concurrent.Executor

/**
 * Web 配置 <br/>
 *
 * 只包含参数配置
 */
class WebConfig(
        val urlInterceptor: UrlInterceptor?,
        val executor: Executor?,
        val messager: CoinItem?,
        val errorHandler: CoinType?,
        val routerInterceptor: Fido2Log?
) {

    /**
     * Offers setters only for errorHandler, executor and urlInterceptor. messager and
     * routerInterceptor stay null when built this way.
     */
    class Builder {

        private var urlInterceptor: UrlInterceptor? = null
        private var executor: Executor? = null
        private var messager: CoinItem? = null
        private var errorHandler: CoinType? = null
        private var routerInterceptor: Fido2Log? = null

        /**
         * Unset fields stay null. WebRuntime then keeps its own defaults, such as a cached thread
         * pool for executor.
         */
        fun build() = WebConfig(
                urlInterceptor,
                executor,
                messager,
                errorHandler,
                routerInterceptor
        )

        fun setErrorHandler(errorHander: CoinType) = apply {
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
