package com.jalrovik.jsbridge.whitelist;

import androidx.annotation.Keep;

/** One JS API a domain of the whitelist may call, by the id its binder gives it. */
@Keep
public class JSMethodEntity {
    private int id;
    private String name;

    public int getId() { return id; }
    public String getName() { return name; }

    @Override
    public String toString() { return "JSMethodEntity{id=" + id + ", name='" + name + "'}"; }
}
