/*
 * Builds and fills the layout params of a child in a FrameLayout-style parent. New params start at
 * wrap_content both ways, and layout_gravity is applied on top of what the base class does with
 * each attribute.
 */
package layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import app.rapid.layout.BaseParamsFactory;
import engine.AttributeValue;
import ui.layout.BaseRapidParams;

/** Params of a FrameLayout's (or scroll view's, card's) child: wrap_content until set, plus gravity. */
public class FrameParamsFactory extends BaseParamsFactory {
    public FrameParamsFactory(Context context) {
        super(context);
    }

    @Override
    protected Object createParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void applyAttribute(BaseRapidParams rapidParams, String key, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        super.applyAttribute(rapidParams, key, lp, viewMap, value);
        // The gravity text goes through the base class's parseGravity; the cast needs lp to be the
        // FrameLayout.LayoutParams that createParams builds.
        if ("layout_gravity".equals(key)) {
            ((FrameLayout.LayoutParams) lp).gravity = parseGravity(value.getString());
        }
    }
}
