/*
 * Tests the Clipboard service, which reads copied Likee links and hands their video to
 * DownloadManager, and the boot broadcast that starts it. setUp turns the auto preference on
 * because both the service and the boot handling act on it. Each test builds the service through a
 * controller that tearDown destroys. copy() sets the clip, idles the main looper to deliver the
 * change, then waits until the service's isScanning flag clears before requests are counted.
 */
package app.ptolemy.likeevideodownloader.Mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.ptolemy.likeevideodownloader.TestSite;
import app.ptolemy.likeevideodownloader.Utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The clipboard service downloads copied Likee links; boot starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    private Context app;
    private TestSite site;
    /**
     * Kept so tearDown can destroy a service the test left running. A test that destroys it itself
     * sets this to null.
     */
    private ServiceController<Clipboard> controller;
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        site = new TestSite();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Utils.setAuto(app, true);
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
        site.stop();
    }

    private Clipboard start() {
        // create followed by startCommand with start id 1 puts the service in the foreground with
        // its notification.
        controller = Robolectric.buildService(Clipboard.class).create().startCommand(0, 1);
        return controller.get();
    }

    private void copy(Clipboard service, String text) throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        shadowOf(Looper.getMainLooper()).idle();
        // Requests are made during the scan, so counting them before isScanning clears could miss
        // one.
        TestSite.idleUntil(() -> !service.isScanning);
    }

    @Test
    public void copiedLinkIsHandedToTheDownloadManager() throws Exception {
        Clipboard service = start();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Auto Downloader Of Likee Video Is On", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        site.put("9001.mp4", new byte[] {9, 0, 0, 1});
        String link = site.link("9001");
        copy(service, link);

        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The request URL is the site's base (the link up to /@) plus /9001.mp4?source=page. The
        // saved name below still ends in plain .mp4 without the query.
        assertEquals(link.substring(0, link.indexOf("/@")) + "/9001.mp4?source=page", shadowOf(request).getUri().toString());
        File saved = new File(shadowOf(request).getDestination().getPath());
        // The destination is a file directly inside Utils.myDirPath.
        assertEquals(new File(Utils.myDirPath), saved.getParentFile());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(saved.getName(), saved.getName().matches("Likee_" + today + "-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
    }

    @Test
    public void otherTextTheSameLinkAgainAndAutoOffAreIgnored() throws Exception {
        Clipboard service = start();
        site.put("9002.mp4", new byte[] {9});
        site.put("9003.mp4", new byte[] {9});

        // Text on another host makes no request, and the same link copied twice is downloaded
        // once.
        copy(service, "https://example.com/@someone/video/9002");
        assertEquals(0, shadowOf(downloads).getRequestCount());
        copy(service, site.link("9002"));
        copy(service, site.link("9002"));
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // With auto off, even a new link is ignored.
        Utils.setAuto(app, false);
        copy(service, site.link("9003"));
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void destroyRemovesTheNotificationAndStopsListening() throws Exception {
        Clipboard service = start();
        // After destroying here, the controller is nulled so tearDown does not destroy the service
        // a second time.
        controller.destroy();
        controller = null;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        site.put("9004.mp4", new byte[] {9});
        // After destroy, a copied link no longer reaches the download manager.
        copy(service, site.link("9004"));
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutoIsOn() {
        // Boot with auto off starts nothing. With auto on, the Clipboard service is started.
        Utils.setAuto(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        Utils.setAuto(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Clipboard.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
