/*
 * Forwards dynamic-UI requests to an IDynamicUIApi implementation found through ARouter at a fixed
 * path. Both load entry points first call setupFileUpdate, which initializes the provider with the
 * application context, the file-update callback and a copy of the extra map, and then ask the
 * provider to load into the given activity. The provider is fetched anew for each use, so one load
 * call does two lookups. When no provider is found, loads do nothing, observeLoadState falls back
 * to an EmptyLiveData and getVersion returns 0.
 */
package com.oplus.pay.dynamic.ui.api

import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.dynamic.ui.api.provider.IDynamicUIApi
import app.livedata.EmptyLiveData
import com.alibaba.android.arouter.launcher.ARouter
import wrapper.ViewWrapper

/**
 * 动态界面库接口
 */
object DynamicUiHelper {

    // Looked up from the router on every access
    private val provider: IDynamicUIApi?
        get() {
            // Any exception from the router lookup is caught, so a missing provider route yields
            // null instead of propagating.
            val navigation = try {
                ARouter.getInstance().build("/Dynamic_ui_config/provider").navigation()
            } catch (exception: Exception) {
                null
            }
            return navigation as IDynamicUIApi?
        }

    /**
     *  设置动态界面回调接口和参数
     * @param context
     * @param updateFileCallbackFunc 自定义文件更新回调函数
     * @param map
     */
    private fun setupFileUpdate(
        context: Context,
        updateFileCallbackFunc: (Boolean) -> Unit,
        map: ArrayMap<String, String>?
    ) {
        // A null map becomes an empty ArrayMap; otherwise its entries are copied into a new map
        // whose values are typed as nullable.
        provider?.initialize(context, updateFileCallbackFunc, ArrayMap<String, String?>().apply { map?.let { putAll(it) } })
    }

    fun startAsyncLoad(
        activity: Activity,
        viewRealName: String,
        viewAlias: String,
        parentLayoutParams: DynamicParentLayout,
        loadFinishCallbackFun: (Context, ViewWrapper?) -> Unit,
        viewId: String? = null,
        updateFileCallbackFunc: (Boolean) -> Unit = {},
        map: ArrayMap<String, String>? = null
    ) {
        // The provider is initialized with the application context, while the load call itself
        // receives the activity.
        val context = activity.applicationContext
        setupFileUpdate(context, updateFileCallbackFunc, map)
        provider?.startAsyncLoad(
            activity,
            viewRealName,
            viewAlias,
            parentLayoutParams,
            viewId,
            loadFinishCallbackFun,
            updateFileCallbackFunc
        )
    }

    /**
     * @param activity
     * @param moduleId 动态界面模块ID
     * @param parentLayoutParams 容器类型
     * @param loadFinishCallbackFun (context,结果view) 加载结果success：ViewWrapper；fail:null
     * @param viewId 唯一的标识示例
     * @param updateFileCallbackFunc boolean - true更新文件，false更新失败
     * @param loadErrorCallbackFun 加载出错的回调
     */
    fun startAsyncLoadByID(
        activity: Activity,
        moduleId: String,
        parentLayoutParams: DynamicParentLayout,
        loadFinishCallbackFun: (Context, ViewWrapper?) -> Unit,
        viewId: String? = null,
        updateFileCallbackFunc: (Boolean) -> Unit = {},
        loadErrorCallbackFun: (String) -> Unit = {},
        map: ArrayMap<String, String>? = null,
        actionCallbackFunc: (String) -> Unit
    ) {
        val context = activity.applicationContext
        setupFileUpdate(context, updateFileCallbackFunc, map)
        provider?.startAsyncLoadByID(
            activity,
            moduleId,
            parentLayoutParams,
            viewId,
            loadFinishCallbackFun,
            updateFileCallbackFunc,
            loadErrorCallbackFun,
            actionCallbackFunc
        )
    }

    fun observeLoadState(viewId: String?): LiveData<Boolean> {
        // A null viewId is looked up under the empty-string key.
        val loadLiveData: LiveData<Boolean>? = provider?.getLoadingState(viewId.orEmpty())
        return loadLiveData ?: EmptyLiveData.create(null)
    }

    /**
     * 获取本地配置文件版本号
     */
    fun getVersion(): Int {
        // Returns 0 when no provider is available.
        return provider?.getVersion() ?: 0
    }

}
