/*
 * Exposes a screen's name and its properties, typed as an authenticator callback.
 */
package screen.info;

import com.heytap.nearx.net.AuthenticatorCallback;

public interface ScreenInfo {
    String getScreenName();

    AuthenticatorCallback getScreenProperties();
}
