/*
 * Builds an Android Button for the rapid view base, with ButtonAttributeHandler as its parser.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import attrs.ButtonAttributeHandler;
import app.rapid.view.BaseRapidView;
import app.view.AttributeContext;

public class ButtonFactory extends BaseRapidView {
  @Override
  protected AttributeContext createParser() {
    return new ButtonAttributeHandler();
  }

  /**
   * Extends BaseRapidView rather than the group base, so no params factory is supplied.
   */
  @Override
  protected View createView(Context context) {
    return new Button(context);
  }
}
