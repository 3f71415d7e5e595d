/*
 * Each layout element gets one of these, built in two passes. initialize records the element's
 * attributes, registers its id in the id map that all elements of the layout share, hands script
 * children to the shared parser context and recursively creates and initializes child views.
 * loadView later resolves every stored attribute, passes it to the params and to the
 * applyAttribute hook, and binds the scripts. For a view group, it then preloads all children
 * before loading and adding each one.
 */
package app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidActionListener;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;
import com.heytap.nearx.dynamicui.internal.luajava.lua.RapidXmlLuaNode;

import org.luaj.vm2.Globals;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.rapid.view.RapidViewGroup;
import app.resource.ResourceValueResolver;
import app.xml.LayoutLoader;
import data.DataSource;
import engine.AttributeValue;
import manager.ResourceManager;
import parsing.ParserContext;
import provider.ValueProvider;
import ui.layout.BaseRapidParams;

/**
 * Parser of one element of a dynamic layout: keeps its attributes (names in lower case), its child
 * views and its scripts; on load it resolves each value, hands it to the params and to
 * applyAttribute, then loads the children into the view.
 */
public class AttributeContext {
    /** Lifecycle kinds of notify, as the provider sends them, to the script events they raise. */
    public static final int NOTIFY_RESUME = 1, NOTIFY_PAUSE = 2, NOTIFY_DESTROY = 3;
    public Context context;
    public IRapidView holder;
    public Element node;
    /**
     * Starts as a copy of the env given to initialize. Each child and script receives it, and
     * loadView resolves values against it.
     */
    public Map<String, String> templates = new ConcurrentHashMap<>();
    protected String rapidID;
    protected ParserContext parserContext;
    /**
     * Id-to-view map shared by every element of the layout; initialize fills it and findView reads
     * it.
     */
    protected Map<String, IRapidView> innerViews;
    protected ResourceManager resourceManager;
    protected ValueProvider valueProvider;
    protected DataSource binder;
    protected LayoutLoader.LoadListener loadListener;
    protected BaseRapidParams params;
    protected IRapidActionListener actionListener;
    /**
     * Document order is kept, so loadView applies attributes as written; two names that differ
     * only in case collapse to one entry holding the later value.
     */
    protected final Map<String, String> attributes = new LinkedHashMap<>();
    protected final List<IRapidView> children = new ArrayList<>();
    protected final List<RapidXmlLuaNode> scripts = new ArrayList<>();

    public boolean initialize(Context context, String rapidID, IRapidView holder, Element element, Map<String, String> env,
                              ParserContext parserContext, Map<String, IRapidView> innerViews, ResourceManager resourceManager,
                              ValueProvider valueProvider, DataSource binder, LayoutLoader.LoadListener loadListener) {
        this.context = context;
        this.rapidID = rapidID;
        this.holder = holder;
        this.node = element;
        this.parserContext = parserContext;
        this.innerViews = innerViews;
        this.resourceManager = resourceManager;
        this.valueProvider = valueProvider;
        this.binder = binder;
        this.loadListener = loadListener;
        // A null env leaves templates empty.
        if (env != null) {
            templates.putAll(env);
        }
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Node attr = map.item(i);
            attributes.put(attr.getNodeName().toLowerCase(), attr.getNodeValue());
        }
        // A repeated id replaces the earlier view in the shared map, so findView returns the
        // element initialized last with that id.
        String id = attributes.get("id");
        if (id != null) {
            holder.setTag(id);
            innerViews.put(id, holder);
        }
        // Only element nodes count; text and comment nodes between them are skipped.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) child;
            // A script tag, in any letter case, becomes no view: it is kept here for binding in
            // loadView and is added to the parser context that dispatches events.
            if ("script".equalsIgnoreCase(childElement.getTagName())) {
                RapidXmlLuaNode script = new RapidXmlLuaNode(childElement, parserContext, templates);
                scripts.add(script);
                parserContext.addScript(script);
                continue;
            }
            IRapidView childView = LayoutLoader.createView(childElement.getTagName());
            // A tag with no view class, or a child whose initialize returns false, is left out of
            // children and so is never loaded.
            if (childView != null && childView.initialize(context, rapidID, childElement, templates, parserContext,
                    innerViews, resourceManager, valueProvider, binder, loadListener)) {
                children.add(childView);
            }
        }
        return true;
    }

    public void prepare(Context context) {
        this.context = context;
    }

    public boolean preloadView(IRapidView view) {
        return view.getView() != null;
    }

    public boolean loadView(IRapidView view, BaseRapidParams params, IRapidActionListener actionListener) {
        this.params = params;
        this.actionListener = actionListener;
        View target = view.getView();
        ResourceValueResolver resolver = new ResourceValueResolver();
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            // A fresh resolver reads each value against the binder and templates on every loadView
            // call.
            AttributeValue value = resolver.resolve(binder, templates, null, null, attr.getValue());
            // When params is null, the attribute reaches only applyAttribute.
            if (params != null) {
                params.applyParam(attr.getKey(), value, innerViews);
            }
            applyAttribute(attr.getKey(), this, target, value);
        }
        // Scripts are bound only after every attribute has been applied to the view.
        for (RapidXmlLuaNode script : scripts) {
            script.bindView(view);
        }
        if (view instanceof RapidViewGroup) {
            // Every child view is made first, so a child's params can name a later sibling's id.
            for (IRapidView child : children) {
                child.preload(context);
            }
            for (IRapidView child : children) {
                // Each child gets new params made by this group, so the group decides the kind of
                // LayoutParams the child is added with.
                BaseRapidParams childParams = ((RapidViewGroup) view).createParams(context);
                // A child whose load returns false is not added to the group.
                if (child.load(context, childParams, actionListener)) {
                    ((ViewGroup) target).addView(child.getView(), childParams.getLayoutParams());
                }
            }
        }
        return true;
    }

    /**
     * Does nothing here; AttributeHandler overrides it to apply view attributes.
     */
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
    }

    /** Sends a lifecycle kind (NOTIFY_*) to the layout's scripts. */
    public void notify(int kind, String name) {
        // Any kind other than resume or pause, including an unknown number such as 7, is sent as
        // EVENT_DESTROY.
        int event = kind == NOTIFY_RESUME ? ParserContext.EVENT_RESUME
                : kind == NOTIFY_PAUSE ? ParserContext.EVENT_PAUSE : ParserContext.EVENT_DESTROY;
        parserContext.dispatch(event, name);
    }

    public Context getContext() {
        return context;
    }

    public DataSource getBinder() {
        return binder;
    }

    public Globals getGlobals() {
        return parserContext.getGlobals();
    }

    public String getRapidID() {
        return rapidID;
    }

    public BaseRapidParams getParams() {
        return params;
    }

    /** A view of the same layout by its id. */
    public IRapidView findView(String id) {
        // Null for an id that no element of the layout declared.
        return innerViews.get(id);
    }

    public IRapidActionListener getActionListener() {
        return actionListener;
    }
}
