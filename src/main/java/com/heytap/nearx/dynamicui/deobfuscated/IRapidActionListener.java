package com.heytap.nearx.dynamicui.deobfuscated;

/** Receives the actions a dynamic layout raises; handed along when a layout is loaded. */
public interface IRapidActionListener {
    void notify(String key, String value);
}
