package app.image;

/**
 * How RapidImageLoader fetches a remote image; NetworkImageLoader is the default.
 */
public interface ImageLoaderStrategy {
    void load(ImageRequest request);
}
