/*
 * Applies gravity attributes to a RelativeLayout after the parent handler has applied its own.
 * Horizontal and vertical gravity take the value as an integer. Gravity first tries a set of named
 * constants and falls back to an integer. Every setter casts the view to RelativeLayout, so any
 * other view type throws ClassCastException.
 */
package app.attrs;

import android.view.Gravity;
import android.widget.RelativeLayout;

import engine.AttributeValue;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;

public class GravityAttributeHandler extends ViewGroupAttributeHandler {
    /**
     * The value is read as an integer and passed on unchanged; unlike applyGravity, no names are
     * recognised here.
     */
    private void applyVerticalGravity(AttributeContext context, Object view, AttributeValue value) {
        ((RelativeLayout) view).setVerticalGravity(value.getInt());
    }

    private void applyHorizontalGravity(AttributeContext context, Object view, AttributeValue value) {
        ((RelativeLayout) view).setHorizontalGravity(value.getInt());
    }

    /**
     * Names are compared ignoring case, and each one maps to a single Gravity constant. A
     * combination such as top|left matches no name and goes to the integer fallback.
     */
    private void applyGravity(AttributeContext context, Object view, AttributeValue value) {
        String gravityString = value.getString();
        if (gravityString.compareToIgnoreCase("no_gravity") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.NO_GRAVITY);
        } else if (gravityString.compareToIgnoreCase("top") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.TOP);
        } else if (gravityString.compareToIgnoreCase("bottom") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.BOTTOM);
        } else if (gravityString.compareToIgnoreCase("left") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.LEFT);
        } else if (gravityString.compareToIgnoreCase("right") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.RIGHT);
        } else if (gravityString.compareToIgnoreCase("center_vertical") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.CENTER_VERTICAL);
        } else if (gravityString.compareToIgnoreCase("fill_vertical") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.FILL_VERTICAL);
        } else if (gravityString.compareToIgnoreCase("center_horizontal") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (gravityString.compareToIgnoreCase("fill_horizontal") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.FILL_HORIZONTAL);
        } else if (gravityString.compareToIgnoreCase("center") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.CENTER);
        } else if (gravityString.compareToIgnoreCase("fill") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.FILL);
        } else if (gravityString.compareToIgnoreCase("start") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.START);
        } else if (gravityString.compareToIgnoreCase("end") == 0) {
            ((RelativeLayout) view).setGravity(Gravity.END);
        } else {
            // Any text that is not one of the names above is read as an integer value.
            int gravity = value.getInt();
            ((RelativeLayout) view).setGravity(gravity);
        }
    }

    @Override
    protected void applyAttribute(String attrName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attrName, context, view, value);
        // This runs after super, so a name the parent also handles is applied by both; names not
        // listed here are left to the parent alone.
        switch (attrName) {
            // Both spellings go to the same horizontal gravity setter.
            case "horizontalgravtiy":
            case "horizontalgravity":
                applyHorizontalGravity(context, view, value);
                break;
            case "verticalgravity":
                applyVerticalGravity(context, view, value);
                break;
            case "gravity":
                applyGravity(context, view, value);
                break;
        }
    }
}
