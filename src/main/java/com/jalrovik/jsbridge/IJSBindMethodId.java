/*
 * A binder fills a table of JS API ids to names, and a second string table, through loadInto.
 */
package com.jalrovik.jsbridge;

import java.util.Map;

public interface IJSBindMethodId {
    void loadInto(Map<Integer, String> map, Map<String, String> extraMap);
}
