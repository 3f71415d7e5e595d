/*
 * Maps text attribute names onto TextView setters after the base handler has applied its own.
 * Names not listed pass through the switch with no effect.
 */
package attrs;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import app.rapid.layout.BaseParamsFactory;
import app.view.AttributeContext;
import app.view.AttributeHandler;
import engine.AttributeValue;

/** Text attributes: text, textsize (sp), textcolor, gravity, maxlines, singleline, textstyle (bold, italic). */
public class TextViewAttributeHandler extends AttributeHandler {
    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        // The cast runs before the switch for every attribute, so this handler and its subclasses,
        // such as the button handler, must only be given TextViews.
        TextView textView = (TextView) view;
        switch (attributeName) {
            case "text":
                textView.setText(value.getString());
                break;
            case "textsize":
                // textsize is always taken in sp, so 14 means 14 sp, which scales with the user's
                // font size setting.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.getFloat());
                break;
            case "textcolor":
                textView.setTextColor(parseColor(textView, value.getString()));
                break;
            case "gravity":
                textView.setGravity(BaseParamsFactory.parseGravity(value.getString()));
                break;
            case "maxlines":
                textView.setMaxLines(value.getInt());
                break;
            case "singleline":
                textView.setSingleLine(value.getBoolean());
                break;
            case "textstyle":
                // Style words are matched as substrings after lowercasing, so Bold|Italic yields
                // BOLD|ITALIC, which is BOLD_ITALIC. A value naming neither yields 0, plain, and
                // the current typeface family is kept in every case.
                String style = value.getString().toLowerCase();
                textView.setTypeface(textView.getTypeface(), (style.contains("bold") ? Typeface.BOLD : 0)
                        | (style.contains("italic") ? Typeface.ITALIC : 0));
                break;
        }
    }
}
