// Stand-in for the service platform's dialog texts (not served).
package com.heytap.msp.v2.kit.config;

public class DialogConfig {
    public final String title;
    public final String message;

    public DialogConfig(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
