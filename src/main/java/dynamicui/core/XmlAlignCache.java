/*
 * Keeps a string-to-string attribute alignment map in memory, backed by a private
 * SharedPreferences entry so it survives restarts. getAlignMap fills the map from the stored text
 * on first use; refresh reads fresh bytes, parses them, replaces the map and stores the raw text.
 * Both public methods are synchronized on the singleton, which also guards the unsynchronized
 * private helpers and the initialized flag. The singleton is built on first getInstance and needs
 * DynamicUiConfig's context to be set already.
 */
package dynamicui.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.imagecache.AssetLoader;
import app.update.HotReloadManager;

import com.heytap.nearx.dynamicui.RapidManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import utils.FileUtils;
import logging.Logger;
import utils.MapParser;

public class XmlAlignCache {
    private final Map<String, String> alignMap = new ConcurrentHashMap<>();
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    /**
     * Set once the stored text has been tried or new data has been saved, so the preferences are
     * read at most once.
     */
    private boolean initialized = false;

    private void ensureLoaded(){
        if (!initialized) {
            try {
                String xmlData = prefs.getString("key_dynamic_xml", "");
                if (!TextUtils.isEmpty(xmlData)) {
                    Map data = MapParser.parse(xmlData, MapParser.Format.DEFAULT);
                    alignMap.putAll(data);
                }
            } catch (Exception e) {
                Logger.d("RapidNetXmlAlign", "ensureInitMapViewNative error", e);
            } finally {
                // Set in finally, so a stored text that fails to parse is not retried; the map
                // stays as it was.
                initialized = true;
            }
        }
    }

    private static class InstanceHolder {
        private static final XmlAlignCache instance = new XmlAlignCache();
    }

    public static XmlAlignCache getInstance() {
        return InstanceHolder.instance;
    }

    private XmlAlignCache() {
        prefs = DynamicUiConfig.getContext().getSharedPreferences("table_dynamic_xml_align", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private void saveXml(byte[] data){
        if (data==null) {
            return;
        }
        try {
            String xmlString = new String(data);
            Map map = MapParser.parse(xmlString, MapParser.Format.DEFAULT);
            // Cleared before refilling, so keys missing from the new data do not survive from the
            // old map.
            alignMap.clear();
            alignMap.putAll(map);

            editor.putString("key_dynamic_xml", xmlString);
            editor.apply();
            // Marks the map as loaded, so a later getAlignMap does not merge the older stored text
            // over the new data.
            initialized = true;
        } catch (Exception e) {
            Logger.d("RapidNetXmlAlign", "saveXml error", e);
        }
    }

    public synchronized Map<String, String> getAlignMap() {
        ensureLoaded();
        return alignMap;
    }

    public synchronized void refresh() {
        try {
            byte[] xmlData = AssetLoader.getInstance().readAssetBytes(DynamicUiConfig.getContext(), "xml_align_map.json");
            // The bundled asset is used only when local UI files are forced; otherwise its bytes
            // are replaced by the file in the hot-reload base path.
            if (!RapidManager.getInstance().isForceUseLocalUIFile()) {
                // 未强制使用本地文件时，读取更新目录下的 xml_align_map.json
                File xmlUpdateFile = new File(HotReloadManager.getInstance().getEngine().getBasePath() + "xml_align_map.json");
                xmlData = FileUtils.readBytes(xmlUpdateFile);
            }
            saveXml(xmlData);
        } catch (Exception e) {

            Logger.d("RapidNetXmlAlign", "updateXmlAlign error", e);
        }
    }
}
