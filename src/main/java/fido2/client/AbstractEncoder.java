/*
 * Base for CBOR encoders that share one CborEncoder and one OutputStream, both fixed at
 * construction. writeByte is the single path to the stream and turns any IOException into a
 * CborException. writeHeader and writeBigInteger build on writeByte to emit an initial byte. Its
 * top three bits hold the major type, and its low five bits hold either the value itself or a
 * marker for how many big-endian argument bytes follow. Values beyond 64 bits go back to the
 * shared CborEncoder as a tag plus a byte string.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;
import com.normelia.fido2sdk.cbor.model.AdditionalInformation;
import com.normelia.fido2sdk.cbor.model.MajorType;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public abstract class AbstractEncoder<T> {
    public final CborEncoder encoder;
    public final OutputStream stream;

    public AbstractEncoder(CborEncoder encoder, OutputStream out) {
        this.encoder = encoder;
        this.stream = out;
    }

    public final void writeByte(int value) throws CborException {
        try {
            // OutputStream.write(int) keeps only the low eight bits, so a caller may pass an int
            // above 255 and only its lowest byte is written.
            this.stream.write(value);
        } catch (IOException ex) {
            throw new CborException(ex);
        }
    }

    // Writes the initial byte with the shortest argument form that fits the value
    public final void writeHeader(MajorType majorType, long value) throws CborException {
        // Shifting by five puts the major type in the top three bits; a type value of 3, for
        // example, gives 96.
        int mt = majorType.getValue() << 5;
        if (value <= 23) {
            writeByte((int) (mt | value));
            return;
        }
        if (value <= 255) {
            writeByte(AdditionalInformation.ONE_BYTE.getValue() | mt);
            writeByte((int) value);
            return;
        }
        // Example: 500 takes this branch and writes the marker byte, then 500 >> 8 = 1 and 500 &
        // 255 = 244. The high byte needs no mask because the value is at most 65535.
        if (value <= 65535) {
            writeByte(AdditionalInformation.TWO_BYTES.getValue() | mt);
            writeByte((int) (value >> 8));
            writeByte((int) (value & 255));
            return;
        }
        if (value <= 4294967295L) {
            writeByte(AdditionalInformation.FOUR_BYTES.getValue() | mt);
            writeByte((int) ((value >> 24) & 255));
            writeByte((int) ((value >> 16) & 255));
            writeByte((int) ((value >> 8) & 255));
            writeByte((int) (value & 255));
            return;
        }
        writeByte(AdditionalInformation.EIGHT_BYTES.getValue() | mt);
        writeByte((int) ((value >> 56) & 255));
        writeByte((int) ((value >> 48) & 255));
        writeByte((int) ((value >> 40) & 255));
        writeByte((int) ((value >> 32) & 255));
        writeByte((int) ((value >> 24) & 255));
        writeByte((int) ((value >> 16) & 255));
        writeByte((int) ((value >> 8) & 255));
        writeByte((int) (255 & value));
    }

    public final void writeBigInteger(MajorType majorType, BigInteger value) throws CborException {
        int mt = majorType.getValue() << 5;
        // compareTo returning -1 means strictly less, so the thresholds 24, 256, 65536, 2^32 and
        // 2^64 match the inclusive limits used by writeHeader.
        if (value.compareTo(BigInteger.valueOf(24L)) == -1) {
            writeByte(value.intValue() | mt);
            return;
        }
        if (value.compareTo(BigInteger.valueOf(256)) == -1) {
            writeByte(AdditionalInformation.ONE_BYTE.getValue() | mt);
            writeByte(value.intValue());
            return;
        }
        if (value.compareTo(BigInteger.valueOf(65536L)) == -1) {
            writeByte(AdditionalInformation.TWO_BYTES.getValue() | mt);
            long l = value.longValue();
            writeByte((int) (l >> 8));
            writeByte((int) (l & 255));
            return;
        }
        if (value.compareTo(BigInteger.valueOf(4294967296L)) == -1) {
            writeByte(AdditionalInformation.FOUR_BYTES.getValue() | mt);
            long l2 = value.longValue();
            writeByte((int) ((l2 >> 24) & 255));
            writeByte((int) ((l2 >> 16) & 255));
            writeByte((int) ((l2 >> 8) & 255));
            writeByte((int) (l2 & 255));
            return;
        }
        if (value.compareTo(new BigInteger("18446744073709551616")) == -1) {
            writeByte(mt | AdditionalInformation.EIGHT_BYTES.getValue());
            BigInteger maxByteValue = BigInteger.valueOf(255L);
            writeByte(value.shiftRight(56).and(maxByteValue).intValue());
            writeByte(value.shiftRight(48).and(maxByteValue).intValue());
            writeByte(value.shiftRight(40).and(maxByteValue).intValue());
            writeByte(value.shiftRight(32).and(maxByteValue).intValue());
            writeByte(value.shiftRight(24).and(maxByteValue).intValue());
            writeByte(value.shiftRight(16).and(maxByteValue).intValue());
            writeByte(value.shiftRight(8).and(maxByteValue).intValue());
            writeByte(value.and(maxByteValue).intValue());
            return;
        }
        // Too large for 64 bits: emit as a tagged bignum (tag 3 negative, tag 2 positive)
        if (majorType == MajorType.NEGATIVE_INTEGER) {
            this.encoder.encode(new TagItem(3L));
        } else {
            this.encoder.encode(new TagItem(2L));
        }
        // toByteArray gives big-endian two's complement with a sign byte when needed, so 2^64
        // becomes nine bytes: 1 followed by eight zeros.
        CborByteString byteString = new CborByteString(value.toByteArray());
        this.encoder.encode(byteString);
    }
}
