// Stand-in for the account SDK's error-text lookup (not served). It holds no word table, so the
// server's own message is the text shown for every code.
package com.platform.usercenter.mctools.word;

import android.content.Context;

public class WordManager {
    private static final WordManager INSTANCE = new WordManager();

    public static WordManager getInstance() {
        return INSTANCE;
    }

    public String getString(Context context, int code, String defaultMessage) {
        return defaultMessage;
    }
}
