/*
 * Abstract ARouter network provider: subclasses must resolve hosts and URLs, while headers, client
 * setup and enablement have overridable defaults.
 */
package app.router.base

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import okhttp3.OkHttpClient

abstract class NetworkProviderBase : IProvider {
    override fun init(context: Context?) {}

    open fun getCustomHeader(header: String): String {
        return ""
    }

    /**
     * The default leaves the builder untouched and returns false.
     */
    open fun configureHttpClient(builder: OkHttpClient.Builder): Boolean {
        return false
    }

    abstract fun resolveHost(host: String): String

    abstract fun resolveUrl(host: String, path: String): String

    /**
     * Enabled by default unless a subclass overrides this.
     */
    open fun isEnabled(): Boolean {
        return true
    }
}
