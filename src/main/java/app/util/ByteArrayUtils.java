package app.util;

public class ByteArrayUtils {

    /**
     * Splice the byte array
     * @param b byte array
     * @return a byte array
     */
    public static byte[] concatenate(byte[]... b) {
        int sum = 0;
        for (byte[] v : b) {
            sum = sum + v.length;
        }
        final byte[] out = new byte[sum];
        int index = 0;
        for (byte[] v : b) {
            System.arraycopy(v, 0, out, index, v.length);
            index = index + v.length;
        }
        return out;
    }

}
