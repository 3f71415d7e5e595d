/*
 * Caches parsed XML DOM documents by key and reads each key's bytes from PatchStore first, falling
 * back to AssetLoader when none are found. loadDocument checks the map, fetches the bytes, parses
 * them and stores only successful results. One lazily created instance holds the shared map; clear
 * and evict drop entries so the next load reads and parses again.
 */
package app.xml;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import app.imagecache.PatchStore;
import app.imagecache.AssetLoader;
import dynamicui.tracker.DynamicUiTracker;
import logging.Logger;


/**
 * 加载XMl内容的缓存类
 * 缓存的XML有可能是从AssetLoader返回的
 */

public class XmlCache {

    private static XmlCache instance;
    /**
     * ConcurrentHashMap rejects null values, which is why only non-null documents are put.
     */
    private final Map<String, Document> documents = new ConcurrentHashMap<>();

    private XmlCache() {
    }

    /**
     * 从XML文本内容转换Document DOM对象
     */
    private synchronized Document parseXml(byte[] xmlBytes) {
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // If the factory doesn't support this feature, the exception is ignored and parsing
            // goes ahead without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException pce) {
        }
        try {
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(xmlBytes));
        } catch (Exception e) {
            DynamicUiTracker dynamicUiTracker = DynamicUiTracker.getInstance();
            if (dynamicUiTracker.isTrackEnabled()) {
                dynamicUiTracker.reportException(e);
            }

            Logger.error("RAPID_ENGINE_ERROR", "解析XML异常，XML：" + new String(xmlBytes), e);
        }

        return document;
    }

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized XmlCache getInstance() {
        if (instance == null) {
            instance = new XmlCache();
        }
        return instance;
    }

    /**
     * 清空Cache
     */
    public void clear() {
        documents.clear();
    }

    /**
     * 根据key移除缓存的document
     */
    public void evict(String key) {
        documents.remove(key);
    }

    /**
     * 加载Xml的DOM接口
     */
    public Document loadDocument(Context context, String key) {
        String newKey = key;
        // Two threads that miss at the same time may both parse the bytes; the later put replaces
        // the earlier document.
        Document document = documents.get(newKey);
        if (document != null) {
            return document;
        }

        // 先从PatchStore查找，找不到再从AssetLoader加载
        byte[] data = PatchStore.getInstance().findBytes(key, 0);
        if (data == null) {
            data = AssetLoader.getInstance().readAssetBytes(context, key);
        }
        if (data != null) {
            try {
                document = parseXml(data);
            } catch (Exception e) {
                Logger.error("Crash", "crash is : ", e);
            }
            if (document != null) {
                // Failed parses are not cached, so the same key is read and parsed again on the
                // next call.
                documents.put(newKey, document);
            }
            return document;
        } else {
            return null;
        }
    }

}
