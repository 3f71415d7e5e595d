/*
 * Builds strings at run time from int arrays. Each value is XORed with 17 and cut to a byte, and
 * the fragments are joined in a fixed order and turned into a String. formatText picks one of two
 * fragment sequences depending on whether text is null or empty, and passes text through
 * String.format only when it is non-empty. getDecodedText returns a third fixed sequence. The
 * methods share only the constant arrays, so no call order matters.
 */
package app.text;

public class XorTextTable {
    private static final int[] fragment1 = {121, 101, 101, 97, 98, 43, 62, 62};
    private static final int[] fragment2 = {124, 117, 97, 60, 112, 97, 97, 114, 126, 127, 119};
    private static final int[] fragment3 = {121, 116, 104, 101, 112, 97};
    private static final int[] fragment4 = {117, 126, 102, 127, 125, 126, 112, 117};
    private static final int[] fragment5 = {114, 126, 124};
    private static final int[] fragment6 = {117, 125};
    private static final int[] fragment7 = {63};
    private static final int[] fragment8 = {60, 52, 98};
    private static final int[] fragment9 = {60, 114, 127};

    public static final String formatText(String text) {
        if (text != null && !text.isEmpty()) {
            // Only this branch runs String.format. The other branch leaves out one fragment and
            // returns the joined text unchanged.
            return String.format(joinFragments(fragment1, fragment2, fragment8, fragment7, fragment3, fragment6, fragment7, fragment5), text);
        }
        return joinFragments(fragment1, fragment2, fragment7, fragment3, fragment6, fragment7, fragment5);
    }

    public static final String getDecodedText() {
        return joinFragments(fragment1, fragment2, fragment9, fragment7, fragment3, fragment4, fragment7, fragment5);
    }

    /**
     * The buffer is sized from the summed fragment lengths first. Fragments of 8 and 11 values
     * give a 19-byte buffer, with the second fragment copied in at offset 8.
     */
    private static final String joinFragments(int[]... fragments) {
        int fragmentCount = fragments.length;
        int totalLength = 0;
        for (int i = 0; i < fragmentCount; i++) {
            totalLength += fragments[i].length;
        }

        byte[] buffer = new byte[totalLength];
        int offset = 0;

        for (int fragmentIndex = 0; fragmentIndex < fragmentCount; fragmentIndex++) {
            byte[] decodedFragment = decodeFragment(fragments[fragmentIndex]);
            System.arraycopy(decodedFragment, 0, buffer, offset, fragments[fragmentIndex].length);
            offset += fragments[fragmentIndex].length;
        }
        // The bytes become text through the platform default charset.
        return new String(buffer);
    }

    private static byte[] decodeFragment(int[] fragment) {
        int length = fragment.length;
        byte[] decodedFragment = new byte[length];
        for (int i = 0; i < length; i++) {
            // XOR with 17 flips only bits 0 and 4, so 17 ^ 17 = 0 and 16 ^ 17 = 1. The cast then
            // keeps the low 8 bits.
            decodedFragment[i] = (byte) (fragment[i] ^ 17);
        }
        return decodedFragment;
    }
}
