package app.xml;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;
import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.view.instance.RapidShaderView;

import java.util.HashMap;
import java.util.Map;

import app.rapid.view.BaseRapidView;
import app.rapid.view.UserWidgetRegistry;
import view.factory.AbsoluteLayoutFactory;
import view.factory.ButtonFactory;
import view.factory.CardViewFactory;
import view.factory.ConstraintLayoutFactory;
import view.factory.FrameLayoutFactory;
import view.factory.HorizontalScrollViewFactory;
import view.factory.ImageButtonFactory;
import view.factory.ImageViewFactory;
import view.factory.LinearLayoutFactory;
import view.factory.RelativeLayoutFactory;
import view.factory.RuntimeViewFactory;
import view.factory.TextViewFactory;
import view.factory.ViewFactory;

/** Builds the dynamic view of an element from its tag (lower case), or from a widget an app registered. */
public final class LayoutLoader {
    /** Told when a layout's views are loaded. */
    public interface LoadListener {
    }

    private static final Map<String, Class<? extends BaseRapidView>> VIEWS = new HashMap<>();

    static {
        VIEWS.put("view", ViewFactory.class);
        VIEWS.put("textview", TextViewFactory.class);
        VIEWS.put("button", ButtonFactory.class);
        VIEWS.put("nearbutton", ButtonFactory.class);
        VIEWS.put("imageview", ImageViewFactory.class);
        VIEWS.put("imagebutton", ImageButtonFactory.class);
        VIEWS.put("linearlayout", LinearLayoutFactory.class);
        VIEWS.put("relativelayout", RelativeLayoutFactory.class);
        VIEWS.put("framelayout", FrameLayoutFactory.class);
        VIEWS.put("constraintlayout", ConstraintLayoutFactory.class);
        VIEWS.put("cardview", CardViewFactory.class);
        VIEWS.put("absolutelayout", AbsoluteLayoutFactory.class);
        VIEWS.put("horizontalscrollview", HorizontalScrollViewFactory.class);
        VIEWS.put("runtimeview", RuntimeViewFactory.class);
        VIEWS.put("shaderview", RapidShaderView.class);
    }

    private LayoutLoader() {
    }

    /** Null for a tag that names no view. */
    public static IRapidView createView(String tag) {
        Class<? extends BaseRapidView> cls = UserWidgetRegistry.getInstance().get(tag);
        if (cls == null) {
            cls = VIEWS.get(tag.toLowerCase());
        }
        try {
            return cls == null ? null : cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
