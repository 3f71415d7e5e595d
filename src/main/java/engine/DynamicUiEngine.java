package engine;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.imagecache.AssetLoader;
import dynamicui.core.DynamicUiConfig;

/**
 * Texts of the dynamic layouts in the device language ("localize@key"), read once from the dynamic
 * assets (thunderview/json/localize_<language>.json); dropped on reset or a configuration change.
 */
public final class DynamicUiEngine {
    private static final DynamicUiEngine INSTANCE = new DynamicUiEngine();
    private volatile Map<String, String> localized;

    public static DynamicUiEngine getInstance() {
        return INSTANCE;
    }

    /** Empty for a key the language has no text for. */
    public AttributeValue getLocalizedValue(String key) {
        Map<String, String> table = localized;
        if (table == null) {
            table = new ConcurrentHashMap<>();
            byte[] bytes = AssetLoader.getInstance().readAssetBytes(DynamicUiConfig.getContext(),
                    "localize_" + Locale.getDefault().getLanguage() + ".json");
            try {
                JSONObject json = new JSONObject(bytes == null ? "{}" : new String(bytes, "UTF-8"));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    table.put(k, json.optString(k));
                }
            } catch (Exception ignored) {
            }
            localized = table;
        }
        String value = table.get(key);
        return new AttributeValue(value == null ? "" : value);
    }

    public void reset() {
        localized = null;
    }

    public void onConfigurationChanged() {
        localized = null;
    }
}
