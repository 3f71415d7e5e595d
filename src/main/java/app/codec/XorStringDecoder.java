/*
 * Decodes int arrays into a String: each element is XORed with a fixed key and cut to a byte, and
 * all arrays are joined in order.
 */
package app.codec;

public class XorStringDecoder {

    public static String decode(int[]... raw) {
        int length = 0;
        for (int[] r : raw) {
            length += r.length;
        }

        byte[] bt = new byte[length];
        int index = 0;
        for (int[] r : raw) {
            System.arraycopy(xorToBytes(r), 0, bt, index, r.length);
            index += r.length;
        }

        return new String(bt);
    }

    private static byte[] xorToBytes(int[] raw) {
        int length = raw.length;
        byte[] bt = new byte[length];

        for (int i = 0; i < length; i++) {
            // The cast keeps only the low eight bits.
            bt[i] = (byte) (raw[i] ^ 0x11);
        }

        return bt;
    }
}
