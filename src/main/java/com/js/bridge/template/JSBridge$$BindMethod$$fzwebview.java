/*
 * Builds the lookup table that maps a bridge method name to a JSBridgeBean$$Bind$$fzwebview
 * holding the reflected public Method. The constructor creates one JSInterfaceMethod and one
 * JSCommondMethod. loadInto asks each instance's runtime class for a method taking (JSONObject,
 * JsCallback) and stores the bean under the same name it looked up. The int given to each bean is
 * the id that JSBridge$$BindMethodId$$fzwebview assigns to that method, so the two tables must be
 * edited together when a method is added or renumbered. The caller supplies and owns the map, and
 * loadInto only adds to it.
 */
package com.js.bridge.template;

import com.jalrovik.jsbridge.BaseJSInterface;
import com.jalrovik.jsbridge.JSBridgeBean;
import com.jalrovik.jsbridge.JSBridgeBean$$Bind$$fzwebview;
import com.jalrovik.jsbridge.JSIBind;
import com.jalrovik.webview.jsmethod.JSCommondMethod;
import com.jalrovik.webview.jsmethod.JSInterfaceMethod;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class JSBridge$$BindMethod$$fzwebview implements JSIBind {

    /**
     * Created once per bridge object and read here only through getClass(). The lookups below
     * therefore resolve against JSInterfaceMethod, the same class passed as the last bean
     * argument.
     */
    private BaseJSInterface baseJSInterface1;
    /**
     * Plays the same role as baseJSInterface1, but for the JSCommondMethod entries.
     */
    private BaseJSInterface baseJSInterface2;

    /**
     * Both instances are built eagerly, so constructing this class runs the JSInterfaceMethod and
     * JSCommondMethod constructors even if loadInto is never called.
     */
    public JSBridge$$BindMethod$$fzwebview(){
        baseJSInterface1 = new JSInterfaceMethod();
        baseJSInterface2 = new JSCommondMethod();
    }

    /**
     * Registers 28 entries: 7 from JSInterfaceMethod, then 21 from JSCommondMethod. Map.put
     * replaces a bean already stored under the same name without complaint, whereas the id table
     * throws on a repeat.
     */
    @Override
    public void loadInto(Map<String, JSBridgeBean> map) {
        Method method = null;
        // One try covers every lookup. If getMethod throws NoSuchMethodException, for example
        // because a handler is renamed or its parameters change, the remaining puts are skipped.
        // Entries already put stay in the map.
        try {

            // getMethod finds only public methods, including inherited ones, and needs the exact
            // parameter types, so a handler declared with another signature is not found. Example:
            // this bean gets id 49, matching the id table's entry for
            // JSInterfaceMethod$$getBaseDeviceInfo.
            method = baseJSInterface1.getClass().getMethod("getBaseDeviceInfo", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getBaseDeviceInfo",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,49,JSInterfaceMethod.class));

            method = baseJSInterface1.getClass().getMethod("getSIMDeviceInfo", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getSIMDeviceInfo",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,50,JSInterfaceMethod.class));

            method = baseJSInterface1.getClass().getMethod("getNetDeviceInfo", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getNetDeviceInfo",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,51,JSInterfaceMethod.class));

            method = baseJSInterface1.getClass().getMethod("getStorageDeviceInfo", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getStorageDeviceInfo",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,52,JSInterfaceMethod.class));

            method = baseJSInterface1.getClass().getMethod("getStatusBarHeight", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            // The id jumps from 52 to 60. The value passed must equal the id table's entry for
            // this method, not a position in this list.
            map.put("getStatusBarHeight",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,60,JSInterfaceMethod.class));

            method = baseJSInterface1.getClass().getMethod("getActionBarHeight", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getActionBarHeight",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,68,JSInterfaceMethod.class));

            method = baseJSInterface1.getClass().getMethod("useNativePermission", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            // The two boolean arguments here are false and true, the reverse of the six entries
            // above. Each entry's flags are set individually rather than by declaring class.
            map.put("useNativePermission",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,92,JSInterfaceMethod.class));

            // From here on, every lookup goes through baseJSInterface2 and every bean names
            // JSCommondMethod.class. Id 1 is the lowest in either table.
            method = baseJSInterface2.getClass().getMethod("setClientTitle", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("setClientTitle",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,1,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("onFinish", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("onFinish",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,4,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("onFinishAll", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("onFinishAll",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,5,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("showToast", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("showToast",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,8,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("getToken", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getToken",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,false,12,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("returnToSpecificPage", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("returnToSpecificPage",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,14,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("refresh", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("refresh",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,false,15,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("getHeader", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getHeader",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,false,19,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("getDeviceInfo", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            // getDeviceInfo is the only JSCommondMethod entry whose first boolean argument is
            // true.
            map.put("getDeviceInfo",new JSBridgeBean$$Bind$$fzwebview(method,true,0l,false,24,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("showKeyBoard", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("showKeyBoard",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,29,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("isSupportNfc", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("isSupportNfc",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,false,34,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("getHeytapID", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("getHeytapID",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,false,54,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("useNativeCacheResource", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("useNativeCacheResource",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,75,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("useNativeHeaderResource", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("useNativeHeaderResource",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,76,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("useNativeInputResource", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("useNativeInputResource",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,77,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("useWebRTCPermission", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("useWebRTCPermission",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,110,JSCommondMethod.class));

            // Entries need not follow id order: 65 is registered after 110, because the map is
            // keyed by name.
            method = baseJSInterface2.getClass().getMethod("backControl", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("backControl",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,false,65,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("sendLocalBroadCast", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("sendLocalBroadCast",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,90,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("openSecure", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("openSecure",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,88,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("isGpsEnable", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            map.put("isGpsEnable",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,111,JSCommondMethod.class));

            method = baseJSInterface2.getClass().getMethod("useNativeLocation", JSONObject.class, com.jalrovik.jsbridge.JsCallback.class);
            // This entry carries the highest id, 133. As the last put, it is skipped by a lookup
            // failure anywhere above.
            map.put("useNativeLocation",new JSBridgeBean$$Bind$$fzwebview(method,false,0l,true,133,JSCommondMethod.class));
        } catch (NoSuchMethodException e) {
            // Printing the stack trace is the only handling, so the caller gets a partly filled
            // map and no exception.
            e.printStackTrace();
        }
    }
}
