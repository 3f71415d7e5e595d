/*
 * Supplies an Android RelativeLayout to the rapid view-group base, with RelativeParamsFactory for
 * params.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.attrs.GravityAttributeHandler;
import layout.RelativeParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import ui.layout.BaseRapidParams;

public class RelativeLayoutFactory extends RapidViewGroup {
  /**
   * The container's attributes go through GravityAttributeHandler, since this factory has no
   * RelativeLayout-specific handler.
   */
  @Override
  protected AttributeContext createParser() {
    return new GravityAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new RelativeLayout(context);
  }

  @Override
  public BaseRapidParams createParams(Context context) {
    return new RelativeParamsFactory(context);
  }
}
