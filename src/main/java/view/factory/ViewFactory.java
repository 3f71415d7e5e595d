/*
 * Builds a bare Android View for the rapid view base, parsed by the base AttributeHandler rather
 * than a widget-specific handler.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import app.view.AttributeHandler;
import app.rapid.view.BaseRapidView;
import app.view.AttributeContext;

public class ViewFactory extends BaseRapidView {
  @Override
  protected AttributeContext createParser() {
    return new AttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new View(context);
  }
}
