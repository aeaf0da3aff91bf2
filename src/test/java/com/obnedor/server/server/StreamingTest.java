package com.obnedor.server.server;

import com.obnedor.server.App;
import com.obnedor.server.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;
    private Process smbd;

    @Before
    public void setUp() throws Exception {
        App.SHAR_PREF.edit().putString("pref_video_storage", tmp.getRoot().getPath()).commit();
        server = new AppServer("127.0.0.1");
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        if (smbd != null) {
            smbd.destroy();
            smbd.waitFor();
        }
    }

    @Test
    public void rangeOfANamedFileInAVideoFolder() throws Exception {
        byte[] data = write(new File(StorageUtil.getVideoFolder("3301", "330101"), "0001.ts"), 1000);
        HttpURLConnection c = open("/zj/3301/330101/0001.ts", "bytes=100-199");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 100-199/1000", c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 200), read(c, 100));
    }

    @Test
    public void rangeOfASambaFileThroughTheServer() throws Exception {
        File share = tmp.newFolder("share");
        byte[] data = write(new File(share, "clip one.mp4"), 5000);
        startSmbd(share);
        String url = URLEncoder.encode("smb://127.0.0.1/share/clip one.mp4", "UTF-8");
        HttpURLConnection c = open("/" + url, "bytes=4000-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 4000-4999/5000", c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 4000, 5000), read(c, 1000));
    }

    /** Debian's smbd serving a guest share on 127.0.0.1:445 over SMB1, the dialect jcifs speaks. */
    private void startSmbd(File share) throws Exception {
        File dir = tmp.newFolder("samba");
        File conf = new File(dir, "smb.conf");
        try (PrintWriter w = new PrintWriter(conf, "UTF-8")) {
            w.println("[global]\ninterfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = 445\n"
                    + "disable netbios = yes\nserver min protocol = NT1\nmap to guest = Bad User\n"
                    + "load printers = no\nprintcap name = /dev/null");
            for (String d : new String[]{"pid", "lock", "state", "cache"}) {
                w.println(d + " directory = " + dir);
            }
            w.println("private dir = " + dir + "\nlog file = " + dir + "/smbd.log");
            w.println("[share]\npath = " + share + "\nguest ok = yes\nread only = yes\nforce user = root");
        }
        smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "--configfile=" + conf)
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 445)) {
                return;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static byte[] write(File file, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    private static HttpURLConnection open(String path, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppServer.PORT + path).openConnection();
        c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] read(HttpURLConnection c, int length) throws IOException {
        byte[] body = new byte[length];
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            in.readFully(body);
            assertEquals(-1, in.read());
        }
        return body;
    }
}
