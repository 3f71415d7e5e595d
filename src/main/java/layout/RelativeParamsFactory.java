/*
 * Builds RelativeLayout child params and turns each relation attribute into a RelativeLayout rule,
 * after the base class has seen the attribute. A relation to a sibling finds the sibling in
 * viewMap by the attribute's text; a parent or centre relation is added only when the value is
 * true.
 */
package layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import app.rapid.layout.BaseParamsFactory;
import engine.AttributeValue;
import ui.layout.BaseRapidParams;

/**
 * Params of a RelativeLayout's child: wrap_content until set. "layout_alignparentleft" and the like
 * take true; "layout_below" and the like take the id of a view of the same layout.
 */
public class RelativeParamsFactory extends BaseParamsFactory {
    private static final String[] VERBS = {"layout_toleftof", "layout_torightof", "layout_above", "layout_below",
            "layout_alignbaseline", "layout_alignleft", "layout_aligntop", "layout_alignright", "layout_alignbottom",
            "layout_alignparentleft", "layout_alignparenttop", "layout_alignparentright", "layout_alignparentbottom",
            "layout_centerinparent", "layout_centerhorizontal", "layout_centervertical"};

    public RelativeParamsFactory(Context context) {
        super(context);
    }

    @Override
    protected Object createParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void applyAttribute(BaseRapidParams rapidParams, String key, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        super.applyAttribute(rapidParams, key, lp, viewMap, value);
        // The index in VERBS is the RelativeLayout rule (LEFT_OF = 0 ... CENTER_VERTICAL = 15).
        for (int rule = 0; rule < VERBS.length; rule++) {
            // Each key appears once in VERBS, so at most one index matches and every other index
            // is skipped.
            if (!VERBS[rule].equals(key)) {
                continue;
            }
            // ALIGN_PARENT_LEFT is 9, so indexes 0 to 8 take an anchor view: "layout_below" is
            // index 3, and the value "title" adds rule 3 with the id of the view mapped to
            // "title". A null map or an unknown name adds nothing. From 9 on, a true value adds
            // the rule with no anchor, so "layout_centerinparent" set to true adds rule 13; false
            // adds or removes nothing.
            if (rule < RelativeLayout.ALIGN_PARENT_LEFT) {
                IRapidView anchor = viewMap == null ? null : viewMap.get(value.getString());
                if (anchor != null) {
                    ((RelativeLayout.LayoutParams) lp).addRule(rule, anchor.getID());
                }
            } else if (value.getBoolean()) {
                ((RelativeLayout.LayoutParams) lp).addRule(rule);
            }
        }
    }
}
