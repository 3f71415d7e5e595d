package com.heytap.nearx.dynamicui;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo;

import java.util.HashMap;
import java.util.Map;

import app.modules.PublicApi;

import cloud.torranor.CloudConfigManager;
import cloud.torranor.ConfigManager;

import dynamicui.core.DynamicUiConfig;
import dynamicui.core.XmlAlignCache;

import engine.DynamicUiEngine;

import concurrent.executor.BackgroundExecutor;

import app.image.RapidImageLoader;

import app.xml.DynamicUiSetup;

import app.update.HotReloadManager;
import app.update.LocalResourceReader;
import app.update.RapidUpdateEngine;
import app.update.UpdateEngine;

import app.rapid.view.BaseRapidView;
import app.rapid.view.UserWidgetRegistry;

/**
 * SDK 入口
 */
@PublicApi
public final class RapidManager {
    private RapidImageLoader resourceLoader = new RapidImageLoader();

    /**
     * The holder class defers creating the singleton until the first getInstance call, and JVM
     * class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static RapidManager INSTANCE = new RapidManager();
    }

    private ConfigManager configSource;
    private DynamicUiSetup configInitializer = new DynamicUiSetup();
    private RapidDynamicuiInfo dynamicuiInfo;
    private boolean forceUseLocalUIFile = false;

    public static RapidManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取远端配置
     */
    public ConfigManager getConfigSource() {
        return configSource;
    }

    /**
     * 添加原生view
     *
     * @param dynamicNames 原生view配置
     */
    @PublicApi
    public void addNativeViewsMap(Map<String, String> dynamicNames) {
        DynamicUiConfig.putDefaultValues(dynamicNames);
    }

    /**
     * 注册自定义view
     *
     * @param widgetId        自定义控件标识
     * @param mUserWidgetView 自定义view类，继承自BaseRapidView
     */
    @PublicApi
    public void addUserWidgetView(String widgetId, Class<? extends BaseRapidView> mUserWidgetView) {
        UserWidgetRegistry.getInstance().register(widgetId, mUserWidgetView);
    }

    public RapidImageLoader getResourceLoader() {
        return resourceLoader;
    }

    public RapidDynamicuiInfo getDynamicuiInfo() {
        return dynamicuiInfo;
    }

    public boolean isForceUseLocalUIFile() {
        return forceUseLocalUIFile;
    }

    /**
     * 强制更新本地文件
     */
    @PublicApi
    public void forceUpdateLocalFile() {
        LocalResourceReader.getInstance().useLocalFiles();
    }

    /**
     * 获取云控配置
     *
     * @return 云控配置
     */
    @PublicApi
    public com.oplus.nearx.cloudconfig.bean.ConfigTrace getCloudFileConfig() {
        // Returns null before init has set a config source, or when the source is not a
        // CloudConfigManager.
        if (configSource instanceof CloudConfigManager) {
            return ((CloudConfigManager) configSource).getConfig();
        }
        return null;
    }

    /**
     * 获取本地资源文件内容
     *
     * @param fileKey 资源名
     * @return 文件内容
     */
    @PublicApi
    public byte[] getFileArray(String fileKey) {
        return LocalResourceReader.getInstance().readFile(fileKey);
    }

    /**
     * 获取原生view
     *
     * @return 原生view
     */
    @PublicApi
    public Map<String, String> getNativeViewsMap() {
        // Defaults are copied first, so align-cache entries win on duplicate keys. Callers get a
        // new map, so editing it leaves both sources unchanged.
        Map<String, String> map = new HashMap<>(DynamicUiConfig.getDefaultValues());
        map.putAll(XmlAlignCache.getInstance().getAlignMap());
        return map;
    }

    /**
     * 初始化 SDK
     *
     * @param info DynamicUiSDK 初始化配置信息
     * @return true
     */
    @PublicApi
    public boolean init(RapidDynamicuiInfo info) {
        // info must be non-null. Until init runs, getConfigSource and getDynamicuiInfo return
        // null.
        this.dynamicuiInfo = info;
        this.configSource = info.getConfig();
        configInitializer.apply(dynamicuiInfo);
        // register to monitor configure changed.
        DynamicUiConfig.getContext().registerComponentCallbacks(componentCallbacks);
        return true;
    }


    @PublicApi
    public void setForceUseLocalUIFile(boolean isUse) {
        // The flag is set at once, but the reload runs on TaskExecutor, so views may still come
        // from old files until the task finishes.
        forceUseLocalUIFile = isUse;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UpdateEngine updateEngine = RapidUpdateEngine.getInstance();
                // The engine is reset before the XML and then Lua directories are re-applied. The
                // align cache is refreshed only after both have loaded.
                DynamicUiEngine.getInstance().reset();
                HotReloadManager.getInstance().applyFromDir(updateEngine.getXmlPath());
                HotReloadManager.getInstance().applyFromDir(updateEngine.getLuaPath());
                XmlAlignCache.getInstance().refresh();
            }
        });
    }

    /**
     * 设置是否开启网络请求
     *
     * @param netRequestEnable 是否开启网络功能
     */
    @PublicApi
    public void setNetRequestEnable(Boolean netRequestEnable) {
        DynamicUiConfig.setNetworkEnable(netRequestEnable);
    }

    /**
     * This callback forwards configuration changes, such as rotation or locale, to the engine once
     * init has registered it.
     */
    private ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            DynamicUiEngine.getInstance().onConfigurationChanged();
        }

        @Override
        public void onLowMemory() {

        }
    };

    private RapidManager() {
    }
}
