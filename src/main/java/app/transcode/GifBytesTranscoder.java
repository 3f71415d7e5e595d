/*
 * Returns the GIF's stored encoded buffer as a byte array, without recycling the input resource.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import resources.ByteArrayResource;
import com.bumptech.glide.util.ByteBufferUtil;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    public GifBytesTranscoder() {
    }

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable gif = toTranscode.get();
        // The bytes come from the drawable's stored buffer, so no frame is re-encoded.
        ByteBuffer byteBuffer = gif.getBuffer();
        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
