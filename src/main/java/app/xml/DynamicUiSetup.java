/*
 * Initializes the dynamic UI stack from one info object in a fixed order. It first sets the config
 * context and defaults, then sets up the config source, the image loading strategy, the tracker,
 * the plugins and the engine, and finally does module registration and the patch store.
 */
package app.xml;

import com.heytap.nearx.dynamicui.RapidManager;
import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo;

import app.modules.DynamicModuleRegistry;
import app.imagecache.PatchStore;
import app.update.HotReloadManager;
import dynamicui.core.DynamicUiConfig;
import dynamicui.core.DynamicUiPluginLoader;
import dynamicui.tracker.DynamicUiTracker;

public final class DynamicUiSetup {
	
    public void apply(RapidDynamicuiInfo info) {
    	DynamicUiConfig.setContext(info.getContext());
		DynamicUiConfig.putDefaultValues(info.getExtras());
		RapidManager.getInstance().getConfigSource()
				.init(info);
		RapidManager.getInstance().getResourceLoader()
				.setStrategy(info.getImageLoader());
		DynamicUiTracker.getInstance().init(info);
		DynamicUiPluginLoader.getInstance().initPlugin();
		HotReloadManager.getInstance().getEngine().initEngine();
		
		DynamicModuleRegistry.registerAll();
		PatchStore.getInstance().init(info);
    }
}
