/*
 * Declares a service looked up through ARouter's IProvider that records local and remote version
 * codes per package name and starts upgrade checks, at launch or from settings, reporting back
 * through callbacks passed alongside a LifecycleOwner.
 */
package com.oplus.pay.diff.provider

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource

interface ISolviLinProvider : IProvider {
    fun setLocalVersion(packageName: String, versionCode: Int)

    fun hasPackage(packageName: String?): Boolean

    fun setRemoteVersion(packageName: String, versionCode: Int)

    fun initUpgrade(context: Context?)

    fun startCheckUpgradeOfSetting(owner: LifecycleOwner, callback: (Resource<String>) -> Unit, refresh: Boolean)

    fun isDiffReady(packageName: String?): Boolean

    fun startCheckUpgradeOfLaunch(owner: LifecycleOwner, callback: (Resource<Int>) -> Unit, refresh: Boolean)
}
