package registry;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The web library's service registry ("netengine", ...): a service is there once a caller registers it. */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final Map<String, Object> services = new HashMap<>();

    public static ServiceLocator getRegistry(Context context) { return INSTANCE; }

    public synchronized void register(String name, Object service) { services.put(name, service); }

    public synchronized Object getService(String name) { return services.get(name); }
}
