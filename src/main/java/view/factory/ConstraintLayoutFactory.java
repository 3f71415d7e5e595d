/*
 * Supplies an androidx ConstraintLayout to the rapid view-group base, with its own
 * constraint-specific attribute handler.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.attrs.ConstraintLayoutAttributeHandler;
import app.rapid.layout.ConstraintParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import ui.layout.BaseRapidParams;

public class ConstraintLayoutFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new ConstraintLayoutAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new ConstraintLayout(context);
  }

  /**
   * Returns constraint-specific params from ConstraintParamsFactory, built fresh on each call with
   * the given context.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new ConstraintParamsFactory(context);
  }
}
