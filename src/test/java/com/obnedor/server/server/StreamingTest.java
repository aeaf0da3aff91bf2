package com.obnedor.server.server;

import com.obnedor.server.App;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.TestDisk;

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
import java.net.HttpURLConnection;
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
    /**
     * Only the Samba test starts it; tearDown waits for the process to exit, so the next smbd can
     * bind port 445.
     */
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
        // bytes=100-199 is inclusive at both ends: 100 bytes at offsets 100 to 199, which is
        // copyOfRange(data, 100, 200).
        HttpURLConnection c = open("/zj/3301/330101/0001.ts", "bytes=100-199");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 100-199/1000", c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 200), read(c, 100));
    }

    @Test
    public void rangeOfASambaFileThroughTheServer() throws Exception {
        File share = tmp.newFolder("share");
        byte[] data = write(new File(share, "clip one.mp4"), 5000);
        smbd = TestDisk.samba(tmp.newFolder("samba"), share);
        String url = URLEncoder.encode("smb://127.0.0.1/movies/clip one.mp4", "UTF-8");
        // The open-ended range 4000- of a 5000-byte file resolves to 4000-4999, which is 1000
        // bytes.
        HttpURLConnection c = open("/" + url, "bytes=4000-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 4000-4999/5000", c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 4000, 5000), read(c, 1000));
    }

    private static byte[] write(File file, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes random but the same on every run.
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    /**
     * Only sets up the connection and its Range header; the request is sent when the caller first
     * reads the response code.
     */
    private static HttpURLConnection open(String path, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppServer.PORT + path).openConnection();
        c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] read(HttpURLConnection c, int length) throws IOException {
        byte[] body = new byte[length];
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            in.readFully(body);
            // After exactly length bytes, the next read must return -1, so the server sent no more
            // than the requested range.
            assertEquals(-1, in.read());
        }
        return body;
    }
}
