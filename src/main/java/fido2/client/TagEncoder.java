/*
 * Ties a CborEncoder and an output stream to TagItem encoding; adds no logic of its own.
 */
package fido2.client;

import java.io.ByteArrayOutputStream;

public final class TagEncoder extends AbstractEncoder<TagItem> {
    public TagEncoder(CborEncoder cborEncoder, ByteArrayOutputStream byteArrayOutputStream) {
        super(cborEncoder, byteArrayOutputStream);
    }
}
