/*
 * Turns one or more int arrays into a String. Each array is XOR-ed element by element, the results
 * are joined in argument order into one byte array, and that array is decoded with the platform
 * default charset.
 */
package codec.xor;

public class XorByteCodec {

    public static String xorJoinToString(int[]... cipherDataArr) {
        int length = 0;
        // The total length is summed first so the byte array is allocated once. Called with no
        // arrays, the result is the empty string.
        for (int[] data : cipherDataArr) {
            length += data.length;
        }

        byte[] newBytes = new byte[length];
        int destPos = 0;
        for (int[] data : cipherDataArr) {
            // destPos advances by each array's length, so the pieces land back to back.
            System.arraycopy(xorBytes(data), 0, newBytes, destPos, data.length);
            destPos += data.length;
        }

        return new String(newBytes);
    }

    // Each value is XOR-ed with 0x11 and narrowed to a byte.
    private static byte[] xorBytes(int[] cipherData) {
        byte[] xoredData = new byte[cipherData.length];
        for (int i = 0; i < xoredData.length; i++) {
            xoredData[i] = (byte) (cipherData[i] ^ 0x11);
        }
        return xoredData;
    }
}
