/*
 * Static fallbacks a module can delegate to for the optional parts of IModuleApplication: the
 * lifecycle hooks do nothing, and the getters return empty or zero values.
 */
package com.heytap.msp.v2.base;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;

/**
 * module config default function
 *
 */
public final class ModuleDefaults {
    
    public static void defaultOnCreate(IModuleApplication moduleApplication, Context app) {
        
    }
    
    @Deprecated
    public static void defaultAttachBaseContext(IModuleApplication moduleApplication, MspBaseApplication application) {
        
    }
    
    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    public static ArrayList defaultTimerBuilder(IModuleApplication moduleApplication, Context application) {
        return null;
    }
    
    public static void defaultOnTrimMemory(IModuleApplication moduleApplication, int level) {
        
    }
    
    public static void defaultOnConfigurationChanged(IModuleApplication moduleApplication, Configuration newConfig) {
        
    }
    
    public static String defaultModuleVersionName(IModuleApplication moduleApplication) {
        return "";
    }
    
    public static int defaultModuleVersionCode(IModuleApplication moduleApplication) {
        return 0;
    }
    
    /**
     * A module using this default reports a zero interval, which KitLifecycleDispatcher passes
     * into its KitModuleInfo.
     */
    public static long defaultCallMethodInterval(IModuleApplication moduleApplication) {
        return 0L;
    }
   
}
