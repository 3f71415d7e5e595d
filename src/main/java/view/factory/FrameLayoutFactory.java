/*
 * Supplies an Android FrameLayout to the rapid view-group base. It uses the generic
 * ViewGroupAttributeHandler, because no frame-specific handler is plugged in, and
 * FrameParamsFactory for params.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import layout.FrameParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import ui.layout.BaseRapidParams;

public class FrameLayoutFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new ViewGroupAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new FrameLayout(context);
  }

  @Override
  public BaseRapidParams createParams(Context context) {
    return new FrameParamsFactory(context);
  }
}
