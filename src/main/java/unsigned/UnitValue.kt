/*
 * Singleton whose toString prints "kotlin.Unit", the same text Kotlin's Unit prints.
 */
package unsigned

object UnitValue {
    override fun toString(): String = "kotlin.Unit"
}
