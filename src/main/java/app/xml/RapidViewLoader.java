/*
 * Turns a layout name into a loaded dynamic view. load first resolves the name through
 * DynamicUiConfig and fetches the parsed document from XmlCache. It then asks LayoutLoader for a
 * view matching the root tag and initializes that view with the bindings. Next it loads the view
 * with params from createParams and dispatches the start event on the same ParserContext. A
 * missing document, an unknown root tag and a failed initialize each return null.
 */
package app.xml;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidActionListener;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import data.DataSource;
import dynamicui.core.DynamicUiConfig;
import engine.AttributeValue;
import manager.ResourceManager;
import parsing.ParserContext;
import provider.ValueProvider;
import ui.layout.BaseRapidParams;

/**
 * Loads a dynamic layout by name (an alias resolves through DynamicUiConfig to its file): parses the
 * XML, builds the views with the given bindings and loads the root with params of paramsClass.
 */
public final class RapidViewLoader {
    private RapidViewLoader() {
    }

    /** The same load, run where the caller runs it (AsyncRapidLoader: its worker thread). */
    public static IRapidView inflate(String name, Executor executor, Context context, Class paramsClass,
                                     Map<String, AttributeValue> bindings, IRapidActionListener listener, boolean async) {
        return load(name, executor, context, paramsClass, bindings, listener);
    }

    /** Null when the file is missing or unreadable or its root names no view. */
    public static IRapidView load(String name, Executor executor, Context context, Class paramsClass,
                                  Map<String, AttributeValue> bindings, IRapidActionListener listener) {
        String file = DynamicUiConfig.resolveValue(name);
        // When the config has no mapping for the name, giving a null or empty string, the name
        // itself is used as the file name.
        Document document = XmlCache.getInstance().loadDocument(context, TextUtils.isEmpty(file) ? name : file);
        if (document == null) {
            return null;
        }
        Element root = document.getDocumentElement();
        IRapidView view = LayoutLoader.createView(root.getTagName());
        if (view == null) {
            return null;
        }
        // Bindings are flattened to their string form for the view's environment, while the
        // DataSource below keeps the original AttributeValue map; null bindings give an empty
        // environment.
        Map<String, String> env = new HashMap<>();
        if (bindings != null) {
            for (Map.Entry<String, AttributeValue> entry : bindings.entrySet()) {
                env.put(entry.getKey(), entry.getValue().getString());
            }
        }
        ParserContext parserContext = new ParserContext();
        // This ParserContext is kept and used again after load, so the start event reaches
        // whatever the view tree registered during initialize; each load also gets its own empty
        // concurrent map of inner views and new resource and value helpers.
        if (!view.initialize(context, name, root, env, parserContext, new ConcurrentHashMap<String, IRapidView>(),
                new ResourceManager(), new ValueProvider(), new DataSource(bindings), null)) {
            return null;
        }
        // Params may be null here, when no paramsClass is given or neither constructor could build
        // one.
        view.load(context, createParams(paramsClass, context), listener);
        // Start is dispatched only after load has returned, so it follows the view's loading.
        parserContext.dispatch(ParserContext.EVENT_START, name);
        return view;
    }

    /**
     * Tries a constructor taking a Context first, then one taking no arguments; setAccessible lets
     * private constructors be used. A class with neither, one whose constructor throws, or one
     * that is not a BaseRapidParams yields null, because the cast fails inside each try.
     */
    private static BaseRapidParams createParams(Class paramsClass, Context context) {
        if (paramsClass == null) {
            return null;
        }
        try {
            Constructor<?> ctor = paramsClass.getDeclaredConstructor(Context.class);
            ctor.setAccessible(true);
            return (BaseRapidParams) ctor.newInstance(context);
        } catch (Exception e) {
            try {
                // AbsListParamsFactory takes no context.
                Constructor<?> ctor = paramsClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                return (BaseRapidParams) ctor.newInstance();
            } catch (Exception e2) {
                return null;
            }
        }
    }
}
