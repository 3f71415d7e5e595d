package photo;

/** The page container's photo picker (album, camera, crop); kept by the container for the page's photo calls. */
public class PhotoHelper {
}
