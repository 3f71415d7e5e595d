/*
 * Decodes a stream into CBOR item objects by reading a header byte and its argument, then, for
 * containers and tags, reading the nested items recursively.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** Reads CBOR items one by one (definite lengths); decodeNext gives null at the end of the stream. */
public final class CborDecoder extends AbstractDecoder<CborItem> {
    public CborDecoder(InputStream in) {
        super(null, in);
    }

    /**
     * Reads the first byte directly so a clean end yields null, while bytes inside an item go
     * through readByte, so a truncated item throws.
     */
    public CborItem decodeNext() throws CborException {
        int first;
        try {
            first = inputStream.read();
        } catch (java.io.IOException e) {
            throw new CborException(e);
        }
        return first == -1 ? null : decode(first);
    }

    private CborItem decode(int first) throws CborException {
        // The top three bits pick the major type; for example, 0x83 is type 4 with direct argument
        // 3, an array of three items.
        int major = first >> 5;
        if (major == 7) throw new CborException("special items not read");
        BigInteger arg = readBigArgument(first);
        if (arg.signum() < 0) throw new CborException("indefinite length not read");
        switch (major) {
            case 0:
                return new UnsignedInteger(arg);
            case 1:
                // CBOR stores -1 - n; for example, header 0x29 has argument 9 and decodes to -10.
                return new NegativeInteger(BigInteger.valueOf(-1).subtract(arg));
            case 2:
                return new CborByteString(readBytes(arg.intValue()));
            case 3:
                return new TextStringItem(new String(readBytes(arg.intValue()), StandardCharsets.UTF_8));
            case 4: {
                CborArray array = new CborArray();
                for (int i = 0; i < arg.intValue(); i++) array.addItem(next());
                return array;
            }
            case 5: {
                MapItem map = new MapItem();
                // Arguments are evaluated left to right, so each key is read before its value; the
                // argument counts pairs, not items.
                for (int i = 0; i < arg.intValue(); i++) map.put(next(), next());
                return map;
            }
            // Major type 6: the argument is the tag number, and it is attached to the single item
            // that follows.
            default: {
                CborItem item = next();
                item.setTag(new TagItem(arg.longValue()));
                return item;
            }
        }
    }

    private CborItem next() throws CborException {
        return decode(readByte());
    }

    private byte[] readBytes(int n) throws CborException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) readByte();
        return b;
    }
}
