package com.jalrovik.jsbridge;

/** Base of the classes whose methods (JSONObject, JsCallback) the generated binders register as JS APIs. */
public class BaseJSInterface {
}
