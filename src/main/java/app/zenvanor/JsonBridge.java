/*
 * Parses a JSON string into Lua values for scripts. jsonToLua tokenizes the text and hands the
 * top-level value to convert, which recurses through objects and arrays. Objects become tables
 * keyed by field name. Arrays become tables with indices starting at 1. JSONObject.NULL becomes
 * Lua nil, and any other value is coerced by CoerceJavaToLua.
 */
package app.zenvanor;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

import app.modules.ExposedMethod;
import dynamic.bridge.DeepLinkOpener;

public class JsonBridge implements DeepLinkOpener {
    private LuaValue convert(Object json) throws JSONException {
        if (json == null)
            return null;

        if (json instanceof JSONObject) {
            LuaValue retTable = new LuaTable();
            JSONObject obj = (JSONObject) json;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                Object val = obj.get(key);
                retTable.set(key, convert(val));
            }
            return retTable;
        } else if (json instanceof JSONArray) {
            LuaTable retTable = new LuaTable();
            JSONArray obj = (JSONArray) json;
            int len = obj.length();
            // Lua arrays are 1-based
            for (int i = 0; i < len; i++) {
                Object val = obj.get(i);
                retTable.set(i + 1, convert(val));
            }
            return retTable;
        }

        // JSONObject.NULL is a non-null sentinel object, so it gets past the first null check and
        // must be mapped to nil here.
        if (json == JSONObject.NULL)
            return LuaValue.NIL;

        return CoerceJavaToLua.coerce(json);
    }

    @ExposedMethod
    public LuaValue jsonToLua(String json) {
        // Empty or null text, or any parse or conversion exception, yields null rather than an
        // error in the script.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return convert(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            return null;
        }
    }
}
