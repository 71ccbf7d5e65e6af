/*
 * Each download call starts its own thread. Every chunk written posts one progress update, and
 * onSuccess or onError follows on the main thread.
 */
package lib.net.download.task;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL to a file on a background thread; progress and the outcome reach the callback on the main thread.
 */
public class FileDownloader {
    /**
     * One client is shared by every instance, so connections and threads are pooled.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void download(final String url, final String savePath, final String type, final DownloadCallback<File> callback) {
        new Thread(() -> {
            File file = new File(savePath);
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                // OkHttp reports -1 here when the server sends no length, so onProgress may get a
                // total of -1.
                long total = response.body().contentLength();
                long current = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        // The lambda needs an effectively final copy of the running count.
                        final long done = current;
                        main.post(() -> callback.onProgress(total, done));
                    }
                }
                main.post(() -> callback.onSuccess(file));
            } catch (Exception e) {
                // On any failure the file at savePath is deleted, so a partial download is not
                // left behind.
                file.delete();
                main.post(() -> callback.onError(e));
            }
        }).start();
    }
}
