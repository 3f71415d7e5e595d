/*
 * Implements PreloadCallback and is built from a URL and a g0_2 value.
 */
package web.preload;

import androidx.lifecycle.g0_2;

import app.web.PreloadCallback;

public final class PreloadLifecycleHolder implements PreloadCallback {
    public PreloadLifecycleHolder(String url, g0_2 result) {
    }
}
