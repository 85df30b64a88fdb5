/*
 * Drives MainActivity's download-by-link flow under Robolectric. Each test types a link that a
 * TestSite serves into the URL field and taps download. It then waits for the validation task and
 * the static download task to finish, and checks the saved files, toasts and screen state. Files
 * land in Utils.myDirPath, which saved() lists. Two tests skip page reading by calling
 * onValidation_Finished directly with prepared LikeeModel items.
 */
package app.ptolemy.likeevideodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.ViewModel.LikeeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/** MainActivity reads a Likee page from the stand-in site and saves its video. */
@RunWith(RobolectricTestRunner.class)
public class DownloadByLinkTest {

    /**
     * Serves the pages and media files the links point to. A fresh one is made for each test and
     * stopped in stop().
     */
    private TestSite site;
    private MainActivity main;
    private EditText url;

    @Before
    public void start() throws Exception {
        site = new TestSite();
        // This static flag is shared by every MainActivity instance and survives between tests. A
        // true left behind would make the download button answer with the busy toast instead of
        // starting.
        MainActivity.isDownloading_Status = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        url = main.findViewById(R.id.ed_url);
    }

    @After
    public void stop() {
        site.stop();
    }

    /**
     * validationTask only exists once the empty-field and network checks pass, so the null check
     * lets a refused tap return at once. Otherwise the helper idles until the page has been read.
     */
    private void tapDownload(String link) throws Exception {
        url.setText(link);
        main.findViewById(R.id.imgDownload1).performClick();
        if (main.validationTask != null)
            TestSite.idleUntil(() -> main.validationTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * listFiles returns null when the folder does not exist, so an empty array is returned in that
     * case and tests can assert a count of zero.
     */
    private static File[] saved() {
        File[] files = new File(Utils.myDirPath).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void linkSavesTheServedVideoWithItsThumbnail() throws Exception {
        // A fixed seed gives the same 300,000 bytes on every run, and the byte-for-byte compare
        // below proves the file was saved whole and in order.
        byte[] video = new byte[300_000];
        new Random(7).nextBytes(video);
        site.put("7001.mp4", video);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A real 40x30 JPEG, so the thumbnail decodes and the preview ImageView ends up with a
        // drawable.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        site.put("7001.jpg", jpg.toByteArray());

        tapDownload(site.link("7001"));
        // Validation done: the preview shows the thumbnail while the video downloads.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layPreview).getVisibility());
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.postImage)).getDrawable());
        // The flag is already true while the video is still downloading, which is why the second
        // tap only gives the busy toast.
        assertTrue(MainActivity.isDownloading_Status);
        main.findViewById(R.id.imgDownload1).performClick();
        assertEquals("Currently Downloading !", ShadowToast.getTextOfLatestToast());

        TestSite.idleUntil(() -> MainActivity.download_task.getStatus() == AsyncTask.Status.FINISHED);
        File[] files = saved();
        assertEquals(1, files.length);
        // The expected name is Likee_, today's date as yyyy-MM-dd, three two-digit time fields and
        // .mp4. A run that crosses midnight between saving and this line would not match.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(files[0].getName(), files[0].getName().matches("Likee_" + today + "-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertArrayEquals(video, Files.readAllBytes(files[0].toPath()));
        // After a successful download the field is cleared, the preview hidden, the progress reads
        // 100% and the busy flag is reset.
        assertEquals("", url.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.layPreview).getVisibility());
        assertEquals("100%", ((android.widget.TextView) main.findViewById(R.id.tvProg)).getText().toString());
        assertFalse(MainActivity.isDownloading_Status);
    }

    @Test
    public void emptyFieldAndNoNetworkAreRefusedBeforeReading() throws Exception {
        tapDownload("");
        assertEquals("Enter URL Link First!", ShadowToast.getTextOfLatestToast());

        // Clearing the active network makes the connectivity check fail. The empty link above was
        // refused with its own message, so the field is checked before the network.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapDownload(site.link("7001"));
        assertEquals("No Internet Connection Found !", ShadowToast.getTextOfLatestToast());
        // When the network check fails no validation task is created, so no page is ever read.
        assertEquals(null, main.validationTask);
    }

    @Test
    public void pageWithoutVideoDataIsDamaged() throws Exception {
        // No page with video data exists for this link, so validation reports a damaged link and
        // no download starts.
        tapDownload(site.link("404"));
        assertEquals("Link is Damaged.", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isDownloading_Status);
    }

    @Test
    public void videoTheSiteDoesNotServeIsAnError() throws Exception {
        // Only a thumbnail exists for 7002, so the video request fails. The error toast shows,
        // nothing is saved and the busy flag is reset.
        site.put("7002.jpg", new byte[] {1, 2, 3});
        tapDownload(site.link("7002"));
        TestSite.idleUntil(() -> MainActivity.download_task.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals("Something WhenWrong,Please try Again Later", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
        assertFalse(MainActivity.isDownloading_Status);
    }

    @Test
    public void videoUrlWithoutQueryIsSavedAsAVideo() throws Exception {
        site.put("7003.mp4", new byte[] {4, 5, 6});
        // A hand-built page whose window.data holds a video_url with no query string. The saved
        // file must still get the .mp4 extension.
        String data = "{\"video_url\":\"" + site.file("7003.mp4") + "\"}";
        site.put("7003.html", ("<html><head><script>window.data = " + data + ";</script></head></html>")
                .getBytes(StandardCharsets.UTF_8));
        tapDownload(site.link("7003"));
        TestSite.idleUntil(() -> MainActivity.download_task.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName(), saved()[0].getName().endsWith(".mp4"));
    }

    @Test
    public void itemsSavedInTheSameSecondKeepTheirOwnFiles() throws Exception {
        // Three items saved within one second would share a timestamped name. The test checks that
        // each still gets its own file.
        ArrayList<LikeeModel> items = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            site.put(i + ".mp4", new byte[] {(byte) i});
            items.add(new LikeeModel(site.file(i + ".mp4"), "", i + ".mp4", 1));
        }
        // Starts the download of the given items directly, without reading a page first.
        main.onValidation_Finished(site.link("1"), null, items);
        TestSite.idleUntil(() -> MainActivity.download_task.getStatus() == AsyncTask.Status.FINISHED);

        File[] files = saved();
        assertEquals(3, files.length);
        byte[] bytes = new byte[3];
        for (File file : files)
            bytes[Files.readAllBytes(file.toPath())[0] - 1] = 1;
        assertArrayEquals(new byte[] {1, 1, 1}, bytes);
    }

    @Test
    public void stoppingAtBackCancelsTheDownloadAndReleasesTheWakeLock() throws Exception {
        // A server that takes the connection and never answers keeps the download running.
        try (ServerSocket silent = new ServerSocket(0)) {
            ArrayList<LikeeModel> items = new ArrayList<>();
            // Port 0 made the OS pick a free port, which is read back into the video URL so the
            // request reaches the silent socket.
            items.add(new LikeeModel("http://likee.video:" + silent.getLocalPort() + "/7004.mp4", "", "7004.mp4", 1));
            main.onValidation_Finished(site.link("7004"), null, items);
            // A wake lock is held for as long as the download runs.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

            // Back while downloading opens a dialog. The positive button confirms stopping, and
            // idling the main looper runs the work that the click posts.
            main.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestSite.idleUntil(() -> MainActivity.download_task.getStatus() == AsyncTask.Status.FINISHED);

        // Confirming finishes the activity, cancels the download task and releases the wake lock.
        assertTrue(main.isFinishing());
        assertTrue(MainActivity.download_task.isCancelled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
