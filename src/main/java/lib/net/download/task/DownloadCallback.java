package lib.net.download.task;

/**
 * What a download reports, on the main thread.
 */
public interface DownloadCallback<T> {

    void onProgress(long total, long current);

    void onError(Exception e);

    void onSuccess(T result);
}
