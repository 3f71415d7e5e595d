package melvomex

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import androidx.fragment.app.FragmentActivity

import com.heytap.webview.extension.activity.DebugMarker
import com.heytap.webview.extension.activity.DefaultStyleFragment
import com.heytap.webview.extension.activity.StyleRegister
import com.heytap.webview.extension.fragment.MelvoMexFragment

import androidx.core.content.ContextCompat

/**
 * Web style dispatch class
 */
internal object WebViewStyleHelper {
    /**
     * Gets the default fragment class.
     * @return      the default fragment class.
     */
    fun getDefaultFragmentClass(): Class<out MelvoMexFragment?> {
        // Falls back to DefaultStyleFragment when nothing is registered under "default", so this
        // never returns null.
        return StyleRegister.getFragment("default") ?: DefaultStyleFragment::class.java
    }

    /**
     * Gets the fragment class by style.
     * @param style     style name.
     * @return      the fragment class or null.
     */
    fun getFragmentClass(style: String): Class<out MelvoMexFragment>? {
        // No fallback here: an unregistered style yields null.
        return StyleRegister.getFragment(style)
    }

    /**
     * Gets the activity class declared by the annotation of the fragment class.
     * @param fragmentClass      the fragment class.
     * @return      the fragment activity class or null.
     */
    fun getFragmentActivityClass(fragmentClass: Class<out MelvoMexFragment>): Class<out FragmentActivity?>? {
        // A fragment without DebugMarker declares no activity, so null is returned.
        val ann: DebugMarker? = fragmentClass.getAnnotation(DebugMarker::class.java)
        if (ann != null) {
            val activityClass: Class<*>? = ann.activity.java
            if (activityClass != null) {
                // Checked first so the unchecked cast only returns genuine FragmentActivity
                // subclasses.
                if (FragmentActivity::class.java.isAssignableFrom(activityClass)) {
                    @Suppress("UNCHECKED_CAST") return activityClass as Class<out FragmentActivity?>
                }
            }
        }
        return null
    }

    /**
     * Resolves the given theme attribute of [context] to a drawable, or null if it has no resource id.
     */
    fun resolveThemeDrawable(context: Context?, attr: Int): Drawable? {
        if (context == null) {
            return null
        }
       val attrArray = context.obtainStyledAttributes(intArrayOf(attr))
        var result: Drawable? = null
       val typeValue: TypedValue? = attrArray.peekValue(0)
       // A TYPE_ATTRIBUTE value still refers to another attribute rather than a resource, so it is
       // skipped.
       if (typeValue != null && typeValue.type != TypedValue.TYPE_ATTRIBUTE) {
           val windowBackgroundId = typeValue.resourceId
           // Resource id 0 means no resource backs the value, and the result stays null.
           if (windowBackgroundId != 0) {
               result = ContextCompat.getDrawable(context, windowBackgroundId)
           }
       }
        // The TypedArray is recycled after the read and must not be touched afterwards.
        attrArray.recycle()
        return result
    }

    /**
     * Sets whether the status bar should be in the light scheme.
     * @param activity      the bound activity.
     * @param lightStatusBar    whether the status bar should be light.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(activity: Activity?, lightStatusBar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null activity makes this a no-op.
            val window: Window = activity?.window ?: return
            if (lightStatusBar) {
                // Only the light status bar bit is toggled; other system UI flags are kept.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or window.decorView.systemUiVisibility)
            } else {
                window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                        and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            }
        }
    }
}
