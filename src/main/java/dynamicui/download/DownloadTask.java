/*
 * Carries the data of one download: source URL, completion flag, retry count, MIME type, file
 * name, offset, payload bytes and start and end times. All fields except state are fixed by the
 * constructor; state is the one value changed later.
 */
package dynamicui.download;

public class DownloadTask {
    private String url;
    private boolean completed;
    private int retryCount;
    private String mimeType;
    private String fileName;
    private long offset;
    private byte[] payload;
    private long startTime;
    private long endTime;
    /**
     * Not set by the constructor, so it reads 0 until setState is called.
     */
    private int state;

    public DownloadTask(String url, boolean completed, int retryCount, String mimeType,
                        String fileName, long offset, byte[] payload, long startTime, long endTime) {
        this.url = url;
        this.completed = completed;
        this.retryCount = retryCount;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.offset = offset;
        this.payload = payload;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public long getOffset() {
        return offset;
    }

    public int getState() {
        return state;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the array that was passed in, so changes by the caller show in the task.
     */
    public byte[] getPayload() {
        return payload;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setState(int state) {
        this.state = state;
    }
}
