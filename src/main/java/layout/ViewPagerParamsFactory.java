/*
 * Builds a ViewPager child's layout params with ViewPager's own default params, and adds
 * layout_gravity after the base class has handled each attribute.
 */
package layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import app.rapid.layout.BaseParamsFactory;
import engine.AttributeValue;
import ui.layout.BaseRapidParams;

/** Params of a ViewPager's page: size, and "layout_gravity" for a decor view. */
public class ViewPagerParamsFactory extends BaseParamsFactory {
    public ViewPagerParamsFactory(Context context) {
        super(context);
    }

    @Override
    protected Object createParams() {
        return new ViewPager.LayoutParams();
    }

    @Override
    protected void applyAttribute(BaseRapidParams rapidParams, String key, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        super.applyAttribute(rapidParams, key, lp, viewMap, value);
        // Gravity is read through parseGravity; ViewPager uses it for decor views, and the cast
        // needs lp to be the ViewPager.LayoutParams that createParams builds.
        if ("layout_gravity".equals(key)) {
            ((ViewPager.LayoutParams) lp).gravity = parseGravity(value.getString());
        }
    }
}
