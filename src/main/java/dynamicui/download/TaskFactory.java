/*
 * Contract for building a download task and dispatching it.
 */
package dynamicui.download;

public interface TaskFactory {
    void dispatch(DownloadTask task);

    DownloadTask createTask(int state, String url, String mimeType, String fileName);

}
