/*
 * A contract for screens to report a name and extra properties.
 */
package ui.screen;

public interface ScreenInfo {

    public String getScreenName();

    public ExtraInfo getScreenProperties();
}
