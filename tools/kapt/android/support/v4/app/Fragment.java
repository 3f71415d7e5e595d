// Seen by the annotation processors only (kapt source folder, not compiled into the app):
// arouter-compiler 1.5.2 looks up the old support-library Fragment by name while it sorts @Route
// classes into activities, fragments and providers. The app itself uses AndroidX.
package android.support.v4.app;

public class Fragment {
}
