package com.oplus.nearx.cloudconfig

/** Which config environment a controller uses; TEST is the debug one. */
enum class Env {
    RELEASE,
    TEST;

    fun isDebug(): Boolean = this == TEST

    /** Where a debug controller asks for updates: nowhere, configs are local. */
    fun testUpdateUrl(): String = ""
}
