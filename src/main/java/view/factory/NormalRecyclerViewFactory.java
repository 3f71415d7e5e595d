/*
 * Supplies a NormalRecyclerView to the rapid view-group base. It uses a matching attribute handler
 * and RecyclerParamsFactory for params.
 */
package view.factory;

import android.content.Context;
import android.view.View;

import attrs.NormalRecyclerViewAttributeHandler;
import layout.RecyclerParamsFactory;
import app.rapid.view.RapidViewGroup;
import app.view.AttributeContext;
import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.control.NormalRecyclerView;
import ui.layout.BaseRapidParams;

public class NormalRecyclerViewFactory extends RapidViewGroup {
  @Override
  protected AttributeContext createParser() {
    return new NormalRecyclerViewAttributeHandler();
  }

  /**
   * Each call builds a new NormalRecyclerView bound to the given context, and nothing is cached
   * between calls.
   */
  @Override
  protected View createView(Context context) {
    return new NormalRecyclerView(context);
  }

  @Override
  public BaseRapidParams createParams(Context context) {
    return new RecyclerParamsFactory(context);
  }
}
