// Test helper: a mounted volume in a temp folder, films on it, and Debian's smbd sharing a folder on 127.0.0.1.
package com.obnedor.server.websocket;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;

import com.obnedor.server.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class TestDisk {

    /** A removable volume "sdd1" (HimdiaStorageUtil keeps sd[a-e] mounts), chosen as the download storage. */
    public static File mount(File parent) {
        File volume = new File(parent, "sdd1");
        volume.mkdirs();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdd1", volume, "disk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(volume, 1000, 500, 500);
        App.SHAR_PREF.edit().putString("pref_video_storage", volume.getPath()).commit();
        return volume;
    }

    /** A downloaded film as the app stores it: {@code <volume>/Android/data/obnedor/<play>/<video>/<name>.mp4} and its info.txt. */
    public static File film(File volume, int play, int video, String name, String fields) throws IOException {
        File dir = new File(volume, "Android/data/obnedor/" + play + "/" + video);
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        write(file, "film bytes 0123456789");
        write(new File(dir, "info.txt"), "{\"playlistid\":" + play + ",\"videoid\":" + video + ",\"name\":\"" + name
                + "\",\"filetype\":\"mp4\",\"state\":\"complete\",\"file\":\"" + file.getPath() + "\"," + fields + "}");
        return file;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Asserts that the view is drawn inside the window to its full height. */
    public static void assertShownWhole(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        assertEquals(view.getHeight(), shown.height());
    }

    /** smbd on 127.0.0.1:445 sharing {@code share} as "movies" to guests, SMB1 allowed (jcifs 1.3.17 speaks only SMB1). */
    public static java.lang.Process samba(File work, File share) throws Exception {
        File run = new File(work, "smb-run");
        run.mkdirs();
        String r = run.getPath();
        File conf = new File(work, "smb.conf");
        write(conf, "[global]\n interfaces = 127.0.0.1\n bind interfaces only = yes\n smb ports = 445\n"
                + " disable netbios = yes\n server min protocol = NT1\n map to guest = Bad User\n load printers = no\n"
                + " pid directory = " + r + "\n lock directory = " + r + "\n state directory = " + r + "\n"
                + " cache directory = " + r + "\n private dir = " + r + "\n ncalrpc dir = " + r + "\n log file = " + r + "/log\n"
                + "[movies]\n path = " + share + "\n guest ok = yes\n read only = yes\n force user = root\n");
        java.lang.Process smbd = new ProcessBuilder("smbd", "-F", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(run, "out")).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 445)) {
                return smbd;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    smbd.destroy();
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
