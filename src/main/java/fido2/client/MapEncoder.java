/*
 * Encoder for MapItem that only hands its encoder and byte stream to the base.
 */
package fido2.client;

import java.io.ByteArrayOutputStream;

public final class MapEncoder extends AbstractEncoder<MapItem> {
    public MapEncoder(CborEncoder encoder, ByteArrayOutputStream stream) {
        super(encoder, stream);
    }
}
