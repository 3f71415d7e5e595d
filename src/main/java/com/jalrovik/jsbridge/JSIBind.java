/*
 * A binder fills the name-to-bean table of JS APIs through loadInto.
 */
package com.jalrovik.jsbridge;

import java.util.Map;

public interface JSIBind {
    void loadInto(Map<String, JSBridgeBean> map);
}
