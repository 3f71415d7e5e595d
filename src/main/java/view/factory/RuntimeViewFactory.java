/*
 * Supplies a RuntimeView to the rapid view-group base, with RapidAttributeHandler as its parser.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import app.attrs.RapidAttributeHandler;
import layout.RelativeParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.runtime.RuntimeView;
import ui.layout.BaseRapidParams;

public class RuntimeViewFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new RapidAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new RuntimeView(context);
  }

  /**
   * Reuses RelativeParamsFactory, the same params type that RelativeLayoutFactory returns, built
   * fresh on each call.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new RelativeParamsFactory(context);
  }
}
