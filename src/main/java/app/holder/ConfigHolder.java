/*
 * Lazily creates one shared ConfigHolder with double-checked locking. getInstance first offers the
 * call to PatchProxy with changeQuickRedirect, and a supported result is returned in place of the
 * normal path.
 */
package app.holder;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 单例模式主要特点是确保类在整个生命周期内只有一个实例，懒加载是在第一次使用时才创建实例
 */
public class ConfigHolder {
    /**
     * Marked volatile so that a thread which sees a non-null instance in the unlocked check also
     * sees it fully constructed.
     */
    private volatile static ConfigHolder instance;
    public static ChangeQuickRedirect changeQuickRedirect;
    private WebViewOpener properties;

    public static ConfigHolder getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, null, changeQuickRedirect, true, 6601, new Class[]{}, ConfigHolder.class );
        if (proxyResult.isSupported) {
            return (ConfigHolder)proxyResult.result;
        }
        if (null == instance) {
            synchronized (ConfigHolder.class) {
                if (null == instance) {
                    instance = new ConfigHolder();
                }
            }
        }
        return instance;
    }

    public WebViewOpener getProperties() {
        return properties;
    }
}
