/*
 * Layout contract through which the video player attaches its surface, sizes it and sets its
 * display mode.
 */
package app.video;

import android.view.ViewGroup;

/**
 * description 用于控制Video的布局显示
 */

public interface VideoDisplay {


    void setVideoSize(int width, int height);

    void setDisplayMode(int mode);

    void attachToView(ViewGroup view);

    void detachView();

    int getDisplayMode();
}
