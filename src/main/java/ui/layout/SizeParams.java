/*
 * Applies width and height attributes to a plain ViewGroup.LayoutParams that starts at 0x0. A
 * value may be match_parent or fill_parent, wrap_content, a percentage of the screen, or a number
 * converted from dip to pixels. Screen size is kept in static fields shared by all instances. It
 * is read once, from the window manager of the first context that yields nonzero sizes. After
 * that, later contexts are ignored, so percentages always refer to that first display size.
 */
package ui.layout;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;

import app.util4.DimensionUtil;
import engine.AttributeValue;

public class SizeParams extends BaseRapidParams {
    /**
     * Static and zero until initScreenSize succeeds; while zero, every percentage value resolves
     * to 0 pixels.
     */
    protected static long screenWidth = 0;
    protected static long screenHeight = 0;

    public SizeParams(Context context) {
        super(context);
        this.initScreenSize(context);
    }

    private void applyHeight(BaseRapidParams params, ViewGroup.LayoutParams layoutParams, Map<String, IRapidView> innerViewMap, AttributeValue value) {
        int par;
        if (value == null || layoutParams == null)
            return;
        String val = value.getString();
        // Keyword matches ignore case, so MATCH_PARENT also works; fill_parent and match_parent
        // both map to -1.
        if ("fill_parent".compareToIgnoreCase(val) == 0 || "match_parent".compareToIgnoreCase(val) == 0) {
            par = ViewGroup.LayoutParams.FILL_PARENT;
        } else if ("wrap_content".compareToIgnoreCase(val) == 0) {
            par = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // A bare % is relative to this axis (screen height here), %x forces screen width and
            // %y screen height. Example: on a 2400 px high screen, "25%" gives 0.25 * 2400 = 600,
            // and the cast truncates any fraction. A non-numeric prefix makes Float.parseFloat
            // throw.
            if (val.length() >= 1 && val.substring(val.length() - 1).compareToIgnoreCase("%") == 0) {
                float percent = Float.parseFloat(val.substring(0, val.length() - 1)) / 100;
                par = (int) (percent * ((SizeParams) params).screenHeight);
            } else if (val.length() >= 2 && val.substring(val.length() - 2).compareToIgnoreCase("%x") == 0) {
                float percent = Float.parseFloat(val.substring(0, val.length() - 2)) / 100;
                par = (int) (percent * ((SizeParams) params).screenWidth);
            } else if (val.length() >= 2 && val.substring(val.length() - 2).compareToIgnoreCase("%y") == 0) {
                float percent = Float.parseFloat(val.substring(0, val.length() - 2)) / 100;
                par = (int) (percent * ((SizeParams) params).screenHeight);
            } else {
                // Anything else is read as a dip number via value.getFloat() and converted to
                // pixels by DimensionUtil.dip2px.
                par = DimensionUtil.dip2px(params.context, value.getFloat());
            }
        }
        layoutParams.height = par;
    }

    private void initScreenSize(Context context) {
        // Skips the query once both sizes are known. A null context leaves them at zero, so a
        // later instance can still fill them in.
        if (this.screenHeight != 0 && this.screenWidth != 0)
            return;
        if (context == null)
            return;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
    }

    private void applyWidth(BaseRapidParams params, ViewGroup.LayoutParams layoutParams, Map<String, IRapidView> innerViewMap, AttributeValue value) {
        int par;
        if (value == null || layoutParams == null)
            return;
        String val = value.getString();
        if ("fill_parent".compareToIgnoreCase(val) == 0 || "match_parent".compareToIgnoreCase(val) == 0) {
            par = ViewGroup.LayoutParams.FILL_PARENT;
        } else if ("wrap_content".compareToIgnoreCase(val) == 0) {
            par = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Same rules as applyHeight, except a bare % is relative to screen width: with 1080
            // px, "50%" gives 540.
            if (val.length() >= 1 && val.substring(val.length() - 1).compareToIgnoreCase("%") == 0) {
                float percent = Float.parseFloat(val.substring(0, val.length() - 1)) / 100;
                par = (int) (percent * ((SizeParams) params).screenWidth);
            } else if (val.length() >= 2 && val.substring(val.length() - 2).compareToIgnoreCase("%x") == 0) {
                float percent = Float.parseFloat(val.substring(0, val.length() - 2)) / 100;
                par = (int) (percent * ((SizeParams) params).screenWidth);
            } else if (val.length() >= 2 && val.substring(val.length() - 2).compareToIgnoreCase("%y") == 0) {
                float percent = Float.parseFloat(val.substring(0, val.length() - 2)) / 100;
                par = (int) (percent * ((SizeParams) params).screenHeight);
            } else {
                par = DimensionUtil.dip2px(((SizeParams) params).context, value.getFloat());
            }
        }
        layoutParams.width = par;
    }

    @Override
    protected Object createParams() {
        // Starts at 0x0, so a view gets no size on an axis whose attribute is never applied.
        return new ViewGroup.LayoutParams(0, 0);
    }

    @Override
    protected void applyAttribute(BaseRapidParams sizeParams, String key, ViewGroup.LayoutParams params, Map<String, IRapidView> innerViewMap, AttributeValue value) {
        super.applyAttribute(sizeParams, key, params, innerViewMap, value);
        // The key is non-null when reached through applyParam, and keys other than width and
        // height are ignored. The SizeParams casts in applyWidth and applyHeight hold because
        // applyParam passes this.
        switch (key) {
            case "width":
                applyWidth(sizeParams, params, innerViewMap, value);
                break;
            case "height":
                applyHeight(sizeParams, params, innerViewMap, value);
                break;
            default:
        }
    }

}
