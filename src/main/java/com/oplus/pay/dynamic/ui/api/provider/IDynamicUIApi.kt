/*
 * Declares the ARouter provider contract for dynamic UI: initialization reported through a Boolean
 * callback, asynchronous template loading into a DynamicParentLayout, a version number, and
 * per-cache loading state exposed as LiveData.
 */
package com.oplus.pay.dynamic.ui.api.provider

import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import wrapper.ViewWrapper

interface IDynamicUIApi : IProvider {


    /**
     * 初始化动态UI
     */
    fun initialize(context: Context, resultCallback: ((result: Boolean) -> Unit), params: ArrayMap<String, String?>)




    /**
     * Loads by template name and version; results arrive only through the listeners, and
     * onNetError defaults to a no-op.
     */
    fun startAsyncLoad(
        acitvity: Activity,
        templateName: String,
        version: String,
        parentLayout: DynamicParentLayout,
        block: String?,

        onFindListener: (Context, ViewWrapper) -> Unit,
        onFinishListener: (Boolean) -> Unit,
        onNetError: (String) -> Unit = {}
    )


    /**
     * Loads by id instead and adds onApiFinishListener; both string callbacks default to no-ops.
     */
    fun startAsyncLoadByID(
        acitvity: Activity,
        id: String,
        parentLayout: DynamicParentLayout,
        block: String?,
        onFindListener: (Context, ViewWrapper) -> Unit,
        onFinishListener: (Boolean) -> Unit,
        onNetError: (String) -> Unit = {},
        onApiFinishListener: (String) -> Unit={}

    )


    /**
     * 获取动态UI版本号
     */
    fun getVersion(): Int

    fun getLoadingState(cacheId: String):LiveData<Boolean>



}
