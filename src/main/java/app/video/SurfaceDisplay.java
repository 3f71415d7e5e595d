/*
 * Owns one SurfaceView, created lazily from the application context and registered with the player
 * as its holder callback, and places it inside a FrameLayout added to a parent view. attachToView
 * moves both into a new parent, and detachView removes them. updateLayout sizes the surface from
 * the video size, the parent size and the display mode, and it waits until a parent is attached
 * and a video size has been reported.
 */
package app.video;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.heytap.nearx.dynamicui.deobfuscated.media.IVideoPlayer;

/**
 * description 这一层主要完成重要对象的持有和释放、播放器display
 */
public class SurfaceDisplay implements VideoDisplay {

    /**
     * Mode 1, and any value not handled in updateLayout, uses the final branch there.
     */
    private int displayMode = 1;

    private IVideoPlayer player;
    private ViewGroup parentView;
    private FrameLayout container;
    private SurfaceView surfaceView;
    private Context appContext;

    /**
     * -1 marks a width or height not yet reported.
     */
    private final int[] videoSize = new int[]{-1, -1};

    SurfaceDisplay(IVideoPlayer player) {
        this.player = player;
    }

    private SurfaceView ensureSurfaceView(Context context) {
        if (surfaceView == null) {
            // The application context is kept rather than the parent's, so the cached view holds
            // no reference to the parent's context.
            appContext = context.getApplicationContext();
            surfaceView = new SurfaceView(appContext);
            if (player instanceof SurfaceHolder.Callback) {
                surfaceView.getHolder().addCallback((SurfaceHolder.Callback) player);
            }
        }
        return surfaceView;
    }

    private void updateLayout() {

        if (appContext == null || parentView == null || container == null) {
            return;
        }

        // 还没准备好
        if (videoSize[0] == -1 || videoSize[1] == -1) {
            return;
        }

        int parentWidth = parentView.getWidth();
        int parentHeihgt = parentView.getHeight();

        int newWidth;
        int newHeight;

        // Video height over width, e.g. a 1920x1080 video gives 0.5625.
        float wOfH = videoSize[1] / (float) videoSize[0];

        // Mode 2 keeps the video's own width unless the parent is narrower, with the height in
        // proportion.
        if (displayMode == 2) {
            newWidth = Math.min(parentWidth, videoSize[0]);
            newHeight = (int) ((float) videoSize[1] * newWidth / videoSize[0]);
        } else if (displayMode == 3) {
            newWidth = parentWidth;
            newHeight = (int) ((float) videoSize[1] * newWidth / videoSize[0]);

            // 更新父容器layoutParam的height
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            layoutParams.height = newHeight;
        } else if (displayMode == 0) {
            float hOfW = parentHeihgt / (float) parentWidth;
            if (wOfH > hOfW) {
                newWidth = parentWidth;
                newHeight = (int) (videoSize[1] * (float) parentWidth / videoSize[0]);
            } else {
                newWidth = (int) (videoSize[0] * (float) parentHeihgt / videoSize[1]);
                newHeight = parentHeihgt;
            }
        } else { // Default is display mode full window
            float hOfW = parentHeihgt / (float) parentWidth;
            if (wOfH > hOfW) {
                newWidth = (int) (videoSize[0] * (float) parentHeihgt / videoSize[1]);
                newHeight = parentHeihgt;
            } else {
                newWidth = parentWidth;
                newHeight = (int) (videoSize[1] * (float) parentWidth / videoSize[0]);
            }
        }
        FrameLayout.LayoutParams gravity = new FrameLayout.LayoutParams(newWidth, newHeight);
        // The surface is centered in its container.
        gravity.gravity = Gravity.CENTER;

        SurfaceView surfaceView = ensureSurfaceView(appContext);
        surfaceView.setLayoutParams(gravity);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // no need to update layout
        if (videoSize[0] == videoWidth && videoSize[1] == videoHeight) {
            return;
        }
        videoSize[0] = videoWidth;
        videoSize[1] = videoHeight;

        updateLayout();
    }

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        updateLayout();
    }

    @Override
    public void attachToView(ViewGroup parentView) {
        if (parentView == null) {
            // ignore
            return;
        }
        // Attaching again to the same parent does nothing, so repeated binds do not add a second
        // container.
        if (this.parentView == parentView) {
            // ignore
            return;
        }
        this.parentView = parentView;
        SurfaceView surfaceView = ensureSurfaceView(parentView.getContext());
        // A view can have only one parent, so the surface leaves its old container and the old
        // container leaves its parent before both are moved.
        ViewParent parent = surfaceView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(surfaceView);
        }
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }

        // A new container is made on each attach and fills the parent.
        container = new FrameLayout(parentView.getContext());
        container.addView(surfaceView);
        parentView.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    @Override
    public void detachView() {
        parentView = null;
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        // surfaceView and appContext are kept, so a later attach reuses the same surface and
        // holder callback.
        if (surfaceView != null) {
            ViewParent parent = surfaceView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(surfaceView);
            }
        }
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }
}
