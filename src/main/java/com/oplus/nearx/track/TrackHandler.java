package com.oplus.nearx.track;

import app.track.store.TrackRecord;

/** Reports a stored crash record; true when it was handled. The fallback handler tries {@link #delegate} first. */
public abstract class TrackHandler {
    public static TrackHandler delegate;

    public abstract boolean report(TrackRecord record);
}
