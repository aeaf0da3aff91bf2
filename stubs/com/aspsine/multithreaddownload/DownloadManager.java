// Replacement for the unserved multithread download library: HTTP downloads on worker threads with Range resume.
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each download as one Task on a shared thread pool, fetching over a single HTTP connection
 * into folder/name and, when resuming, asking only for the rest with a Range header from the
 * file's current length. Tasks are kept by tag; pause and delete only set flags that the read loop
 * checks between buffers, and every callback is posted to the main thread.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, Task> mTasks = new ConcurrentHashMap<>();
    private ExecutorService mExecutor;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, DownloadConfiguration configuration) {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        int max = Math.max(1, configuration.maxThreadNum);
        // threadNum is clamped to 1..maxThreadNum and sets only the pool's core size, since each
        // task here uses one connection, whereas the library itself splits a single download among
        // threadNum threads.
        int core = Math.max(1, Math.min(configuration.threadNum, max));
        mExecutor = new ThreadPoolExecutor(core, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Starts or restarts the task under tag unless it is already running. With resume, a partial
     * file already at folder/name is continued from its length.
     */
    public synchronized void download(DownloadRequest request, String tag, CallBack callBack, boolean resume) {
        if (isRunning(tag)) {
            return;
        }
        if (mExecutor == null) {
            init(null, new DownloadConfiguration());
        }
        Task task = new Task(request, callBack, resume);
        mTasks.put(tag, task);
        mExecutor.execute(task);
    }

    public void pause(String tag) {
        Task task = mTasks.get(tag);
        if (task != null && task.running) {
            task.paused = true;
        }
    }

    public void delete(String tag) {
        Task task = mTasks.remove(tag);
        if (task != null) {
            task.canceled = true;
        }
    }

    public boolean isRunning(String tag) {
        Task task = mTasks.get(tag);
        return task != null && task.running;
    }

    public int getActivityTask() {
        int count = 0;
        for (Task task : mTasks.values()) {
            if (task.running) {
                count++;
            }
        }
        return count;
    }

    private class Task implements Runnable {
        private final DownloadRequest request;
        private final CallBack callBack;
        private final boolean resume;
        volatile boolean running = true;
        volatile boolean paused;
        volatile boolean canceled;

        Task(DownloadRequest request, CallBack callBack, boolean resume) {
            this.request = request;
            this.callBack = callBack;
            this.resume = resume;
        }

        @Override
        public void run() {
            if (paused || canceled) {
                stopped();
                return;
            }
            post(callBack::onStarted);
            File file = new File(request.folder, request.name);
            long finished = resume && file.exists() ? file.length() : 0;
            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                post(callBack::onConnecting);
                request.folder.mkdirs();
                conn = (HttpURLConnection) new URL(request.uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (finished > 0) {
                    conn.setRequestProperty("Range", "bytes=" + finished + "-");
                }
                int code = conn.getResponseCode();
                String contentLength = conn.getHeaderField("Content-Length");
                long length = contentLength == null ? -1 : Long.parseLong(contentLength.trim());
                long total;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    total = length < 0 ? -1 : finished + length;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    finished = 0;
                    total = length;
                } else if (code == 416 && finished > 0
                        && String.valueOf(conn.getHeaderField("Content-Range")).endsWith("/" + finished)) {
                    total = finished;
                } else {
                    throw new DownloadException("HTTP " + code + " for " + request.uri);
                }
                final long connectedTotal = total;
                final boolean rangeSupport = code == HttpURLConnection.HTTP_PARTIAL;
                post(() -> callBack.onConnected(connectedTotal, rangeSupport));

                out = new RandomAccessFile(file, "rw");
                out.setLength(finished);
                out.seek(finished);
                double speed = 0;
                if (finished != total) {
                    in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    long lastTime = System.currentTimeMillis();
                    long lastFinished = finished;
                    int n;
                    while ((n = in.read(buffer)) != -1 && !paused && !canceled) {
                        out.write(buffer, 0, n);
                        finished += n;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= 500) {
                            speed = (finished - lastFinished) * 1000.0 / (now - lastTime);
                            lastTime = now;
                            lastFinished = finished;
                            progress(finished, total, speed);
                        }
                    }
                }
                if (paused || canceled) {
                    stopped();
                    return;
                }
                if (total >= 0 && finished < total) {
                    throw new DownloadException("connection closed at " + finished + " of " + total);
                }
                progress(finished, total < 0 ? finished : total, speed);
                running = false;
                post(callBack::onCompleted);
            } catch (IOException | RuntimeException e) {
                failed(new DownloadException(e));
            } catch (DownloadException e) {
                failed(e);
            } finally {
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void progress(long finished, long total, double speed) {
            int percent = total > 0 ? (int) (finished * 100 / total) : 0;
            post(() -> callBack.onProgress(finished, total, percent, speed));
        }

        private void stopped() {
            running = false;
            post(canceled ? callBack::onDownloadCanceled : callBack::onDownloadPaused);
        }

        private void failed(DownloadException e) {
            if (paused || canceled) {
                stopped();
            } else {
                running = false;
                post(() -> callBack.onFailed(e));
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
