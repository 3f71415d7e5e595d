/*
 * Builds an Android TextView for the rapid view base with TextViewAttributeHandler. It is not a
 * group, so it supplies no params factory.
 */
package view.factory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import attrs.TextViewAttributeHandler;
import app.rapid.view.BaseRapidView;
import app.view.AttributeContext;

public class TextViewFactory extends BaseRapidView {
  @Override
  protected AttributeContext createParser() {
    return new TextViewAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new TextView(context);
  }
}
