/*
 * Each start request gets its own thread that downloads, installs and then stops that request,
 * whether the download succeeded or failed.
 */
package com.obnedor.server.server;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.obnedor.server.util.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the APK given under "downloadurl", broadcasts the percentage as "progress" on
 * "com.example.communication.RECEIVER", then hands the file to the package installer.
 */
public class ApkDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("downloadurl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    install(download(url));
                } catch (IOException e) {
                    ALog.e("apk download failed: " + e);
                }
                // stopSelf(startId) stops the service only if no later start request has arrived,
                // so an earlier download finishing does not end a newer one.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process is killed mid-download, the system does not restart the
        // service.
        return START_NOT_STICKY;
    }

    private File download(String url) throws IOException {
        // Fixed file name in the app's external cache folder, so each download replaces the
        // previous file.
        File apk = new File(getExternalCacheDir(), "update.apk");
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length; the total > 0 check below then
            // reports 0 throughout the loop.
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int sent = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example: done 4,000,000 of total 8,000,000 bytes gives 50. Multiplying
                    // before dividing keeps precision, and long arithmetic keeps done * 100 from
                    // overflowing.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Because sent starts at -1, the first chunk always broadcasts. After that, a
                    // broadcast goes out only when the whole percentage changes, not once per 8 KB
                    // chunk.
                    if (progress != sent) {
                        sent = progress;
                        sendProgress(progress);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        // Sent after the loop so listeners always see 100, even when the length was unknown.
        sendProgress(100);
        return apk;
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent("com.example.communication.RECEIVER");
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    private void install(File apk) {
        // From API 24, a file Uri passed to another app throws, so a content Uri is built through
        // the FileProvider registered under the package name plus ".fileprovider".
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service context, and the read grant lets
        // the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }
}
