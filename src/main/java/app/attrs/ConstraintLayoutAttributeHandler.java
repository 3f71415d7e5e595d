/*
 * Applies named attribute values to a ConstraintLayout, with applyAttribute deferring to the
 * ViewGroup base handler before it dispatches the layout-specific names. Size limits and the
 * optimization level are passed through as raw integers with no dp conversion. The "constraintset"
 * name points to a layout resource whose constraints are loaded into a ConstraintSet and installed
 * on the layout.
 */
package app.attrs;

import android.content.res.Resources;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import engine.AttributeValue;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;

public class ConstraintLayoutAttributeHandler extends ViewGroupAttributeHandler {

    /**
     * The integer goes to setMaxHeight unchanged, so it is taken as pixels; the other size setters
     * and setOptimizationLevel work the same way.
     */
    private void applyMaxHeight(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((ConstraintLayout) view).setMaxHeight(attributeValue.getInt());
    }

    private void applyMaxWidth(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((ConstraintLayout) view).setMaxWidth(attributeValue.getInt());
    }

    private void applyMinHeight(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((ConstraintLayout) view).setMinHeight(attributeValue.getInt());
    }

    private void applyMinWidth(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((ConstraintLayout) view).setMinWidth(attributeValue.getInt());
    }

    private void applyOptimizationLevel(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((ConstraintLayout) view).setOptimizationLevel(attributeValue.getInt());
    }

    private void applyConstraintSet(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        String constraintSet = attributeValue.getString();

        // an optional "res@" prefix is stripped from the layout name
        if (constraintSet.length() >= 4 && constraintSet.substring(0, 4).compareToIgnoreCase("res@") == 0) {
            // For example, "res@main" and "main" both look up the layout named main.
            constraintSet = constraintSet.substring(4, constraintSet.length());
        }

        ConstraintLayout cl = (ConstraintLayout) view;
        // A zero id means no layout of that name exists in the app package; in that case the
        // layout's current constraint set is left untouched.
        int resId = cl.getResources().getIdentifier(constraintSet, "layout", cl.getContext().getPackageName());
        if (resId != 0) {
            ConstraintSet cs = new ConstraintSet();
            try {
                cs.load(this.getContext(), resId);
            } catch (Resources.NotFoundException e) {
                // If the resource cannot be read, setConstraintSet below receives null rather than
                // a partly filled set.
                cs = null;
            }
            cl.setConstraintSet(cs);
        }
    }

    @Override
    protected void applyAttribute(String attributeName, AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        // Base ViewGroup handling always runs first, and only the six names below get
        // ConstraintLayout-specific treatment.
        super.applyAttribute(attributeName, attributeContext, view, attributeValue);
        switch (attributeName) {
            case "layout_optimizationlevel":
                applyOptimizationLevel(attributeContext, view, attributeValue);
                break;
            case "layout_constraintheight_max":
                applyMaxHeight(attributeContext, view, attributeValue);
                break;
            case "layout_constraintheight_min":
                applyMinHeight(attributeContext, view, attributeValue);
                break;
            case "layout_constraintwidth_max":
                applyMaxWidth(attributeContext, view, attributeValue);
                break;
            case "layout_constraintwidth_min":
                applyMinWidth(attributeContext, view, attributeValue);
                break;
            case "constraintset":
                applyConstraintSet(attributeContext, view, attributeValue);
                break;
        }
    }
}
