package solvilin

import android.content.Context
import androidx.lifecycle.y
import b1.a_2
import com.oplus.pay.basic.Resource
import com.oplus.pay.diff.provider.ISolviLinProvider

object SolviLinManager {

    /**
     * Any exception from the ARouter lookup yields null, so every call below becomes a no-op or
     * returns false.
     */
    private fun getProvider(): ISolviLinProvider? {
        return (try {
            a_2.c().a("/Diff/Upgrade/provider").navigation()
        } catch (e : Exception) {
            null
        }) as ISolviLinProvider?
    }

    /**
     * Returns false both when no provider is found and when hasPackage says no.
     */
    fun canUpgrade(packageName : String?) : Boolean {
        return getProvider()?.hasPackage(packageName) ?: false
    }

    /**
     * Returns false both when no provider is found and when isDiffReady says no.
     */
    fun canDownload(packageName : String?) : Boolean {
        return getProvider()?.isDiffReady(packageName) ?: false
    }

    fun init(context : Context?) {
        getProvider()?.init2(context)
    }

    fun observeStringResource(lifecycle : y, callbackFunction: (Resource<String>) -> Unit, directCallback : Boolean) {
        getProvider()?.queryVersion(lifecycle,callbackFunction, directCallback)
    }

    fun observeIntResource(lifecycle : y, callbackFunction: (Resource<Int>) -> Unit, directCallback : Boolean) {
        getProvider()?.queryProgress(lifecycle,callbackFunction, directCallback)
    }

    fun reportPageHide(pageName : String, level : Int) {
        getProvider()?.setLocalVersion(pageName, level)
    }

    fun reportPageShow(pageName : String, level : Int) {
        getProvider()?.setRemoteVersion(pageName, level)
    }
}
