package reader

import android.content.Context
import java.util.Properties

/**
 * Reads the KMS config that a build may ship in its assets as `kms_config.properties` (the same
 * keys as app.crypto.createDefaultConfig); without that file the built-in defaults apply.
 */
object ConfigReader {

    private const val FILE = "kms_config.properties"

    @Volatile
    private var loaded: Map<String, String>? = null

    /** Whether the app ships the config file; reads it once found. */
    fun isAvailable(context: Context): Boolean {
        loaded = runCatching {
            context.assets.open(FILE).use { input ->
                Properties().apply { load(input) }.let { p -> p.stringPropertyNames().associateWith { p.getProperty(it) } }
            }
        }.getOrNull()
        return loaded != null
    }

    /** The config read by the last [isAvailable] that found the file. */
    fun loadConfig(): Map<String, String> = loaded ?: emptyMap()
}
