package com.oplus.pay.settings.provider

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource

/**
 * <p>
 * 用于跨模块调用设置中心的相关业务逻辑
 * Provider接口
 * </p>
 */
interface ISettingProvider : IProvider {

    /**
     * <p>打开反馈页</p>
     * @param activity activity对象
     * @param countryCode 国家码
     * @param debug 是否跨端
     * @param token 账号token
     * @param processToken 流程token
     */
    fun openFeedback(activity: Activity, countryCode: String, debug: Boolean, token: String, processToken: String)

    /**
     * @param context activity
     * @param cancelable 弹框是否可取消
     */
    fun showServiceTelDialog(context: FragmentActivity, cancelable : Boolean)

    /**
     * @param context activity
     * @param cancelable 弹框是否可取消
     */
    fun sendServiceEmail(context: FragmentActivity, cancelable : Boolean)

    /**
     * <p>查询流程状态</p>
     */
    fun queryProcessStatus(processToken: String, payType: String, status: String, country: String): LiveData<Resource<Any>>

    /**
     * <p>打开网页</p>
     * @param context 上下文
     * @param title 页面标题
     * @param url    webview的url
     */
    fun openUrl(context: Context, title: String?, url: String)

    /**
     * <p>打开网页</p>
     * @param context 上下文
     * @param url webview的url
     * @param title 页面标题
     * @param showTitle 是否展示标题
     */
    fun openWebPage(context: Context, url: String?, title: String?, showTitle: Boolean)

    /**
     * <p>
     * 弹出dialog
     * </p>
     */
    fun showDialog(activity: FragmentActivity, cancelBtnText: String?)

    /**
     * 判断是否为调试构建
     * */
    fun isDebugBuildType(): Boolean

    /**
     * 获取跨应用配置环境
     */
    fun getEnvProvider(debug: Boolean): ISettingEnvProvider?
}
