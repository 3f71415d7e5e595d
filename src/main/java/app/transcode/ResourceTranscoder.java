package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * Base interface for classes that transcode or transform one type of resource to another.
 *
 * @param <Z> The type of the source resource.
 * @param <R> The type of the transformed resource.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Returns a resource of the target type; the result may be the same resource that was passed
     * in.
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
