/*
 * Abstract ARouter provider for analytics; init does nothing, and subclasses report named events
 * and errors, each with string parameters.
 */
package app.router.base

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

import java.util.HashMap

abstract class AnalyticsProvider : IProvider {

    override fun init(context: Context?) {
    }

    abstract fun reportEvent(event: String, params: HashMap<String, String>)

    abstract fun reportError(error: String, params: HashMap<String, String>)

}
