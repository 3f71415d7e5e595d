/*
 * Supplies an androidx CardView to the rapid view-group base, with CardViewAttributeHandler as its
 * parser.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.attrs.CardViewAttributeHandler;
import layout.FrameParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import ui.layout.BaseRapidParams;

public class CardViewFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new CardViewAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new CardView(context);
  }

  /**
   * CardView is a FrameLayout subclass, so frame-style params fit here.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new FrameParamsFactory(context);
  }
}
