/*
 * Supplies a NormalScrollView to the rapid view-group base, with NormalScrollViewAttributeHandler
 * as its parser.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import attrs.NormalScrollViewAttributeHandler;
import layout.FrameParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.control.NormalScrollView;
import ui.layout.BaseRapidParams;

public class NormalScrollViewFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new NormalScrollViewAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new NormalScrollView(context);
  }

  /**
   * Uses FrameParamsFactory in place of a scroll-specific params type, as the horizontal scroll
   * and card factories also do.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new FrameParamsFactory(context);
  }
}
