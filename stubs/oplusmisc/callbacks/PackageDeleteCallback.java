// Stand-in for the compat library's package-delete callback (not served): hears the result of an uninstall.
package callbacks;

public interface PackageDeleteCallback {
    void packageDeleted(String packageName, int returnCode);
}
