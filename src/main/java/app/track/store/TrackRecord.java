package app.track.store;

import ui.screen.ExtraInfo;
import ui.screen.FieldName;

/**
 * One crash event of a module, as stored until it is reported; the track handler sends the
 * annotated fields by name.
 */
public class TrackRecord extends ExtraInfo {
    @FieldName
    public long moduleId;

    @FieldName
    public String moduleVersion;

    @FieldName
    public String kvProperties;

    @FieldName
    public String exception;

    @FieldName
    public String md5;

    @FieldName
    public long eventTime;
}
