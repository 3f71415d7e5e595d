package screen.info;

/**
 * Supplies a screen's name and its properties callback.
 */
public interface ScreenInfo {
    String getScreenName();

    AuthenticatorCallback getScreenProperties();
}
