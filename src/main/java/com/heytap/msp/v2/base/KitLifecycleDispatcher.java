/*
 * Finds the app's feature modules in the manifest meta-data, builds the ones meant for the current
 * process, and passes each application lifecycle event on to them. The constructor runs the whole
 * setup. parseModuleInfos turns every meta-data key that names an IModuleApplication class into a
 * descriptor, registers its info with KitManager and may start timers. createModules then builds a
 * ModuleHolder for each descriptor of this process, creating declared dependencies first. The
 * modules map is the state the dispatch methods share, and dispatchToModules runs a callback on
 * each module once, after its direct dependencies.
 */
package com.heytap.msp.v2.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.heytap.msp.v2.kit.KitManager;
import com.heytap.msp.v2.kit.KitModuleInfo;
import com.heytap.msp.v2.log.MspLog;
import com.heytap.msp.v2.timer.TimerManager;
import com.heytap.msp.v2.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KitLifecycleDispatcher {
    /**
     * Keyed by getModuleName, not by class name; filled once from the constructor.
     */
    private final Map<String, ModuleHolder> modules;
    private final MspBaseApplication application;

    public KitLifecycleDispatcher(MspBaseApplication application) {
        this.application = application;
        modules = new HashMap<>();
        createModules(application, modules);
    }

    /**
     * Copies the module's self-reported name, version name and code, and call interval, together
     * with its meta-data key, into a KitModuleInfo for KitManager.
     */
    private void registerModule(Context context, IModuleApplication module, String key) {
        String moduleName = module.getModuleName();
        String moduleVersionName = module.getModuleVersionName();
        int moduleVersionCode = module.getModuleVersionCode();
        long sCallMethodInterval = module.getCallMethodInterval();
        KitModuleInfo kitModuleInfo = new KitModuleInfo(moduleName, moduleVersionName, moduleVersionCode, key, sCallMethodInterval);
        KitManager.getInstance().addModuleInfo(kitModuleInfo);
    }

    /**
     * Treats the key as a class name and needs a public no-argument constructor. A key that is not
     * a class, cannot be instantiated, or is not an IModuleApplication is logged at debug level
     * and yields null, so unrelated meta-data entries are skipped.
     */
    private IModuleApplication loadModuleApplication(String key) {
        IModuleApplication application = null;
        try {
            Class<?> clazz = Class.forName(key);
            Object object = clazz.newInstance();
            if (object != null && object instanceof IModuleApplication) {
                application = (IModuleApplication) object;
            }
        } catch (ClassNotFoundException e) {
            MspLog.debug("MspBaseApplication", key + " is not a className");
        } catch (IllegalAccessException | InstantiationException e) {
            MspLog.debug("MspBaseApplication", e.getMessage());
        }
        return application;
    }
    
    /**
     * Builds one module and, depth first, the modules it depends on, adding each to the map under
     * its module name. It returns the existing holder if that name is already mapped, and null if
     * the class cannot be loaded or is not an IModuleApplication. Load errors are printed, not
     * thrown. Dependencies are named by class name and take the parent's process name.
     */
    private static ModuleHolder createModule(Context context, ModuleDescriptor currentModuleDescriptor, Map<String, ModuleHolder> moduleApplicationMap) {
        Object module = null;
        try {
            // Makes a fresh instance through the context's class loader. This instance, not the
            // one from loadModuleApplication, goes into the map and receives the lifecycle calls.
            module = context
                    .getClassLoader()
                    .loadClass(currentModuleDescriptor.className)
                    .newInstance();
        } catch (IllegalAccessException | ClassNotFoundException | InstantiationException e) {
            e.printStackTrace();
        }
        ArrayList<String> addModuleList = new ArrayList<>();
        if (module instanceof IModuleApplication) {
            IModuleApplication currentModuleApplication = (IModuleApplication) module;
            // The name can only be checked after instantiation because it comes from the instance
            // itself.
            if (moduleApplicationMap.containsKey(currentModuleApplication.getModuleName())) {
                return moduleApplicationMap.get(currentModuleApplication.getModuleName());
            }
            List<String> dependence = currentModuleApplication.getDependence();
            if (dependence != null && dependence.size() > 0) {
                for (String moduleName : dependence) {
                    ModuleHolder dependenceModuleHolder = createModule(
                            context,
                            new ModuleDescriptor(
                                    currentModuleDescriptor.processName,
                                    moduleName
                            ),
                            moduleApplicationMap
                    );
                    // A dependency that failed or was already added for this parent is logged and
                    // skipped; the parent module is still created.
                    if (dependenceModuleHolder == null || addModuleList.contains(dependenceModuleHolder.getModuleName())) {
                        MspLog.error("MspBaseApplication", "add module dependency failed, parent = " + currentModuleDescriptor + ", current = " + moduleName);
                    } else {
                        addModuleList.add(dependenceModuleHolder.getModuleName());
                        MspLog.verbose("MspBaseApplication", "add module dependency, parent = " + currentModuleDescriptor + ", current = " + moduleName);
                    }
                }
            }
            ModuleHolder moduleHolder = new ModuleHolder(currentModuleApplication, currentModuleDescriptor.processName);
            moduleApplicationMap.put(currentModuleApplication.getModuleName(), moduleHolder);
            return moduleHolder;
        } else {
            MspLog.error("MspBaseApplication", "createModule failed, module info = " + currentModuleDescriptor);
        }
        return null;
    }

    private void createModules(Context context, Map<String, ModuleHolder> moduleApplicationMap) {
        long start = SystemClock.elapsedRealtime();
        List<ModuleDescriptor> moduleRunInfoList = parseModuleInfos(context);
        MspLog.debug("MspBaseApplication", "parseModuleRunInfoFromMetaData cost ms = " + (SystemClock.elapsedRealtime() - start));

        String currentProcessName = AppUtils.getProcessName(context);
        // create module application
        for (ModuleDescriptor moduleRunInfo : moduleRunInfoList) {
            String processName = moduleRunInfo.processName;
            // A missing meta-data value becomes the string null, so such a module is created only
            // in a process with exactly that name.
            if (processName == null) {
                processName = "null";
            }
            if (processName.equals(currentProcessName)) {
                createModule(context, moduleRunInfo, moduleApplicationMap);
            } else {
                MspLog.warn("MspBaseApplication", "createModule not in this process, process = " + moduleRunInfo.processName + ", current = " + currentProcessName);
            }
        }
        MspLog.debug("MspBaseApplication", "create modules cost ms = " + (SystemClock.elapsedRealtime() - start) + "  mModuleApplicationMap = " + moduleApplicationMap);
    }

    /**
     * Looks a dependency up first by module name, then by the class name of each held module,
     * because createModule loads dependencies by class name while the map is keyed by module name.
     * Returns null if neither matches.
     */
    private ModuleHolder findModule(String name) {
        ModuleHolder holder = modules.get(name);
        if (holder != null) {
            return holder;
        }
        for (ModuleHolder candidate : modules.values()) {
            if (candidate.getModuleApplication().getClass().getName().equals(name)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Runs the listener on each module at most once, tracked by module name in completeModuleList.
     * Modules are taken in map order; each one's direct dependencies run first, then the module
     * itself. A dependency's own dependencies are not visited at that point. Example: if A depends
     * on B and A is visited first, B then A run, and B is skipped when reached; if B is visited
     * first, B runs, then A.
     */
    private void dispatchToModules(String logTag, DispatchListener listener) {
        List<String> completeModuleList = new ArrayList<>();
        Collection<ModuleHolder> allModules = modules.values();
        for (ModuleHolder moduleHolder : allModules) {
            List<String> dependence = moduleHolder.getDependence();
            if (dependence != null && dependence.size() > 0) {
                for (String moduleName : dependence) {
                    ModuleHolder dependenceModuleHolder = findModule(moduleName);
                    // Dependencies missing from the map are skipped. A throw from a dependency's
                    // callback is not caught here and propagates out of this method.
                    if (dependenceModuleHolder != null && !completeModuleList.contains(dependenceModuleHolder.getModuleName())) {
                        completeModuleList.add(dependenceModuleHolder.getModuleName());
                        listener.operate(dependenceModuleHolder, application);
                        MspLog.verbose("MspBaseApplication", logTag + " dispatch module = " + dependenceModuleHolder.getModuleName());
                    }
                }
            }
            if (!completeModuleList.contains(moduleHolder.getModuleName())) {
                completeModuleList.add(moduleHolder.getModuleName());
                // A failing module is logged and stays marked as done, and the remaining modules
                // still get the event.
                try {
                    listener.operate(moduleHolder, application);
                } catch (Throwable e) {
                    MspLog.printThrowable(e);
                }
                MspLog.verbose("MspBaseApplication", logTag + " dispatch module = " + moduleHolder.getModuleName());
            }
        }
    }

    /**
     * Timers start only in the main process and only when at least one module was found;
     * TimerManager receives the module instances from loadModuleApplication.
     */
    private void startTimers(Context context, ArrayList<IModuleApplication> moduleApplicationList) {
        if (moduleApplicationList == null || moduleApplicationList.size() == 0) {
            return;
        }

        if (!AppUtils.isMainProcess(context)) {
            return;
        }

        TimerManager.getInstance().init(context, moduleApplicationList);
    }

    /**
     * Reads the meta-data of the application's own package. Each key is tried as a module class,
     * and for a match the value is the process the module should run in. KitManager registration
     * and onModulesRegistered happen in every process, before any filtering by process.
     */
    private List<ModuleDescriptor> parseModuleInfos(Context context) {
        List<ModuleDescriptor> moduleRunInfoList = new ArrayList<>();
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Set<String> modules = appInfo.metaData.keySet();
            ArrayList<IModuleApplication> moduleApplicationList = new ArrayList<>();
            for (String key : modules) {
                MspLog.debug("MspBaseApplication", "metaData key = " + key);
                IModuleApplication iModuleApplication = loadModuleApplication(key);
                if (iModuleApplication != null) {
                    String processName = (String) appInfo.metaData.get(key);
                    moduleRunInfoList.add(new ModuleDescriptor(processName, key));
                    registerModule(context, iModuleApplication, key);
                    moduleApplicationList.add(iModuleApplication);
                }
            }

            KitManager.getInstance().onModulesRegistered();
            startTimers(context, moduleApplicationList);
        } catch (PackageManager.NameNotFoundException e) {
            MspLog.error("MspBaseApplication", e.getMessage());
        }
        MspLog.debug("MspBaseApplication", moduleRunInfoList.toString());
        return moduleRunInfoList;
    }

    /**
     * Each dispatch method passes one listener to dispatchToModules. Where two forms exist, the
     * current callback runs before the deprecated one.
     */
    public void dispatchAttachBaseContext() {
        dispatchToModules("attachBase", new DispatchListener() {
            @Override
            public void operate(ModuleHolder moduleHolder, MspBaseApplication application) {
                moduleHolder.getModuleApplication().onAttachBaseContext(application);
                moduleHolder.getModuleApplication().attachBaseContext(application);
            }
        });
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        dispatchToModules("configChanged", new DispatchListener() {
            @Override
            public void operate(ModuleHolder moduleHolder, MspBaseApplication application) {
                moduleHolder.getModuleApplication().onConfigurationChanged(newConfig);
                moduleHolder.getModuleApplication().onConfigurationChanged();
            }
        });
    }

    public void dispatchCreate() {
        dispatchToModules("onCreate", new DispatchListener() {
            @Override
            public void operate(ModuleHolder moduleHolder, MspBaseApplication application) {
                moduleHolder.getModuleApplication().onCreate(application);
            }
        });
    }

    public void dispatchLowMemory() {
        dispatchToModules("lowMemory", new DispatchListener() {
            @Override
            public void operate(ModuleHolder moduleHolder, MspBaseApplication application) {
                moduleHolder.getModuleApplication().onLowMemory();
            }
        });
    }

    /**
     * The level goes only to the current form; the deprecated onTrimMemory gets none.
     */
    public void dispatchTrimMemory(int level) {
        dispatchToModules("trimMemory", new DispatchListener() {
            @Override
            public void operate(ModuleHolder moduleHolder, MspBaseApplication application) {
                moduleHolder.getModuleApplication().onTrimMemory(level);
                moduleHolder.getModuleApplication().onTrimMemory();
            }
        });
    }

    interface DispatchListener {
        void operate(ModuleHolder moduleHolder, MspBaseApplication globalApplication);
    }
}
