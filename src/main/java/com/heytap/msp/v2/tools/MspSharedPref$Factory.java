/*
 * Callback that creates a SharedPreferences instance for a given name.
 */
package com.heytap.msp.v2.tools;

import android.content.SharedPreferences;

public interface MspSharedPref$Factory
{

    public abstract SharedPreferences createSp(String s);
}
