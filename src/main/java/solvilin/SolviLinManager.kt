/*
 * Forwards upgrade and diff-download calls to an ISolviLinProvider that ARouter looks up again on
 * each call. When the lookup fails or yields null, the action methods do nothing and the query
 * methods return false. Each method calls exactly one provider method; note that reportPageHide
 * sets the local version and reportPageShow sets the remote version.
 */
package solvilin

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.Resource
import com.oplus.pay.diff.provider.ISolviLinProvider

object SolviLinManager {

    private fun getProvider(): ISolviLinProvider? {
        // An ARouter exception becomes null, so callers only need the null checks below.
        return (try {
            ARouter.getInstance().build("/Diff/Upgrade/provider").navigation()
        } catch (e : Exception) {
            null
        }) as ISolviLinProvider?
    }

    fun canUpgrade(packageName : String?) : Boolean {
        // Returns false when no provider is available, as does canDownload.
        return getProvider()?.hasPackage(packageName) ?: false
    }

    fun canDownload(packageName : String?) : Boolean {
        return getProvider()?.isDiffReady(packageName) ?: false
    }

    fun init(context : Context?) {
        getProvider()?.initUpgrade(context)
    }

    fun observeStringResource(lifecycle : LifecycleOwner, callbackFunction: (Resource<String>) -> Unit, directCallback : Boolean) {
        // directCallback is passed through unchanged, together with the lifecycle owner that
        // scopes the observation.
        getProvider()?.startCheckUpgradeOfSetting(lifecycle,callbackFunction, directCallback)
    }

    fun observeIntResource(lifecycle : LifecycleOwner, callbackFunction: (Resource<Int>) -> Unit, directCallback : Boolean) {
        getProvider()?.startCheckUpgradeOfLaunch(lifecycle,callbackFunction, directCallback)
    }

    fun reportPageHide(pageName : String, level : Int) {
        getProvider()?.setLocalVersion(pageName, level)
    }

    fun reportPageShow(pageName : String, level : Int) {
        getProvider()?.setRemoteVersion(pageName, level)
    }
}
