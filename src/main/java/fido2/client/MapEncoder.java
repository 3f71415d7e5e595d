package fido2.client;

import java.io.ByteArrayOutputStream;

/**
 * Adds no methods of its own. All writing comes from AbstractEncoder.
 */
public final class MapEncoder extends AbstractEncoder<CborDouble> {
    public MapEncoder(CborEncoder cborEncoder, ByteArrayOutputStream out) {
        super(cborEncoder, out);
    }
}
