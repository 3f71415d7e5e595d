/*
 * Hands a byte array to a script through IBytes; the same array given at construction is returned,
 * not a copy.
 */
package luaapi;

import com.heytap.nearx.dynamicui.deobfuscated.IBytes;

/** Bytes handed to a script. */
public class BytesWrapper implements IBytes {
    private final byte[] bytes;

    public BytesWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getArrayByte() {
        return bytes;
    }
}
