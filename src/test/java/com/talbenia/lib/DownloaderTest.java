/*
 * Robolectric tests for Downloader.get. One runs against a local JDK HttpServer and checks that
 * the body lands in the target file and that onSuccess gets that file. The other runs against a
 * closed port and checks that onError gets a ConnectException. The background work runs inline,
 * and the callback is delivered by idling the main looper.
 */
package com.talbenia.lib;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads/page.html");
    private File downloaded;
    private Exception error;

    private final Downloader.Callback callback = new Downloader.Callback() {
        @Override
        public void onSuccess(File file) { downloaded = file; }

        @Override
        public void onError(Exception e) { error = e; }
    };

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aDownloadIsWrittenToTheFile() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page.html", exchange -> {
            byte[] body = "<p>downloaded</p>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            Downloader.get("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html", target, callback);
            ShadowLooper.idleMainLooper();
        } finally {
            // The server is stopped in finally, so a failing download does not leave it running.
            server.stop(0);
        }
        assertNull(error);
        assertEquals(target, downloaded);
        assertEquals("<p>downloaded</p>", FileUtils.read(target));
    }

    @Test
    public void aRefusedConnectionReachesOnError() throws Exception {
        int port;
        // Binds a free port and closes it at once, so the request finds nothing listening there.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Downloader.get("http://127.0.0.1:" + port + "/page.html", target, callback);
        ShadowLooper.idleMainLooper();
        assertTrue(error instanceof ConnectException);
        assertNull(downloaded);
    }
}
