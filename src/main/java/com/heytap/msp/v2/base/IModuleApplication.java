package com.heytap.msp.v2.base;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import com.heytap.msp.v2.kit.config.DialogConfig;
import com.heytap.msp.v2.kit.config.DialogType;
import com.heytap.msp.v2.timer.BaseTimerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * ModuleApplication接口定义
 */
@Keep
public interface IModuleApplication extends ComponentCallbacks2 {

    void onAttachBaseContext(Context base);

    void onCreate(Context context);

    List<String> getDependence();

    ArrayList<? extends BaseTimerBuilder> getTimerBuilder(Context context);

    DialogConfig getDialogConfigByType(DialogType type);

    /**
     * 获取模块版本名称
     */
    String getModuleVersionName();

    /**
     * 获取模块版本号
     */
    int getModuleVersionCode();

    /**
     * 获取模块名称
     */
    String getModuleName();

    /**
     * 获取方法调用间隔
     */
    long getCallMethodInterval();

    @Deprecated
    void attachBaseContext(MspBaseApplication application);

    /**
     * Called by the system when the device configuration changes while your
     * component is running.  Note that, unlike activities, other components
     * are never restarted when a configuration changes: they must always deal
     * with the results of the change, by overriding this method.
     *
     * @param newConfig The new device configuration.
     */
    public void onConfigurationChanged(Configuration newConfig);

    @Deprecated
    void onConfigurationChanged();

    @Deprecated
    void onTrimMemory();

    @Override
    void onLowMemory();

    @Override
    void onTrimMemory(int level);
}
