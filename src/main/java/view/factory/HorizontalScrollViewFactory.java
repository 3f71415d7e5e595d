/*
 * Supplies an Android HorizontalScrollView to the rapid view-group base, with its own attribute
 * handler.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import attrs.HorizontalScrollViewAttributeHandler;
import layout.FrameParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import ui.layout.BaseRapidParams;

public class HorizontalScrollViewFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new HorizontalScrollViewAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new HorizontalScrollView(context);
  }

  /**
   * HorizontalScrollView extends FrameLayout, so frame params are reused here in place of a
   * scroll-specific params type.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new FrameParamsFactory(context);
  }
}
