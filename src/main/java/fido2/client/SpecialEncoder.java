/*
 * Encoder for CborSpecial that creates text, array and double sub-encoders over the same
 * CborEncoder and output stream, so their bytes go into one buffer in the order they are called.
 */
package fido2.client;

import java.io.ByteArrayOutputStream;

public final class SpecialEncoder extends AbstractEncoder<CborSpecial> {
    public final TextEncoder keyEncoder;
    public final ArrayEncoder2 valueEncoder;
    public final DoubleEncoder entryEncoder;

    public SpecialEncoder(CborEncoder encoder, ByteArrayOutputStream stream) {
        super(encoder, stream);

        // All three sub-encoders write to the same stream passed to this constructor.
        this.keyEncoder = new TextEncoder(encoder, stream);
        this.valueEncoder = new ArrayEncoder2(encoder, stream);
        this.entryEncoder = new DoubleEncoder(encoder, stream);
    }
}
