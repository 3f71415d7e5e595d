package app.rapid.view;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Views an app adds to the dynamic layouts, by the tag that names them. */
public final class UserWidgetRegistry {
    private static final UserWidgetRegistry INSTANCE = new UserWidgetRegistry();
    private final Map<String, Class<? extends BaseRapidView>> widgets = new ConcurrentHashMap<>();

    public static UserWidgetRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String widgetId, Class<? extends BaseRapidView> widget) {
        widgets.put(widgetId, widget);
    }

    public Class<? extends BaseRapidView> get(String widgetId) {
        return widgets.get(widgetId);
    }
}
