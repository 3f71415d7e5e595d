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
     * <p>跳转设置页</p>
     * @param activity activity对象
     * @param pageName 当前操作的模块名称
     * @param isNeedLogin 是否需要登录
     * @param url 网页url
     * @param title webview标题
     */
    fun openSettingPage(activity: Activity, pageName: String, isNeedLogin: Boolean, url: String, title: String)

    /**
     * @param context activity
     * @param isShowBottomLayout 是否展示底部协议
     */
    fun showPrivacyDialog(context: FragmentActivity, isShowBottomLayout : Boolean)

    /**
     * @param context activity
     * @param isShowBottomLayout 是否展示底部协议
     */
    fun showAgreementDialog(context: FragmentActivity, isShowBottomLayout : Boolean)

    /**
     * <p>获取协议内容</p>
     */
    fun fetchResource(type: String, scene : String, nodeId : String, pid : String): LiveData<Resource<Any>>

    /**
     * <p>打开网页</p>
     * @param context 上下文
     * @param title 页面标题
     * @param url    webview的url
     */
    fun openUrl(context: Context, title: String?, url: String)

    /**
     * <p>跳转账户页面</p>
     * @param context 上下文
     * @param pageName 当前操作的模块名称
     * @param action 操作Action
     * @param isNeedLogin 是否需要登录
     */
    fun openAccountPage(context: Context, pageName: String?, action : String?, isNeedLogin:Boolean)

    /**
     * <p>
     * 弹出dialog
     * </p>
     */
    fun showDialog(activity: FragmentActivity, cancelBtnText: String?)

    /**
     * 判断设置是否可用
     * */
    fun isSettingEnabled(): Boolean

    /**
     * 获取跨应用配置环境
     */
    fun getEnvProvider(isRegister: Boolean): ISettingEnvProvider?
}
