/*
 * Reads Android system properties through reflection on android.os.SystemProperties. The class is
 * looked up once, when the object is initialized. If the class is missing, every read returns null
 * or false without trying to load it again. Reflection errors are logged through
 * DynamicAreaLogger, and callers get the same null or false result.
 */
package app.network.host

/**
 * @Description: 系统属性读取类
 */
object SystemPropertyReader {

    private val TAG = "SysteProperty"

    private val systemPropertiesClass: Class<*>? = loadClass("android.os.SystemProperties")

    private fun loadClass(className: String): Class<*>? {
        try {
            return Class.forName(className)
        } catch (e: ClassNotFoundException) {
            // The error is logged and the lookup yields null, which leaves every later read on its
            // early-return path.
            DynamicAreaLogger.error(TAG, e.message ?: "findClass", e)
        }
        return null
    }

    operator fun get(key: String): String? {
        if (systemPropertiesClass == null) {
            return null
        }
        try {
            // The method is looked up again on each call and invoked statically with a null
            // receiver.
            val get = systemPropertiesClass.getMethod("get", String::class.java)
            return get.invoke(null, key) as String
        } catch (th: Throwable) {
            DynamicAreaLogger.error(TAG, "SystemProperties_get", th)
            return null
        }

    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        if (systemPropertiesClass == null) {
            // A missing class or any reflection failure returns false whatever def is, so def only
            // reaches the platform's getBoolean.
            return false
        }

        try {
            val getBoolean = systemPropertiesClass.getMethod("getBoolean", String::class.java, java.lang.Boolean.TYPE)
            return getBoolean.invoke(null, key, def) as Boolean
        } catch (th: Throwable) {
            DynamicAreaLogger.error(TAG, "SystemProperties_get", th)
            return false
        }

    }
}
