package com.zenvitor.filedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ProgressBar;

import com.obrenix.app.R;
import com.sun.net.httpserver.HttpServer;
import com.tortetec.util.FileEntity;
import com.zenvitor.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileDownLoadActivityTest {

    /** The camera's card: path -> bytes, served over HTTP with their length, as a camera serves its files. */
    private final Map<String, byte[]> card = new HashMap<>();
    private HttpServer server;

    @Before
    public void startCamera() throws Exception {
        // Port 0 lets the system pick a free port, and file() reads it back from getAddress() to
        // build each URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = card.get(exchange.getRequestURI().getPath());
            // A path missing from card gets 404 with no body (-1); a known path gets 200 with its
            // exact length as the Content-Length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopCamera() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * The name is the text after the last '/'. A size of 0 or less puts nothing on the card, so
     * that URL gets a 404. Random is seeded with the size, so a given size gives the same bytes on
     * every run.
     */
    private FileEntity file(String path, int size) {
        FileEntity e = new FileEntity();
        e.setName(path.substring(path.lastIndexOf('/') + 1));
        e.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        if (size > 0) {
            byte[] bytes = new byte[size];
            new Random(size).nextBytes(bytes);
            card.put(path, bytes);
        }
        return e;
    }

    private FileDownLoadActivity download(FileEntity... files) throws Exception {
        // An ArrayList goes through the Serializable overload of putExtra.
        Intent intent = new Intent().putExtra("download", new ArrayList<>(java.util.Arrays.asList(files)));
        FileDownLoadActivity activity = Robolectric.buildActivity(FileDownLoadActivity.class, intent).setup().get();
        // Returns only once isFinishing is true, that is, once the activity has called finish()
        // after its downloads.
        TestMedia.waitFor(10000, activity::isFinishing);
        return activity;
    }

    /** Each listed camera file is downloaded into the album folder, with progress, then the folder is told. */
    @Test
    public void downloadsEachFileIntoTheAlbum() throws Exception {
        File album = TestMedia.album();
        // Files from two different camera folders, 300000 and 5000 bytes, must both land directly
        // in the album folder under their own names.
        FileDownLoadActivity activity = download(file("/CARDV/MOVIE/a.MP4", 300000), file("/CARDV/PHOTO/b.JPG", 5000));
        assertArrayEquals(card.get("/CARDV/MOVIE/a.MP4"), Files.readAllBytes(new File(album, "a.MP4").toPath()));
        assertArrayEquals(card.get("/CARDV/PHOTO/b.JPG"), Files.readAllBytes(new File(album, "b.JPG").toPath()));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pb_download)).getProgress());
        // The toast names the album path with a trailing slash.
        assertEquals("Saved in: " + album.getPath() + "/", ShadowToast.getTextOfLatestToast());
    }

    /** A file the camera does not serve is reported and leaves nothing behind; the others still come. */
    @Test
    public void aFailedFileIsReported() throws Exception {
        File album = TestMedia.album();
        // Size 0 leaves gone.MP4 off the card, so its request gets a 404 while b.JPG is still
        // served.
        FileDownLoadActivity activity = download(file("/CARDV/MOVIE/gone.MP4", 0), file("/CARDV/PHOTO/b.JPG", 5000));
        assertFalse(new File(album, "gone.MP4").exists());
        assertEquals(5000, new File(album, "b.JPG").length());
        // With one of the two files failing, the toast is dialog_failed followed by " 1/2".
        assertEquals(activity.getString(R.string.dialog_failed) + " 1/2", ShadowToast.getTextOfLatestToast());
    }
}
