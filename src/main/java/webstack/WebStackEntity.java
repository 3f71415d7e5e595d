package webstack;

import android.app.Activity;

/** One open page container in the web page stack: its url, activity and hash. */
public class WebStackEntity {
    private final String url;
    private final Activity activity;
    private final int hash;
    private boolean finishNoAnim = true;

    public WebStackEntity(String url, Activity activity, int hash) {
        this.url = url;
        this.activity = activity;
        this.hash = hash;
    }

    public String getUrl() { return url; }
    public Activity getActivity() { return activity; }
    public int getHash() { return hash; }
    public boolean isFinishNoAnim() { return finishNoAnim; }
    public void setFinishNoAnim(boolean finishNoAnim) { this.finishNoAnim = finishNoAnim; }
}
