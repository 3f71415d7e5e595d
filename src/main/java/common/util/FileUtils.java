/*
 * Loads a text asset into one string, dropping line terminators, so an asset with lines "ab" and
 * "cd" yields "abcd". Read errors are only logged, and whatever text was read so far is returned.
 * Callers therefore cannot tell a failed read from an empty or truncated asset.
 */
package common.util;

import android.content.Context;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    // Reads an asset file and joins its lines without separators.
    public static String readAssetText(Context context, String fileName) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, fileName}, null, changeQuickRedirect, true, 6089, new Class[]{Context.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Starts as a non-null value so that a failed open still returns a string rather than
        // null.
        String text = "";
        InputStream stream = null;
        try {
            stream = context.getAssets().open(fileName);
            // Bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                text = text + line;
            }
        } catch (IOException e) {
            Log.d("FileUtils", e.getMessage());
        } finally {
            // The reader itself is never closed; closing the underlying asset stream here is what
            // releases it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.d("FileUtils", e.getMessage());
                }
            }
        }
        return text;
    }
}
