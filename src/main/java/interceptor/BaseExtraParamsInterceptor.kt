package interceptor

import android.content.Context

/**
 * Adds the parameters that [getExtraParams] gives to the query of the page a web container loads
 * (a parameter the URL already has keeps its value).
 */
open class BaseExtraParamsInterceptor {
    open fun getExtraParams(context: Context?): MutableMap<String, String> = mutableMapOf()
}
