/*
 * Supplies an Android LinearLayout to the rapid view-group base. It pairs
 * LinearLayoutAttributeHandler for the container with LinearParamsFactory for the params that
 * createParams returns.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import attrs.LinearLayoutAttributeHandler;
import layout.LinearParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import ui.layout.BaseRapidParams;

public class LinearLayoutFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new LinearLayoutAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new LinearLayout(context);
  }

  /**
   * A new params object is built on each call and bound to the passed context.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new LinearParamsFactory(context);
  }
}
