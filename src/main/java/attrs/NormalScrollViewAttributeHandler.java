/*
 * Applies fillviewport and scrollbars to a vertical ScrollView once the parent group handler has
 * run; attribute names are matched case-sensitively.
 */
package attrs;

import android.widget.ScrollView;

import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import engine.AttributeValue;

/** "fillviewport" and "scrollbars" (none hides the bar) of a scroll view. */
public class NormalScrollViewAttributeHandler extends ViewGroupAttributeHandler {
    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        // scrollbars toggles only the vertical bar and compares against none regardless of case;
        // any other value enables it.
        if ("fillviewport".equals(attributeName)) {
            ((ScrollView) view).setFillViewport(value.getBoolean());
        } else if ("scrollbars".equals(attributeName)) {
            ((ScrollView) view).setVerticalScrollBarEnabled(!"none".equalsIgnoreCase(value.getString()));
        }
    }
}
