package com.heytap.nearx.dynamicui.deobfuscated;

/** A byte array as the Lua side sees it. */
public interface IBytes {
    byte[] getArrayByte();
}
