/*
 * Base for views built from a parsed layout element. initialize turns the element's theme
 * attribute into a style resource id and hands the element to a lazily created parser. load or
 * preload then builds the Android view, wrapped in that style when one was found, and has the
 * parser prepare and fill it. Subclasses supply the parser and the concrete view through the two
 * abstract factories. styleId is set by initialize and read by load and preload, so initialize
 * should run first.
 */
package app.rapid.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidActionListener;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;
import dynamicui.core.DynamicUiConfig;
import data.DataSource;
import app.util4.ViewIds;
import app.xml.LayoutLoader;
import manager.ResourceManager;
import ui.layout.BaseRapidParams;
import app.view.AttributeContext;
import parsing.ParserContext;
import provider.ValueProvider;
import app.imagecache.ResourceBitmaps;

import java.util.Map;

import org.w3c.dom.Element;

public abstract class BaseRapidView implements IRapidView {
    private Object dataObject;
    /**
     * Zero means no style was resolved, so load and preload build the view with the plain context
     * instead of a ContextThemeWrapper.
     */
    protected int styleId = 0;
    /**
     * Generated id cached by getID, so repeated calls on a view without its own id return the same
     * value.
     */
    protected int viewId = 0;
    protected AttributeContext parser = null;
    protected View view = null;
    protected String tag = "";

    @Override
    public Object getDataObject() {
        return this.dataObject;
    }

    @Override
    public int getID() {
        View view = this.view;
        if (view == null) {
            return 0;
        }
        int id = view.getId();
        if (id == View.NO_ID) {
            // The view has no id yet, so a generated one is assigned once
            if (this.viewId == 0) {
                // Integer.parseInt throws NumberFormatException if the generated id string is not
                // a decimal number.
                int nextId = Integer.parseInt(ViewIds.getViewIdString());
                this.viewId = nextId;
                this.view.setId(nextId);
            }
            return this.viewId;
        }
        return id;
    }

    @Override
    public AttributeContext getParser() {
        // Created on first use and then reused, so initialize, load and preload all work with the
        // same parser instance.
        if (this.parser == null) {
            this.parser = createParser();
        }
        return this.parser;
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public boolean initialize(Context context, String layoutName, Element element, Map<String, String> environment, ParserContext parserContext, Map<String, IRapidView> innerViews, ResourceManager resourceManager, ValueProvider valueProvider, DataSource dataSource, LayoutLoader.LoadListener loadListener) {
        String attribute = element.getAttribute("theme");
        if (!TextUtils.isEmpty(attribute)) {
            // The theme may carry a "res@" prefix or name a theme attribute with "attr@"
            if (attribute.length() >= 4 && attribute.substring(0, 4).compareToIgnoreCase("res@") == 0) {
                attribute = attribute.substring(4);
            }
            // Checked after the res@ strip, so "res@attr@name" also reaches here. The attribute is
            // resolved against the theme of the DynamicUiConfig context, not the passed one, and
            // the result is turned back into a full resource name.
            if (attribute.length() >= 5 && attribute.substring(0, 5).compareToIgnoreCase("attr@") == 0) {
                int identifier = ResourceBitmaps.getResourceId("attr", attribute.substring(5));
                TypedValue typedValue = new TypedValue();
                DynamicUiConfig.getContext().getTheme().resolveAttribute(identifier, typedValue, true);
                attribute = DynamicUiConfig.getContext().getResources().getResourceName(typedValue.resourceId);
            }
            // getIdentifier returns 0 when no style of that name exists, which leaves the view
            // unthemed.
            this.styleId = context.getResources().getIdentifier(attribute, "style", context.getPackageName());
        } else if ("nearbutton".equals(element.getTagName())) {
            this.styleId = context.getResources().getIdentifier("NXWidget.ColorSupport.Button.Small.Light", "style", context.getPackageName());
        } else {
            this.styleId = 0;
        }
        // Runs after styleId is set. The parser receives this view, and its boolean result is
        // passed through.
        return getParser().initialize(context, layoutName, this, element, environment, parserContext, innerViews, resourceManager, valueProvider, dataSource, loadListener);
    }

    @Override
    public boolean load(Context context, BaseRapidParams baseRapidParams, IRapidActionListener iRapidActionListener) {
        // The view is built only when absent, so a view created earlier by preload is reused here
        // rather than replaced.
        if (this.view == null) {
            if (this.styleId == 0) {
                this.view = createView(context);
            } else {
                this.view = createView(new ContextThemeWrapper(context, this.styleId));
            }
        }
        // The parser is prepared with the current context each time before it loads the view.
        getParser().prepare(context);
        return getParser().loadView(this, baseRapidParams, iRapidActionListener);
    }

    @Override
    public boolean preload(Context context) {
        // Unlike load, this always builds a fresh view and replaces any existing one.
        if (this.styleId == 0) {
            this.view = createView(context);
        } else {
            this.view = createView(new ContextThemeWrapper(context, this.styleId));
        }
        getParser().prepare(context);
        return getParser().preloadView(this);
    }

    @Override
    public void setDataObject(Object data) {
        this.dataObject = data;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    protected abstract AttributeContext createParser();

    protected abstract View createView(Context context);
}
