/*
 * Applies named attribute values to a CardView, which arrives as a plain Object and is cast on
 * each use. applyAttribute lets the base handler see every name first, then sends each
 * card-specific name to its own private setter. Dimensions are read as dp floats and converted to
 * pixels through DimensionUtil, flags are read as booleans, and colors are read as strings.
 */
package app.attrs;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.util4.DimensionUtil;
import engine.AttributeValue;
import app.view.AttributeContext;
import app.view.AttributeHandler;

public final class CardViewAttributeHandler extends AttributeHandler {
    private void applyCardBackground(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        // A hex value such as "ff8800" becomes "#ff8800" for Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse; only the resource branch catches
        // exceptions.
        String value = attributeValue.getString();

        // "res@name" refers to a color resource, anything else is a hex color without '#'
        if (value.length() >= 4 && value.substring(0, 4).compareToIgnoreCase("res@") == 0) {
            String suffix = value.substring(4, value.length());
            // getIdentifier returns 0 when no resource of that name and type exists in the app
            // package, so "colors" is tried as a second type.
            int resId = ((CardView) view).getResources().getIdentifier(suffix, "color", ((CardView) view).getContext().getPackageName());
            if (resId == 0) {
                resId = ((CardView) view).getResources().getIdentifier(suffix, "colors", ((CardView) view).getContext().getPackageName());
            }
            // With no matching id the background stays as it was and nothing is thrown.
            if (resId != 0) {
                try {
                    // From API 23 the color state list is resolved against the view's theme; older
                    // releases only have the overload without a theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((CardView) view).setCardBackgroundColor(((CardView) view).getResources().getColorStateList(resId, ((CardView) view).getContext().getTheme()));
                    } else {
                        ((CardView) view).setCardBackgroundColor(((CardView) view).getResources().getColorStateList(resId));
                    }
                } catch (Exception e) {
                    // keep the current background if the color cannot be loaded
                }
            }
        } else {
            ((CardView) view).setCardBackgroundColor(Color.parseColor("#" + attributeValue.getString()));
        }
    }

    private void applyCardRadius(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((CardView) view).setRadius(DimensionUtil.dpToPx(attributeContext.context, attributeValue.getFloat()));
    }

    private void applyCardElevation(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        // Below API 21 the value is read but never applied, so the view keeps its current
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((CardView) view).setElevation(DimensionUtil.dpToPx(attributeContext.context, attributeValue.getFloat()));
        }
    }

    private void applyMaxCardElevation(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((CardView) view).setMaxCardElevation(DimensionUtil.dpToPx(attributeContext.context, attributeValue.getFloat()));
    }

    private void applyPreventCornerOverlap(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((CardView) view).setPreventCornerOverlap(attributeValue.getBoolean());
    }

    private void applyUseCompatPadding(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        ((CardView) view).setUseCompatPadding(attributeValue.getBoolean());
    }

    private void applyContentPadding(AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        // Expects four comma-separated dp numbers in setContentPadding order (left, top, right,
        // bottom), e.g. "8,4,8,4"; with fewer than four parts the array index throws.
        String[] padding = attributeValue.getString().split(",");
        ((CardView) view).setContentPadding(DimensionUtil.dpToPx(((View) view).getContext(), Float.parseFloat(padding[0])), DimensionUtil.dpToPx(((View) view).getContext(), Float.parseFloat(padding[1])), DimensionUtil.dpToPx(((View) view).getContext(), Float.parseFloat(padding[2])), DimensionUtil.dpToPx(((View) view).getContext(), Float.parseFloat(padding[3])));
    }

    @Override
    protected void applyAttribute(String attributeName, AttributeContext attributeContext, Object view, AttributeValue attributeValue) {
        // The superclass runs first for every name, and any name not listed below gets only that
        // base handling.
        super.applyAttribute(attributeName, attributeContext, view, attributeValue);
        switch (attributeName) {
            case "contentpadding":
                applyContentPadding(attributeContext, view, attributeValue);
                break;
            case "cardelevation":
                applyCardElevation(attributeContext, view, attributeValue);
                break;
            case "cardusecompatpadding":
                applyUseCompatPadding(attributeContext, view, attributeValue);
                break;
            case "cardmaxelevation":
                applyMaxCardElevation(attributeContext, view, attributeValue);
                break;
            case "cardpreventcorneroverlap":
                applyPreventCornerOverlap(attributeContext, view, attributeValue);
                break;
            case "cardbackgroundcolor":
                applyCardBackground(attributeContext, view, attributeValue);
                break;
            case "cardcornerradius":
                applyCardRadius(attributeContext, view, attributeValue);
                break;
        }
    }
}
