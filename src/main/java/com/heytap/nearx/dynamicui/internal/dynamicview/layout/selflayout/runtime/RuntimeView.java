package com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.runtime;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import engine.AttributeValue;

/**
 * A place in a dynamic layout that shows another dynamic layout, named by its id, digest and
 * address, with the parameters its element gives. Nothing is fetched from a remote host: the
 * request is kept until the named layout is at hand.
 */
public class RuntimeView extends RelativeLayout {
    private final Map<String, AttributeValue> params = new HashMap<>();
    private String rapidId;
    private String md5;
    private String url;

    public RuntimeView(Context context) {
        super(context);
    }

    public void putParam(String key, AttributeValue value) {
        params.put(key, value);
    }

    public Map<String, AttributeValue> getParams() {
        return params;
    }

    public void load(String rapidId, String md5, String url, Object binding, Object listener) {
        this.rapidId = rapidId;
        this.md5 = md5;
        this.url = url;
    }

    public String getRapidId() {
        return rapidId;
    }
}
