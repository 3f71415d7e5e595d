/*
 * Applies the attributes shared by all views; loadView calls it once per attribute, after the
 * value is resolved. Each known lower-case name goes to a View setter, and any other name falls
 * through with no effect.
 */
package app.view;

import android.graphics.Color;
import android.view.View;

import app.util4.DimensionUtil;
import engine.AttributeValue;
import parsing.ParserContext;

/**
 * Attributes every view takes. Colours are written as "res@name" or as hex digits without '#',
 * dimensions in dip; "click" names the script that a click runs.
 */
public class AttributeHandler extends AttributeContext {

    /** "res@name" gives the colour resource, else the hex digits ("FF0000", "80FF0000"). */
    protected static int parseColor(View view, String value) {
        // The prefix matches in any case, so "RES@accent" also reads a resource; the length check
        // keeps substring from throwing on values shorter than four characters.
        if (value.length() >= 4 && value.substring(0, 4).compareToIgnoreCase("res@") == 0) {
            // The colour name is looked up in the app's own package.
            int resId = view.getResources().getIdentifier(value.substring(4), "color", view.getContext().getPackageName());
            return view.getResources().getColor(resId, view.getContext().getTheme());
        }
        // A '#' is prepended, so "80FF0000" parses as red with alpha 0x80.
        return Color.parseColor("#" + value);
    }

    private void applyPadding(Object view, AttributeValue value) {
        View v = (View) view;
        // Values are split on commas. Any count other than four uses only the first number for
        // every side, so "4,8" pads all four sides by 4 dip.
        String[] sides = value.getString().split(",");
        int[] px = new int[4];
        for (int i = 0; i < 4; i++) {
            // One number pads all four sides; four give left, top, right, bottom.
            px[i] = DimensionUtil.dip2px(v.getContext(), Float.parseFloat(sides[sides.length == 4 ? i : 0].trim()));
        }
        v.setPadding(px[0], px[1], px[2], px[3]);
    }

    private void applyVisibility(Object view, AttributeValue value) {
        // Any value other than gone or invisible, in any letter case, shows the view.
        String s = value.getString();
        ((View) view).setVisibility(s.equalsIgnoreCase("gone") ? View.GONE
                : s.equalsIgnoreCase("invisible") ? View.INVISIBLE : View.VISIBLE);
    }

    private void applyClick(final AttributeContext context, Object view, final AttributeValue value) {
        ((View) view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The script name is read at click time and dispatched through the parser context
                // that holds this layout's scripts.
                context.parserContext.dispatch(ParserContext.EVENT_CLICK, value.getString());
            }
        });
    }

    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        // Names arrive in lower case from AttributeContext, hence "contentdescription".
        switch (attributeName) {
            case "background":
                ((View) view).setBackgroundColor(parseColor((View) view, value.getString()));
                break;
            case "padding":
                applyPadding(view, value);
                break;
            case "visibility":
                applyVisibility(view, value);
                break;
            case "alpha":
                ((View) view).setAlpha(value.getFloat());
                break;
            case "enabled":
                ((View) view).setEnabled(value.getBoolean());
                break;
            case "contentdescription":
                ((View) view).setContentDescription(value.getString());
                break;
            case "click":
                applyClick(context, view, value);
                break;
        }
    }
}
