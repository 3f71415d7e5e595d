/*
 * Reports a record through the global TrackHandler.delegate when one is set, and falls back to the
 * Heytap handler when there is none or the delegate returns false.
 */
package app.track;

import com.oplus.nearx.track.TrackHandler;

import app.track.store.TrackRecord;

/**
 * 兜底方案：先交给全局处理器，失败再交给HeyTap统计
 */
public class FallbackTrackHandler extends TrackHandler {

    FallbackTrackHandler() {
    }

    @Override
    public boolean report(TrackRecord record) {
        if (null == TrackHandler.delegate) {
            return HeytapTrackHandler.getInstance().report(record);
        }else {
            if (TrackHandler.delegate.report(record)) {
                // 处理成功
                return true;
            }else {
                return HeytapTrackHandler.getInstance().report(record);
            }
        }
    }
}
