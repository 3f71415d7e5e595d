/*
 * Base for parameter holders that lazily build a layout-params object and apply named attributes
 * to it. applyParam drops null keys or values, then hands the cached params to applyAttribute,
 * which subclasses override per key.
 */
package ui.layout;

import android.content.Context;
import android.view.ViewGroup;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidParams;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import engine.AttributeValue;

public abstract class BaseRapidParams implements IRapidParams {

    public Context context;
    protected Object cachedParams;

    BaseRapidParams(Context context) {
        this.context = context;
    }

    public void applyParam(String key, AttributeValue value, Map<String, IRapidView> innerViewMap) {
        if (key == null || value == null) {
            return;
        }
        applyAttribute(this, key, this.getLayoutParams(), innerViewMap, value);
    }

    /**
     * Creates the params on first call and caches them. If createParams yields null, or an object
     * that is not a LayoutParams, this returns null. In the second case the object stays cached,
     * so later calls return null too.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        if (this.cachedParams == null)
            this.cachedParams = this.createParams();
        if (this.cachedParams == null)
            return null;
        if (!(this.cachedParams instanceof ViewGroup.LayoutParams)) {
            return null;
        }
        return ((ViewGroup.LayoutParams) this.cachedParams);
    }

    /**
     * Does nothing here; subclasses call super first and then handle their own keys.
     */
    protected void applyAttribute(BaseRapidParams sizeParams, String key, ViewGroup.LayoutParams params, Map<String, IRapidView> innerViewMap, AttributeValue value) {

    }

    protected abstract Object createParams();
}
