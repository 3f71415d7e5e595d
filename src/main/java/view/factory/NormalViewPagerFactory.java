/*
 * Supplies a NormalViewPager to the rapid view-group base, with NormalViewPagerAttributeHandler as
 * its parser.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import attrs.NormalViewPagerAttributeHandler;
import layout.ViewPagerParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.control.NormalViewPager;
import ui.layout.BaseRapidParams;

public class NormalViewPagerFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new NormalViewPagerAttributeHandler();
  }

  @Override
  protected View createView(Context context) {
    return new NormalViewPager(context);
  }

  /**
   * Returns pager params from ViewPagerParamsFactory, created fresh on each call with the given
   * context.
   */
  @Override
  public BaseRapidParams createParams(Context context) {
    return new ViewPagerParamsFactory(context);
  }
}
