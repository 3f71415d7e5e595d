/*
 * Mutable record of a class with its name, level, enabled flag and label.
 */
package config2

class ConfigEntry {
    var type: Class<*>? = null

    var name: String? = null

    var level: Int = 1

    var enabled: Boolean = false

    var label: String? = null
}
