/*
 * Reports whether the current configuration is in night mode, and sets or clears the light status
 * bar flag on an activity's window.
 */
package melvomex

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View

/**
 * Dark mode management
 */
internal object UiModeHelper {

    fun isNightMode(context: Context): Boolean{
        // Masks uiMode down to its night bits before comparing, because uiMode also carries the UI
        // type bits.
        return Configuration.UI_MODE_NIGHT_YES == context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    fun setLightStatusBar(activity: Activity, lightStatusBar: Boolean) {
        // The light status bar flag exists only from API 23, so on older releases the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return
        }
        val decorView = activity.window.decorView
        if (lightStatusBar) {
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or decorView.systemUiVisibility)
        } else {
            // Clears only the light status bar bit and leaves every other visibility flag as it
            // was.
            decorView.systemUiVisibility = (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
        }
    }
}
