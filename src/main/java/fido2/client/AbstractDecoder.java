/*
 * Shared base for the CBOR decoders: it holds the parent CborDecoder and the input stream, and
 * reads raw bytes and the argument that follows a CBOR header byte. readByte turns end of stream
 * into a CborException. Both argument readers pull their extra bytes through readByte, most
 * significant byte first, so a truncated argument fails rather than giving a partial number.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;
import com.normelia.fido2sdk.cbor.model.AdditionalInformation;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public abstract class AbstractDecoder<T> {
    public final CborDecoder decoder;
    public final InputStream inputStream;

    public AbstractDecoder(CborDecoder cborDecoder, InputStream inputStream) {
        this.decoder = cborDecoder;
        this.inputStream = inputStream;
    }

    public final int readByte() throws CborException {
        try {
            int read = this.inputStream.read();
            if (read != -1) {
                return read;
            }
            throw new IOException("Unexpected end of stream");
        } catch (IOException e) {
            throw new CborException(e);
        }
    }

    /**
     * Decodes the argument chosen by the header byte's additional information. DIRECT gives the
     * low five bits themselves; the other sizes read 1, 2, 4 or 8 following bytes. Java evaluates
     * the OR operands left to right, so the first byte read is the most significant; for example,
     * TWO_BYTES followed by 0x01 0x02 gives 258. INDEFINITE is reported as -1.
     */
    public final long readArgument(int i) throws CborException {
        AdditionalInformation argumentLength = AdditionalInformation.ofByte(i);
        switch (argumentLength) {
            case DIRECT:
                return (long) (i & 31);
            case ONE_BYTE:
                return (long) readByte();
            case TWO_BYTES:
                return 0 | (((long) readByte()) << 8) | (((long) readByte()) << 0);
            case FOUR_BYTES:
                return 0 | (((long) readByte()) << 24) | (((long) readByte()) << 16) | (((long) readByte()) << 8) | (((long) readByte()) << 0);
            case EIGHT_BYTES:
                return 0 | (((long) readByte()) << 56) | (((long) readByte()) << 48) | (((long) readByte()) << 40) | (((long) readByte()) << 32) | (((long) readByte()) << 24) | (((long) readByte()) << 16) | (((long) readByte()) << 8) | (((long) readByte()) << 0);
            case INDEFINITE:
                return -1;
            default:
                throw new CborException("Reserved additional information");
        }
    }

    /**
     * Decodes the same way as readArgument but builds a BigInteger, so an eight-byte argument with
     * its top bit set stays positive: eight 0xFF bytes give 2^64 - 1 instead of wrapping.
     * INDEFINITE again maps to -1, which callers can detect with signum.
     */
    public final BigInteger readBigArgument(int i) throws CborException {
        AdditionalInformation argumentLength = AdditionalInformation.ofByte(i);
        switch (argumentLength) {
            case DIRECT:
                return BigInteger.valueOf((long) (i & 31));
            case ONE_BYTE:
                return BigInteger.valueOf((long) readByte());
            case TWO_BYTES:
                return BigInteger.valueOf(0 | (((long) readByte()) << 8) | (((long) readByte()) << 0));
            case FOUR_BYTES:
                return BigInteger.valueOf(0 | (((long) readByte()) << 24) | (((long) readByte()) << 16) | (((long) readByte()) << 8) | (((long) readByte()) << 0));
            case EIGHT_BYTES:
                return BigInteger.ZERO.or(BigInteger.valueOf((long) readByte()).shiftLeft(56)).or(BigInteger.valueOf((long) readByte()).shiftLeft(48)).or(BigInteger.valueOf((long) readByte()).shiftLeft(40)).or(BigInteger.valueOf((long) readByte()).shiftLeft(32)).or(BigInteger.valueOf((long) readByte()).shiftLeft(24)).or(BigInteger.valueOf((long) readByte()).shiftLeft(16)).or(BigInteger.valueOf((long) readByte()).shiftLeft(8)).or(BigInteger.valueOf((long) readByte()).shiftLeft(0));
            case INDEFINITE:
                return BigInteger.valueOf(-1);
            default:
                throw new CborException("Reserved additional information");
        }
    }
}
