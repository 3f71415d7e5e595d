package reflect

/**
 * Maps int keys to string arrays, names classes, and records registered classes.
 */
interface ReflectionHelper {
    fun getStringArray(key: Int): Array<String>

    fun getClassName(clazz: Class<*>): String

    fun registerClasses(classes: Array<Class<*>>)

    fun getAllNames(): Array<String>
}
