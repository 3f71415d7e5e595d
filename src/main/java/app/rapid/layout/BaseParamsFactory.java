/*
 * Builds layout params for dynamic views, adding gravity parsing and dip margins on top of
 * SizeParams. applyAttribute lets the superclass handle each key first. Then, only for params that
 * carry margins, it turns a layout_margin value from dip into pixels and writes it to the matching
 * side.
 */
package app.rapid.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import app.util4.DimensionUtil;
import engine.AttributeValue;
import ui.layout.BaseRapidParams;
import ui.layout.SizeParams;

/** Size and margins (dip): "layout_margin" sets all four, "layout_marginleft" and the like one side. */
public abstract class BaseParamsFactory extends SizeParams {
    protected BaseParamsFactory(Context context) {
        super(context);
    }

    /** Gravity names joined by '|' ("center_vertical|right"), or a number. */
    public static int parseGravity(String value) {
        // Starts at 0 and ORs in each part's bits, so "top|start" yields Gravity.TOP |
        // Gravity.START.
        int gravity = 0;
        for (String name : value.split("\\|")) {
            switch (name.trim().toLowerCase()) {
                case "top": gravity |= Gravity.TOP; break;
                case "bottom": gravity |= Gravity.BOTTOM; break;
                case "left": gravity |= Gravity.LEFT; break;
                case "right": gravity |= Gravity.RIGHT; break;
                case "start": gravity |= Gravity.START; break;
                case "end": gravity |= Gravity.END; break;
                case "center": gravity |= Gravity.CENTER; break;
                case "center_vertical": gravity |= Gravity.CENTER_VERTICAL; break;
                case "center_horizontal": gravity |= Gravity.CENTER_HORIZONTAL; break;
                // A part that is not a known name is read as a number through AttributeValue and
                // ORed in, so named and numeric parts may be mixed.
                default: gravity |= new AttributeValue(name).getInt();
            }
        }
        return gravity;
    }

    @Override
    protected void applyAttribute(BaseRapidParams rapidParams, String key, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        super.applyAttribute(rapidParams, key, lp, viewMap, value);
        // Any other key, or params without margins, is left to the superclass call above.
        if (!(lp instanceof ViewGroup.MarginLayoutParams) || !key.startsWith("layout_margin")) {
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        // The value is read as dip and rounded to pixels: 8 at density 2.0 gives (int)(16 + 0.5) =
        // 16 px.
        int px = DimensionUtil.dip2px(rapidParams.context, value.getFloat());
        // A key that starts with layout_margin but matches no case is left without effect.
        switch (key) {
            case "layout_margin": mlp.setMargins(px, px, px, px); break;
            case "layout_marginleft": mlp.leftMargin = px; break;
            case "layout_margintop": mlp.topMargin = px; break;
            case "layout_marginright": mlp.rightMargin = px; break;
            case "layout_marginbottom": mlp.bottomMargin = px; break;
            case "layout_marginstart": mlp.setMarginStart(px); break;
            case "layout_marginend": mlp.setMarginEnd(px); break;
        }
    }
}
