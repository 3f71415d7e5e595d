package com.heytap.nearx.dynamicui.deobfuscated;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.w3c.dom.Element;

import app.view.AttributeContext;
import app.xml.LayoutLoader;
import data.DataSource;
import manager.ResourceManager;
import parsing.ParserContext;
import provider.ValueProvider;
import ui.layout.BaseRapidParams;

/**
 * A view of a dynamic (XML and Lua) layout: built from its XML element, then loaded with its
 * layout parameters; it carries an id, a tag, a data object and its attribute parser.
 */
public interface IRapidView {
    boolean initialize(Context context, String layoutName, Element element, Map<String, String> environment,
                       ParserContext parserContext, Map<String, IRapidView> innerViews, ResourceManager resources,
                       ValueProvider values, DataSource dataSource, LayoutLoader.LoadListener loadListener);

    boolean preload(Context context);

    boolean load(Context context, BaseRapidParams params, IRapidActionListener actionListener);

    View getView();

    int getID();

    String getTag();

    void setTag(String tag);

    Object getDataObject();

    void setDataObject(Object data);

    AttributeContext getParser();
}
