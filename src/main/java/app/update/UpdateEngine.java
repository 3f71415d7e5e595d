/*
 * Engine contract: initialization plus the base, xml, lua, image and localize folder paths.
 */
package app.update;

public interface UpdateEngine {

    void initEngine();

    String getBasePath();

    String getXmlPath();

    String getLuaPath();

    String getImagePath();

    String getLocalizePath();

}
