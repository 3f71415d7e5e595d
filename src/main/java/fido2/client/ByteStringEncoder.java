/*
 * Writes a CborByteString in one of three forms. A definite string becomes a length header
 * followed by the raw bytes. A null byte array becomes CBOR null through the shared encoder. An
 * indefinite string becomes its start byte followed by the bytes re-encoded as one chunk.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;
import com.normelia.fido2sdk.cbor.model.AdditionalInformation;
import com.normelia.fido2sdk.cbor.model.MajorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ByteStringEncoder extends AbstractEncoder<CborByteString> {
    public ByteStringEncoder(CborEncoder cborEncoder, ByteArrayOutputStream out) {
        super(cborEncoder, out);
    }

    public final void encode(CborByteString cborByteString) throws CborException {
        byte[] bytes = cborByteString.getBytes();
        if (cborByteString.indefinite) {
            try {
                this.stream.write((MajorType.BYTE_STRING.getValue() << 5) | AdditionalInformation.INDEFINITE.getValue());
                if (bytes != null) {
                    encode(new CborByteString(bytes));
                    return;
                }
                return;
            } catch (IOException ex) {
                throw new CborException(ex);
            }
        }
        if (bytes == null) {
            this.encoder.encode(SimpleValue.NULL_VALUE);
            return;
        }
        // For 300 bytes the header uses the two-byte form with bytes 1 and 44, since 300 = 256 +
        // 44.
        writeHeader(MajorType.BYTE_STRING, bytes.length);
        try {
            this.stream.write(bytes);
        } catch (IOException ex) {
            throw new CborException(ex);
        }
    }
}
