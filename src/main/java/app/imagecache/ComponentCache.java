/*
 * Keeps CoinItem instances in a two-level map, keyed first by page coinId and then by coinId, with
 * a null page id stored under the empty string. The inner maps are created on demand. New items
 * are initialised with the context given to setContext, which stays null until that is called.
 */
package app.imagecache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.xml.CoinItem;
import dynamicui.core.DynamicUiConfig;

/**
 * 构件缓存
 */
public class ComponentCache {

    private final Map<String, Map<String, CoinItem>> cache = new ConcurrentHashMap<>();

    private Context context;

    private ComponentCache() {
        // 不允许被实例化
    }

    private static final class InstanceHolder {
        private static final ComponentCache instance = new ComponentCache();
    }

    public static ComponentCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取一个实例，带缓存
     *
     * @param pageCoinId 页面coinId，由于同一个container下也可能存在相同的构件，这几个参数保证了构件的唯一性
     * @param coinId     构件coinId
     * @return 构件实例，coinId为空时返回空
     */
    public CoinItem get(String pageCoinId, String coinId) {
        if (coinId == null) {
            return null;
        }

        if (pageCoinId == null) {
            pageCoinId = "";
        }

        // 首先获取缓存
        Map<String, CoinItem> m = cache.get(pageCoinId);
        if (m == null) {
            // Double-checked creation: the lookup is repeated under the lock, so two threads that
            // miss at the same time still share one inner map.
            synchronized (cache) {
                m = cache.get(pageCoinId);
                if (m == null) {
                    m = new ConcurrentHashMap<>();
                    cache.put(pageCoinId, m);
                }
            }
        }

        CoinItem coinItem = m.get(coinId);

        if (coinItem == null) {
            coinItem = new CoinItem();
            coinItem.init(null, context, pageCoinId,null, coinId,null);
        }

        // Whatever is returned, the stored entry is then replaced with a freshly initialised item,
        // so two calls with the same ids return different instances.
        CoinItem temp = new CoinItem();
        temp.init(null, context, pageCoinId,null, coinId,null);

        m.put(coinId,temp);


        return coinItem;
    }

    /**
     * 放入构件
     *
     * @param pageCoinId 页面coinId，由于同一个container下也可能存在相同的构建，这几个参数保证了构建的唯一性
     * @param coinId     构件coinId
     * @return 存放是否成功
     */
    public boolean put(String pageCoinId, String coinId) {

        if (coinId == null) {
            return false;
        }

        if (pageCoinId == null) {
            pageCoinId = "";
        }

        // When the config flag is on, nothing is stored, but success is still reported.
        if (DynamicUiConfig.enabled) {
            return true;
        }

        Map<String, CoinItem> m = cache.get(pageCoinId);
        if (m == null) {
            m = new ConcurrentHashMap<>();
            cache.put(pageCoinId, m);
        }
        // An existing entry for the same ids is overwritten.
        CoinItem item = new CoinItem();
        item.init(null, context, pageCoinId,null, coinId,null);
        m.put(coinId, item);
        return true;
    }

    public void setContext(Context context) {
        this.context = context;
    }



}
