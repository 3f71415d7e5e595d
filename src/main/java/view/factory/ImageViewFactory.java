/*
 * Builds an Android ImageView for the rapid view base, using the same ImageAttributeHandler as
 * ImageButtonFactory. It supplies no params factory because it is not a group.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import attrs.ImageAttributeHandler;
import app.rapid.view.BaseRapidView;
import app.view.AttributeContext;

public class ImageViewFactory extends BaseRapidView {
  @Override
  protected AttributeContext createParser() {
    return new ImageAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new ImageView(context);
  }
}
