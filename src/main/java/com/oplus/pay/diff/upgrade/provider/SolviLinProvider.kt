package com.oplus.pay.diff.upgrade.provider

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.annotation.Route
import com.heytap.upgrade.model.UpgradeInfo
import com.oapm.perftest.PerfTest
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.diff.provider.ISolviLinProvider
import upgrade.UpgradeHelper

/**
 * 升级提供者实现类
 * 实现ISolviLinProvider接口，提供升级检查相关功能
 */
@Route(path = "/Diff/Upgrade/provider")
class SolviLinProvider : ISolviLinProvider {
    override fun init(context: Context?) {
    }

    /**
     * 初始化升级相关组件
     *
     * @param context 应用上下文，用于组件初始化
     */
    override fun initUpgrade(context: Context?) {
        // init does nothing, so UpgradeHelper is set up only when initUpgrade is called.
        UpgradeHelper.init(context)
    }

    /**
     * 启动时检查升级
     * 通过UpgradeHelper检查是否有可用的升级
     *
     * @param lifecycle 传给 UpgradeHelper 的生命周期对象
     * @param callbackFunction 回调函数，返回升级状态（0表示无升级，1表示有升级）
     * @param useCache 透传给 UpgradeHelper.checkUpgradeAsync 的开关
     */
    override fun startCheckUpgradeOfLaunch(
        lifecycle: LifecycleOwner,
        callbackFunction: (Resource<Int>) -> Unit,
        useCache: Boolean,
    ) {
        // The callback fires only for SUCCESS and ERROR; any other status is ignored, and the
        // caller hears nothing for it.
        UpgradeHelper.checkUpgradeAsync<UpgradeInfo>(lifecycle, { updateInfo ->
            when (updateInfo.status) {
                Status.SUCCESS -> {
                    // 检查升级标志，upgradeFlag为2表示有升级可用
                    val progress = if ((updateInfo.data)?.upgradeFlag == 2) 1 else 0
                    callbackFunction.invoke(Resource.success(progress))
                }
                // Null code or message is replaced with an empty string before being passed on.
                Status.ERROR -> callbackFunction.invoke(
                    Resource.errorWithCode(
                        updateInfo.code ?: "",
                        updateInfo.message ?: "",
                    )
                )
                else -> {}
            }
        }, useCache)
    }

    /**
     * 通过UpgradeHelper判断错误码是否为304001005
     *
     * @param pkgName 要检查的值
     * @return 判断结果
     */
    override fun hasPackage(pkgName: String?): Boolean {
        return UpgradeHelper.isErrorCode304001005(pkgName)
    }

    /**
     * 通知PerfTest页面开始加载
     *
     * @param pageName 页面名称
     * @param versionCode 传给PerfTest.loadStart的参数
     */
    override fun setLocalVersion(pageName: String, versionCode: Int) {
        PerfTest.loadStart(pageName, versionCode)
    }

    /**
     * 通过UpgradeHelper判断是否已是最新代码
     *
     * @param pkgName 要检查的值
     * @return 判断结果
     */
    override fun isDiffReady(pkgName: String?): Boolean {
        return UpgradeHelper.isAlreadyLatestCode(pkgName)
    }

    /**
     * 在设置页检查升级
     * 成功时回调升级信息的字符串形式
     *
     * @param lifecycle 传给 UpgradeHelper 的生命周期对象
     * @param callbackFunction 回调函数，返回升级信息
     * @param force 透传给 UpgradeHelper.checkUpgradeAsync 的开关
     */
    override fun startCheckUpgradeOfSetting(
        lifecycle: LifecycleOwner,
        callbackFunction: (Resource<String>) -> Unit,
        force: Boolean,
    ) {
        UpgradeHelper.checkUpgradeAsync<UpgradeInfo>(lifecycle, { updateInfo ->
            when (updateInfo.status) {
                // Kotlin's toString on a null data value yields the string "null", not an empty
                // string.
                Status.SUCCESS -> callbackFunction.invoke(Resource.success(updateInfo.data.toString()))
                Status.ERROR -> callbackFunction.invoke(
                    Resource.errorWithCode(
                        updateInfo.code ?: "",
                        updateInfo.message ?: "",
                    )
                )
                else -> {}
            }
        }, force)
    }

    /**
     * 通知PerfTest页面开始加载
     *
     * @param pageName 页面名称
     * @param versionCode 传给PerfTest.loadStart的参数
     */
    override fun setRemoteVersion(pageName: String, versionCode: Int) {
        PerfTest.loadStart(pageName, versionCode)
    }
}
