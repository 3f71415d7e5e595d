/*
 * Collects url, md5, params and rapidid attributes and loads the runtime view once all of them are
 * present. Each setter stores its value on the context, cast to this class, and then calls
 * refresh. refresh calls load only when the three strings are non-empty and params, node and
 * holder exist. Attributes may therefore arrive in any order, and each later change loads again.
 * Params are also resolved against templates and pushed onto the view entry by entry.
 */
package app.attrs;

import android.text.TextUtils;

import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.runtime.RuntimeView;

import engine.AttributeValue;
import data.DataSource;
import app.parse.StyleParser;
import app.resource.ResourceValueResolver;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RapidAttributeHandler extends ViewGroupAttributeHandler {

    /**
     * These hold the latest attribute values; all three must be non-empty strings before refresh
     * loads.
     */
    private AttributeValue rapidId;
    private AttributeValue md5;
    private AttributeValue url;
    /**
     * Stays null until a non-empty params value arrives, and refresh needs it to be non-null.
     */
    private Map<String, String> params;

    private void setMd5(AttributeContext context, Object view, AttributeValue value) {
        // State is written to the context object, which need not be this instance; a context of
        // any other type throws ClassCastException.
        RapidAttributeHandler handler = (RapidAttributeHandler) context;
        handler.md5 = value;
        handler.refresh();
    }

    private void setParams(AttributeContext context, Object view, AttributeValue value) {
        // An empty value leaves params and the view untouched and skips refresh.
        if (value.getString().compareTo("") == 0) {
            return;
        }
        // The text null, in any letter case, resets params to an empty map so refresh can proceed,
        // without putting anything onto the view.
        if (value.getString().compareToIgnoreCase("null") == 0) {
            RapidAttributeHandler handler = (RapidAttributeHandler) context;
            handler.params = new ConcurrentHashMap<>();
            handler.refresh();
            return;
        }

        ((RapidAttributeHandler) context).params = StyleParser.parseMap(value.getString());//字符串转换成Map

        // Template references in the values are replaced before the entries are copied to the
        // view.
        this.resolveTemplates(context.getBinder(), context.templates, ((RapidAttributeHandler) context).params);

        RapidAttributeHandler handler = (RapidAttributeHandler) context;
        for (Map.Entry<String, String> entry : handler.params.entrySet()) {
            ((RuntimeView) view).putParam(entry.getKey(), new AttributeValue(entry.getValue()));
        }
        handler.refresh();
    }

    private void setRapidId(AttributeContext context, Object view, AttributeValue value) {
        RapidAttributeHandler handler = (RapidAttributeHandler) context;
        handler.rapidId = value;
        handler.refresh();
    }

    private void setUrl(AttributeContext context, Object view, AttributeValue value) {
        RapidAttributeHandler handler = (RapidAttributeHandler) context;
        handler.url = value;
        handler.refresh();
    }

    private void resolveTemplates(DataSource dataSource, Map<String, String> templates, Map<String, String> ectParams) {
        ResourceValueResolver resolver = new ResourceValueResolver();
        for (Map.Entry<String, String> entry : ectParams.entrySet()) {
            AttributeValue source;
            String key = entry.getKey();
            String value = entry.getValue();
            // Values the resolver does not accept are written back unchanged; if resolving yields
            // null, the original entry stays.
            if (resolver.accepts(value)) {
                source = resolver.resolve(dataSource, templates, null, null, value);
                value = source.getString();
            }
            if (value == null) {
                continue;
            }
            ectParams.put(key, value);
        }
    }

    @Override
    protected void applyAttribute(String attrName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attrName, context, view, value);
        switch (attrName) {
            case "url":
                setUrl(context, view, value);
                break;
            case "md5":
                setMd5(context, view, value);
                break;
            case "params":
                setParams(context, view, value);
                break;
            case "rapidid":
                setRapidId(context, view, value);
                break;
        }
    }

    protected void refresh() {
        // node and holder are inherited fields. If any check fails, the call does nothing.
        if (rapidId != null && url != null && md5 != null
                && node != null && params != null
                && holder != null &&
                !TextUtils.isEmpty(rapidId.getString()) &&
                !TextUtils.isEmpty(md5.getString()) &&
                !TextUtils.isEmpty(url.getString())) {
            RuntimeView view = (RuntimeView) holder.getView();
            view.load(rapidId.getString(), md5.getString(), url.getString(), null, null);
        }
    }
}
