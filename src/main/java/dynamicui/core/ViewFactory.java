package dynamicui.core;

import android.content.Context;
import android.view.View;

/**
 * Registered in DynamicUiConfig.viewFactories; one factory per view type.
 */
public interface ViewFactory {

    /**
     * Instantiate a view instance. 实例化具体控件
     */
    View createView(Context context);
}
