/*
 * Checks ViewPdfActivity. A url relative to the test server is downloaded in full to the downloads
 * folder, shown in the PDF view with the file name as title, and handed to another app as an
 * application/pdf view intent. An absent url, a non-PDF name or a failed download closes the
 * screen with a toast. Asking to open the file while the download is still pending starts nothing.
 */
package com.ms.iportal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.ms.asmi.framework.util.PathUtils;
import com.ms.iportal.app.common.ViewPdfActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewPdfActivityTest extends AppTestCase {

    @Test
    public void downloadsShowsAndOpensThePdfWithAnotherApp() {
        ViewPdfActivity activity = start("files/timetable.pdf");
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        waitFor(() -> pdfView.getDocumentMeta() != null);
        assertEquals("Timetable", pdfView.getDocumentMeta().getTitle());
        assertEquals("timetable.pdf", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // Equal lengths show that the whole served file was written, not just part of it.
        assertEquals(new File("stubs/server/files/timetable.pdf").length(), PathUtils.newFileOfDowns("timetable.pdf").length());

        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0));
        WebViewActivityTest.choose(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getData().toString().endsWith("/timetable.pdf"));
    }

    @Test
    public void withoutUrlOrWithANonPdfOrAMissingFileItCloses() {
        ViewPdfActivity activity = start(null);
        // These two cases finish during start-up, while the 404 case below needs a wait.
        assertTrue(activity.isFinishing());
        assertEquals("URL不能为空.", ShadowToast.getTextOfLatestToast());

        activity = start("files/welcome.txt");
        assertTrue(activity.isFinishing());
        assertEquals("文件类型错,仅支持PDF阅读.", ShadowToast.getTextOfLatestToast());

        ViewPdfActivity missing = start("files/missing.pdf");
        waitFor(missing::isFinishing);
        // The toast text is also the failure message, so a wrong message shows up in the report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void openWithAnotherAppWhileTheDownloadRunsHandsNothingOver() throws Exception {
        // a server that takes the request and never answers
        ViewPdfActivity activity;
        // Port 0 lets the system pick a free port; since accept is never called, the request is
        // queued and gets no reply.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            activity = start("http://127.0.0.1:" + silent.getLocalPort() + "/files/timetable.pdf");
            activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0));
            WebViewActivityTest.choose(0);
            // Nothing starts because no file has been downloaded yet.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // once the server has gone, the download fails and the screen closes
        waitFor(activity::isFinishing);
    }

    private static ViewPdfActivity start(String url) {
        return url == null ? start(ViewPdfActivity.class) : start(ViewPdfActivity.class, "url", url);
    }
}
