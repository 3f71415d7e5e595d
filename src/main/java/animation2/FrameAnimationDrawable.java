/*
 * Plays a frame-by-frame drawable after a set delay and reports its start and end through an
 * optional listener. Both start and a restarting setVisible post their work to the host's view.
 * Otherwise they fall back at once to the platform behavior, with no callbacks. Playback begins
 * after delay ms, onFrameStart fires right after it, and onFrameEnd is posted totalDuration ms
 * later. Call setDelay before start, since delay is read when posting; the callback is read only
 * when each runnable runs.
 */
package animation2;

import android.graphics.drawable.AnimationDrawable;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

public class FrameAnimationDrawable extends AnimationDrawable {
    public interface FrameListener {
        void onFrameStart();
        void onFrameEnd();
    }

    private IRapidView host = null;
    private FrameListener callback = null;
    private long delay = 0;

    public FrameAnimationDrawable(IRapidView host) {
        this.host = host;
    }

    /**
     * Sums every frame's duration, e.g. frames of 100, 100 and 50 ms give 250 ms, the wait before
     * onFrameEnd.
     */
    private long totalDuration() {
        long total = 0;
        for (int i = 0 ; i < getNumberOfFrames() ; ++i) {
            total += getDuration(i);
        }
        return total;
    }

    public void setCallback(FrameListener callback) {
        this.callback = callback;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public boolean setVisible(final boolean visible, final boolean restart) {
        // Visibility changes without restart pass straight through; only a restart is deferred.
        if (host == null || host.getView() == null || !restart)
            return super.setVisible(visible, restart);

        host.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameAnimationDrawable.super.setVisible(visible, restart);
                // onFrameStart fires as soon as playback begins, and onFrameEnd fires
                // totalDuration ms later.
                if (callback != null) {
                    callback.onFrameStart();
                }

                // Called once all frames have played.
                host.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onFrameEnd();
                    }
                }, totalDuration());
            }
        }, delay);
        // Reports a change before the deferred call has actually run.
        return true;
    }

    @Override
    public void start() {
        if (host == null || host.getView() == null) {
            super.start();
            return;
        }

        // Each call posts its own runnables, so repeated starts each produce their own start and
        // end callbacks.
        host.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameAnimationDrawable.super.start();
                if (callback != null) {
                    callback.onFrameStart();
                }

                // Called once all frames have played.
                host.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onFrameEnd();
                    }
                }, totalDuration());
            }
        }, delay);
    }

}
