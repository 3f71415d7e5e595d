/*
 * Gives a RecyclerView its layout manager from the orientation attribute, after the parent handler
 * has run.
 */
package attrs;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import engine.AttributeValue;

/** "orientation" (horizontal, else vertical) lays the list out with a LinearLayoutManager. */
public class NormalRecyclerViewAttributeHandler extends ViewGroupAttributeHandler {
    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        if ("orientation".equals(attributeName)) {
            RecyclerView list = (RecyclerView) view;
            // Each orientation attribute installs a new LinearLayoutManager, replacing any earlier
            // one. Only horizontal, in any case, selects HORIZONTAL, and false keeps items in
            // normal, not reversed, order.
            list.setLayoutManager(new LinearLayoutManager(list.getContext(), "horizontal".equalsIgnoreCase(value.getString())
                    ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        }
    }
}
