/*
 * Tests of FileDownload and FileUpload against the test backend and against a bare local socket.
 * The transfers report through callbacks that come after background work, so each test stores what
 * arrives in volatile fields and a copy-on-write list, then polls with waitFor. Transfers run
 * under a locale that writes decimal commas and must still report exactly the progress values
 * asserted.
 */
package com.ms.asmi.framework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.ms.asmi.framework.AppContextTest.Host;
import com.ms.asmi.framework.exception.RException;
import com.ms.asmi.framework.util.FileDownload;
import com.ms.asmi.framework.util.FileUpload;
import com.ms.asmi.framework.util.FileUtilsExt;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.PathUtils;
import com.ms.iportal.AppTestCase;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FileTransferTest extends AppTestCase {
    /**
     * Gets one entry per callback, including callbacks that carry an error.
     */
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    private volatile File file;
    private volatile HashMap reply;
    private volatile RException error;

    /**
     * Matches the download callback (file, progress, error). Each call overwrites file and error,
     * so they hold the latest call's values.
     */
    private void onValue(File file, float progress, RException error) {
        this.progress.add(progress);
        this.file = file;
        this.error = error;
    }

    /** Runs the step under a locale that writes decimals with a comma. */
    private static void withCommaDecimals(Runnable step) {
        // The default locale is restored in finally, so a failing step does not leave the German
        // locale for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            step.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downloadReportsProgressAndServesTheCacheWithoutARequest() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        withCommaDecimals(() -> {
            // The relative path is fetched from the backend, and the callbacks report progress 1
            // twice before the test goes on.
            FileDownload.start(host, "files/welcome.txt", this::onValue, true);
            waitFor(() -> file != null);
        });
        assertEquals(Files.readString(Paths.get("stubs/server/files/welcome.txt")), Files.readString(file.toPath()));
        assertEquals(List.of(1f, 1f), progress);
        // the second start hands over the stored file at once
        Files.writeString(file.toPath(), "cached");
        file = null;
        FileDownload.start(host, "files/welcome.txt", this::onValue, true);
        assertEquals("cached", Files.readString(file.toPath()));
    }

    @Test
    public void stoppedOrFailedDownloadKeepsNoFile() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // stop() runs right after start. The request still connects, so accept returns and a
            // full reply is written, yet the download ends with a stop error.
            FileDownload.start(host, "http://127.0.0.1:" + server.getLocalPort() + "/docs/a.txt", this::onValue, true).stop();
            try (Socket call = server.accept()) {
                call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes(UTF_8));
                waitFor(() -> error != null);
            }
        }
        // The cache name joins the URL path with '-', so "docs/a.txt" becomes "docs-a.txt", and a
        // stopped download leaves no file under it.
        assertEquals("下载文件失败(文件(docs-a.txt)下载已停止.)", error.getMessage());
        assertFalse(PathUtils.newFileOfCache("docs-a.txt").exists());
        error = null;
        FileDownload.start(host, "files/none.txt", this::onValue, true);
        waitFor(() -> error != null);
        // A missing file on the server is reported with its HTTP status, 404.
        assertEquals("下载文件失败(状态404)", error.getMessage());
    }

    @Test
    public void uploadSendsTheFileWithProgressAndTheStandInStoresIt() throws Exception {
        signIn("student");
        Host host = Robolectric.setupActivity(Host.class);
        File note = new File(host.getFilesDir(), "note.txt");
        Files.writeString(note.toPath(), "上传内容");
        HashMap param = new HashMap();
        param.put("transcode", "300200");
        withCommaDecimals(() -> {
            // The callback gets the reply map, the progress and an error; only the first two are
            // recorded.
            FileUpload.start(host, param, List.of(note), (down, pv, e) -> {
                progress.add(pv);
                reply = down;
            });
            waitFor(() -> reply != null);
        });
        assertEquals("000000", reply.getString("reasoncode"));
        assertEquals(List.of(1f, 1f), progress);
        // The reply lists each stored file with its name and a path relative to BASE; reading that
        // path returns the uploaded text.
        HashMap stored = (HashMap) reply.getList("files").get(0);
        assertEquals("note.txt", stored.getString("name"));
        try (InputStream in = new URL(BASE + stored.getString("path")).openStream()) {
            assertEquals("上传内容", new String(in.readAllBytes(), UTF_8));
        }
    }

    @Test
    public void missingClasspathResourceGivesNoFile() {
        // An unknown classpath: resource yields null rather than an exception.
        assertNull(FileUtilsExt.getFile("classpath:none/missing.txt"));
    }
}
