package settingsutil

import android.content.ContentResolver
import android.provider.Settings

/**
 * Stand-in for the system settings compat library (not served): Store reads and writes the
 * device's secure settings table through android.provider.Settings. A null resolver reads as the
 * default and writes nothing.
 */
object SettingsCompat {

    object Store {

        fun getInt(resolver: ContentResolver?, name: String, def: Int): Int =
            if (resolver == null) def else Settings.Secure.getInt(resolver, name, def)

        fun putInt(resolver: ContentResolver?, name: String, value: Int): Boolean =
            resolver != null && Settings.Secure.putInt(resolver, name, value)
    }
}
