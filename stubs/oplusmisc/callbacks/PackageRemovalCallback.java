// Stand-in for the compat library's package-data callback (not served): hears the result of a data removal.
package callbacks;

public interface PackageRemovalCallback {
    void onRemoveCompleted(String packageName, boolean succeeded);
}
