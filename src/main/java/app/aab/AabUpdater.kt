/*
 * Update task that is also a lifecycle observer; requestUpdate reports a Boolean result through a
 * softly referenced callback.
 */
package app.aab

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import com.oplus.pay.aab.api.model.AabUpdateType
import java.lang.ref.SoftReference

/**
 * Aab更新类
 */
interface AabUpdater : DefaultLifecycleObserver {
    fun requestUpdate(activity: ComponentActivity, updateType: AabUpdateType, updateResultFunc : SoftReference<(Boolean) -> Unit>)
}
