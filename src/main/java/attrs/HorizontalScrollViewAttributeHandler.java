/*
 * Handles the two HorizontalScrollView attributes after the parent handler has applied the common
 * group attributes; names are matched case-sensitively.
 */
package attrs;

import android.widget.HorizontalScrollView;

import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import engine.AttributeValue;

/** "fillviewport" and "scrollbars" (none hides the bar) of a HorizontalScrollView. */
public class HorizontalScrollViewAttributeHandler extends ViewGroupAttributeHandler {
    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        // Any scrollbars value other than none, in any case, leaves the horizontal bar enabled, so
        // both horizontal and vertical enable it.
        if ("fillviewport".equals(attributeName)) {
            ((HorizontalScrollView) view).setFillViewport(value.getBoolean());
        } else if ("scrollbars".equals(attributeName)) {
            ((HorizontalScrollView) view).setHorizontalScrollBarEnabled(!"none".equalsIgnoreCase(value.getString()));
        }
    }
}
