// Replacement for the unserved video cache library: a loopback HTTP proxy that caches each played URL to a file.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File mCacheRoot;
    private final long mMaxCacheSize;
    private final ServerSocket mServerSocket;
    private final Map<String, Fetch> mFetches = new HashMap<>();
    private final Map<String, List<CacheListener>> mListeners = new HashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        File cacheDir = builder.context.getExternalCacheDir();
        mCacheRoot = new File(cacheDir != null ? cacheDir : builder.context.getCacheDir(), "video-cache");
        mMaxCacheSize = builder.maxCacheSize;
        try {
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy cache server can't start", e);
        }
        Thread acceptor = new Thread(this::acceptLoop, "video-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Always returns the loopback proxy address, even for a URL that is fully cached. The library
     * instead returns a file URI for a fully cached URL, and the original URL when its proxy fails
     * a ping.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    /**
     * Accepts a null listener or url without complaint, unlike the library, which throws
     * NullPointerException for either.
     */
    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (mListeners) {
            List<CacheListener> list = mListeners.get(url);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                mListeners.put(url, list);
            }
            list.add(cacheListener);
        }
    }

    /**
     * Accepts a null listener without complaint, unlike the library, which throws
     * NullPointerException for it.
     */
    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (mListeners) {
            for (List<CacheListener> list : mListeners.values()) {
                list.remove(cacheListener);
            }
        }
    }

    private File getCacheFile(String url) {
        String path = Uri.parse(url).getPath();
        String extension = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
                extension = path.substring(dot);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(mCacheRoot, String.format("%032x", new BigInteger(1, digest)) + extension);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket socket = mServerSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "video-cache-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        RandomAccessFile source = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("range:")) {
                    Matcher matcher = RANGE.matcher(line);
                    if (matcher.find()) {
                        offset = Long.parseLong(matcher.group(1));
                    }
                }
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            OutputStream out = socket.getOutputStream();
            File file = getCacheFile(url);
            Fetch fetch = startFetch(url, file);
            long total;
            String contentType = null;
            if (fetch == null) {
                file.setLastModified(System.currentTimeMillis());
                source = new RandomAccessFile(file, "r");
                total = file.length();
            } else {
                synchronized (fetch) {
                    while (!fetch.connected && !fetch.failed) {
                        fetch.wait();
                    }
                    if (!fetch.failed) {
                        source = new RandomAccessFile(fetch.done ? file : fetch.temp, "r");
                    }
                }
                if (source == null) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                total = fetch.total;
                contentType = fetch.contentType;
            }
            StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Accept-Ranges: bytes\r\nConnection: close\r\n");
            if (contentType != null) {
                head.append("Content-Type: ").append(contentType).append("\r\n");
            }
            if (total >= 0) {
                head.append("Content-Length: ").append(total - offset).append("\r\n");
                if (offset > 0) {
                    head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
                }
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));

            byte[] buffer = new byte[8192];
            long position = offset;
            while (true) {
                long available;
                if (fetch == null) {
                    available = total;
                } else {
                    synchronized (fetch) {
                        while (fetch.written <= position && !fetch.done && !fetch.failed) {
                            fetch.wait();
                        }
                        if (fetch.failed) {
                            return;
                        }
                        available = fetch.written;
                    }
                }
                if (available <= position) {
                    break;
                }
                source.seek(position);
                int n = source.read(buffer, 0, (int) Math.min(buffer.length, available - position));
                if (n <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                position += n;
            }
            out.flush();
        } catch (IOException | InterruptedException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            close(source);
            close(socket);
        }
    }

    /**
     * Returns null when the file is already cached, else the running fetch of url, started if none.
     */
    private Fetch startFetch(String url, File file) {
        synchronized (mFetches) {
            if (file.exists()) {
                return null;
            }
            Fetch fetch = mFetches.get(url);
            if (fetch == null) {
                fetch = new Fetch(url, file);
                mFetches.put(url, fetch);
                Thread thread = new Thread(fetch, "video-cache-fetch");
                thread.setDaemon(true);
                thread.start();
            }
            return fetch;
        }
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        final List<CacheListener> list;
        synchronized (mListeners) {
            list = mListeners.get(url);
        }
        if (list == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percents);
            }
        });
    }

    /**
     * Deletes the least recently used cached files until the rest fit within maxCacheSize.
     */
    private void trim() {
        File[] files = mCacheRoot.listFiles();
        if (files == null) {
            return;
        }
        List<File> cached = new ArrayList<>();
        for (File f : files) {
            if (!f.getName().endsWith(".download")) {
                cached.add(f);
            }
        }
        File[] sorted = cached.toArray(new File[0]);
        Arrays.sort(sorted, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (File f : sorted) {
            size += f.length();
            if (size > mMaxCacheSize) {
                f.delete();
            }
        }
    }

    private class Fetch implements Runnable {
        final String url;
        final File file;
        final File temp;
        long total = -1;
        long written;
        String contentType;
        boolean connected;
        boolean done;
        boolean failed;

        Fetch(String url, File file) {
            this.url = url;
            this.file = file;
            this.temp = new File(file.getPath() + ".download");
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                }
                String length = conn.getHeaderField("Content-Length");
                mCacheRoot.mkdirs();
                out = new FileOutputStream(temp);
                in = conn.getInputStream();
                synchronized (this) {
                    total = length == null ? -1 : Long.parseLong(length.trim());
                    contentType = conn.getContentType();
                    connected = true;
                    notifyAll();
                }
                byte[] buffer = new byte[8192];
                int lastPercents = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    synchronized (this) {
                        written += n;
                        notifyAll();
                    }
                    int percents = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percents != lastPercents) {
                        lastPercents = percents;
                        notifyListeners(temp, url, percents);
                    }
                }
                out.close();
                if (total >= 0 && written < total) {
                    throw new IOException("origin closed at " + written + " of " + total);
                }
                synchronized (mFetches) {
                    synchronized (this) {
                        if (!temp.renameTo(file)) {
                            throw new IOException("can't move " + temp + " to " + file);
                        }
                        done = true;
                        notifyAll();
                    }
                    mFetches.remove(url);
                }
                notifyListeners(file, url, 100);
                trim();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                synchronized (mFetches) {
                    synchronized (this) {
                        failed = true;
                        notifyAll();
                    }
                    mFetches.remove(url);
                }
                // A failed fetch discards its partial file, so the next request for the URL
                // downloads it again from the first byte. The library keeps the partial .download
                // file and resumes from its length.
                temp.delete();
            } finally {
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class Builder {
        private final Context context;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
