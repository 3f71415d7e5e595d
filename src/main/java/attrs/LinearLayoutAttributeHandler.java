/*
 * Handles LinearLayout orientation and gravity after the parent handler has applied the common
 * group attributes.
 */
package attrs;

import android.widget.LinearLayout;

import app.rapid.layout.BaseParamsFactory;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import engine.AttributeValue;

/** "orientation" (vertical, else horizontal) and "gravity" of a LinearLayout. */
public class LinearLayoutAttributeHandler extends ViewGroupAttributeHandler {
    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        // Only vertical, in any case, gives VERTICAL, and any other value, including an empty one,
        // gives HORIZONTAL. Gravity strings go through BaseParamsFactory.parseGravity, the same
        // parser the text handler uses.
        if ("orientation".equals(attributeName)) {
            ((LinearLayout) view).setOrientation("vertical".equalsIgnoreCase(value.getString())
                    ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        } else if ("gravity".equals(attributeName)) {
            ((LinearLayout) view).setGravity(BaseParamsFactory.parseGravity(value.getString()));
        }
    }
}
