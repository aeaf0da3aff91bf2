// Test helper: a mounted volume in a temp folder, films on it, and Debian's smbd sharing a folder on 127.0.0.1.
package com.obnedor.server.websocket;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnedor.server.App;
import com.obnedor.server.LoucheActivity;
import com.obnedor.server.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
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

    /** Opens the home screen's local tab and answers its list of volumes and shortcuts. */
    public static RecyclerView localTab(LoucheActivity louche) throws Exception {
        louche.findViewById(R.id.tv_local_video).performClick();
        idleUntil(() -> louche.findViewById(R.id.fragment_storage_recyclerview) != null);
        return louche.findViewById(R.id.fragment_storage_recyclerview);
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

    /**
     * A NAS at {@code ip} (127.0.0.x; smbd can't bind there): TCP 445 is relayed to the smbd of {@link #samba}
     * and UDP 137 answers a NetBIOS node status query with the unique name {@code name}<00>. Close it to stop it.
     */
    public static Closeable nas(String ip, String name) throws IOException {
        ServerSocket smb = new ServerSocket();
        smb.bind(new InetSocketAddress(ip, 445));
        DatagramSocket netbios = new DatagramSocket(new InetSocketAddress(ip, 137));
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = smb.accept();
                    Socket server = new Socket("127.0.0.1", 445);
                    // both ends' streams first: a pipe that ends closes its socket
                    InputStream fromClient = client.getInputStream(), fromServer = server.getInputStream();
                    OutputStream toClient = client.getOutputStream(), toServer = server.getOutputStream();
                    pipe(fromClient, toServer);
                    pipe(fromServer, toClient);
                }
            } catch (IOException closed) {
                // stopped
            }
        }).start();
        new Thread(() -> {
            byte[] query = new byte[512];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(query, query.length);
                    netbios.receive(packet);
                    // answer: the query's id, flags "response, authoritative", one record NBSTAT IN with the query's name
                    ByteBuffer answer = ByteBuffer.allocate(12 + 34 + 10 + 1 + 18 + 46);
                    answer.put(query, 0, 2).putShort((short) 0x8400).putShort((short) 0).putShort((short) 1).putInt(0);
                    answer.put(query, 12, 34).putShort((short) 0x21).putShort((short) 1).putInt(0).putShort((short) (1 + 18 + 46));
                    byte[] padded = Arrays.copyOf((name + "               ").getBytes(), 15);
                    answer.put((byte) 1).put(padded).put((byte) 0).putShort((short) 0x0400);
                    netbios.send(new DatagramPacket(answer.array(), answer.capacity(), packet.getSocketAddress()));
                }
            } catch (IOException closed) {
                // stopped
            }
        }).start();
        return () -> {
            smb.close();
            netbios.close();
        };
    }

    private static void pipe(InputStream in, OutputStream out) {
        new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
            } catch (IOException closed) {
                // one side went away
            }
        }).start();
    }
}
