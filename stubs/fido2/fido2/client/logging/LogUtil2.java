// Stand-in for the FIDO2 SDK's log hook (not served): no interceptor is installed, so the SDK logs itself.
package fido2.client.logging;

public final class LogUtil2 {
    public static boolean intercept(int level, String tag, String message) {
        return false;
    }

    public static void report(int level, String tag, String message, Throwable t) {
    }
}
