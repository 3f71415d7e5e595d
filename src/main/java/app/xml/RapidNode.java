package app.xml;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.Map;

import app.parse.StyleParser;
import app.resource.ResourceValueResolver;
import data.DataSource;

/**
 * A non-view element of a dynamic layout: its name, the events it listens to ("event", a comma
 * list of click, start, pause, stop, resume, destroy, update) and values ("style", "k=v;k=v").
 */
public class RapidNode {
    private static final String[] EVENTS = {"click", "start", "pause", "stop", "resume", "destroy", "update"};
    protected Element element;
    protected Map<String, String> values;
    protected IRapidView view;
    protected String name = "";
    /** Event number (1 = click ... 7 = update) to the name it was given as. */
    protected final Map<Integer, String> eventListeners = new HashMap<>();

    protected void parseId() {
        name = resolveValue(element.getAttribute("name"));
    }

    protected void parseStyle() {
        String style = resolveValue(element.getAttribute("style"));
        if (!style.isEmpty()) {
            values = new HashMap<>(values == null ? new HashMap<String, String>() : values);
            values.putAll(StyleParser.parseMap(style));
        }
    }

    protected void parseAttributes() {
        for (String event : StyleParser.parseList(resolveValue(element.getAttribute("event")))) {
            for (int i = 0; i < EVENTS.length; i++) {
                if (EVENTS[i].equalsIgnoreCase(event)) {
                    eventListeners.put(i + 1, event);
                }
            }
        }
    }

    /** Placeholders ("[key]") come from the node's values, markers ("default@...") resolve as in attributes. */
    protected String resolveValue(String value) {
        return new ResourceValueResolver().resolve(new DataSource(null), values, null, null, value).getString();
    }

    protected String getChunkName() {
        return name.isEmpty() ? "script" : name;
    }
}
