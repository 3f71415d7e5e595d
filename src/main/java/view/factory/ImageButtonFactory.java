/*
 * Builds an Android ImageButton for the rapid view base. It shares ImageAttributeHandler with
 * ImageViewFactory, since ImageButton is an ImageView subclass.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import attrs.ImageAttributeHandler;
import app.rapid.view.BaseRapidView;
import app.view.AttributeContext;

public class ImageButtonFactory extends BaseRapidView {
  @Override
  protected AttributeContext createParser() {
    return new ImageAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new ImageButton(context);
  }
}
