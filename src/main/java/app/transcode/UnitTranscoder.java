package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that returns the given resource without any changes.
 *
 * @param <Z> The type of resource provided and returned.
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    /**
     * One shared instance serves every type, because transcode never inspects the resource.
     */
    private static final UnitTranscoder<?> UNIT = new UnitTranscoder<Object>();

    /**
     * Classy workaround for type erasure.
     */
    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> get() {
        // The cast holds for any Z since the instance keeps no type-specific state.
        return (ResourceTranscoder<Z, Z>) UNIT;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
