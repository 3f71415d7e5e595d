/*
 * Builds and fills the layout params of a LinearLayout child, starting at wrap_content both ways.
 * After the base class has handled an attribute, layout_weight and layout_gravity are also set
 * here.
 */
package layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import app.rapid.layout.BaseParamsFactory;
import engine.AttributeValue;
import ui.layout.BaseRapidParams;

/** Params of a LinearLayout's child: wrap_content until set, plus weight and gravity. */
public class LinearParamsFactory extends BaseParamsFactory {
    public LinearParamsFactory(Context context) {
        super(context);
    }

    @Override
    protected Object createParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void applyAttribute(BaseRapidParams rapidParams, String key, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        super.applyAttribute(rapidParams, key, lp, viewMap, value);
        // Weight comes from value.getFloat and gravity from parseGravity. Both casts need lp to be
        // the LinearLayout.LayoutParams that createParams builds, and other keys are left to the
        // base class alone.
        if ("layout_weight".equals(key)) {
            ((LinearLayout.LayoutParams) lp).weight = value.getFloat();
        } else if ("layout_gravity".equals(key)) {
            ((LinearLayout.LayoutParams) lp).gravity = parseGravity(value.getString());
        }
    }
}
