/*
 * Supplies an Android AbsoluteLayout to the rapid view-group base. It pairs the generic
 * ViewGroupAttributeHandler with AbsoluteParamsFactory for the params that createParams returns.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import app.rapid.layout.AbsoluteParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import ui.layout.BaseRapidParams;

public class AbsoluteLayoutFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new ViewGroupAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new AbsoluteLayout(context);
  }

  /**
   * A new params object is built on each call and bound to the given context.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new AbsoluteParamsFactory(context);
  }
}
