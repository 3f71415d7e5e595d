/*
 * Sets an ImageView's picture and scale type. applySrc looks for a drawable resource first and
 * falls back to AssetLoader only when no resource of that name exists.
 */
package attrs;

import android.widget.ImageView;

import app.imagecache.AssetLoader;
import app.view.AttributeContext;
import app.view.AttributeHandler;
import engine.AttributeValue;

/**
 * Image attributes: "src" names a drawable ("res@name" or the name), else an image of the dynamic
 * assets (thunderview/png/name.png); "scaletype" an ImageView.ScaleType (fit_center, center_crop...).
 */
public class ImageAttributeHandler extends AttributeHandler {
    private void applySrc(ImageView view, String src) {
        // The res@ prefix is matched case-insensitively and then stripped, so RES@logo becomes
        // logo; a string shorter than four characters is used whole.
        String name = src.length() >= 4 && src.substring(0, 4).compareToIgnoreCase("res@") == 0 ? src.substring(4) : src;
        int resId = view.getResources().getIdentifier(name, "drawable", view.getContext().getPackageName());
        if (resId != 0) {
            view.setImageResource(resId);
        } else {
            // A name without a dot gets .png appended, so banner loads banner.png, while
            // banner.jpg is passed unchanged.
            view.setImageBitmap(AssetLoader.getInstance().loadBitmap(view.getContext(), name.contains(".") ? name : name + ".png"));
        }
    }

    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        // For scaletype the value is uppercased for valueOf, so center_crop becomes CENTER_CROP; a
        // name that is not a ScaleType makes valueOf throw IllegalArgumentException.
        if ("src".equals(attributeName)) {
            applySrc((ImageView) view, value.getString());
        } else if ("scaletype".equals(attributeName)) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.valueOf(value.getString().toUpperCase()));
        }
    }
}
