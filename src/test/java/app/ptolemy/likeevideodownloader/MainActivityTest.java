/*
 * Exercises MainActivity's controls one at a time. These are layout sizing, paste, the auto toggle
 * that starts and stops the Clipboard service, and the home button and resume keeping that toggle
 * in line with running services. The Likee-app button, the More screen, the back-press dialog and
 * the copied-link hint on resume are covered too. Each test builds a fresh activity, and tap()
 * clicks a view and idles the main looper so posted work finishes before asserting. setUp resets
 * the static download flag because it is shared across activity instances.
 */
package app.ptolemy.likeevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ptolemy.likeevideodownloader.Mission.Clipboard;
import app.ptolemy.likeevideodownloader.Utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** MainActivity's buttons, back press and resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        MainActivity.isDownloading_Status = false;
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the resource id the auto icon's drawable was created from, so tests can tell the on
     * icon from the off one.
     */
    private static int icon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.imgAuto)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resizeScalesTheDesignSizesToTheScreen() {
        MainActivity main = open();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // Sizes scale from a 1080x1920 design. Widths use widthPixels/1080 and the action bar
        // height uses heightPixels/1920, multiplying before the integer divide. On a 720-wide
        // screen, 358*720/1080 = 238.67, so the expected width is 238.
        assertEquals(358 * width / 1080, main.findViewById(R.id.imgDownload1).getLayoutParams().width);
        assertEquals(128 * width / 1080, main.findViewById(R.id.imgDownload1).getLayoutParams().height);
        assertEquals(328 * width / 1080, main.findViewById(R.id.imgDownload).getLayoutParams().width);
        assertEquals(150 * height / 1920, main.findViewById(R.id.actionBar).getLayoutParams().height);
    }

    @Test
    public void pastePutsTheCopiedTextInTheField() {
        MainActivity main = open();
        // With nothing copied, paste only toasts. Once a clip is set, its text lands in the URL
        // field.
        tap(main, R.id.imgPaste);
        assertEquals("No Any Text Copied", ShadowToast.getTextOfLatestToast());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://l.likee.video/v/abc"));
        tap(main, R.id.imgPaste);
        assertEquals("https://l.likee.video/v/abc", ((EditText) main.findViewById(R.id.ed_url)).getText().toString());
    }

    @Test
    public void autoToggleStartsAndStopsTheClipboardService() {
        MainActivity main = open();
        // Turning auto on starts the Clipboard service, saves the preference, shows the on icon
        // and toasts. The second tap stops the service, clears the preference and shows the off
        // icon.
        tap(main, R.id.imgAuto);
        assertEquals(Clipboard.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(Utils.getAuto(app));
        assertEquals(R.drawable.on, icon(main));
        assertEquals("Download Likee video Automatically!", ShadowToast.getTextOfLatestToast());

        tap(main, R.id.imgAuto);
        assertEquals(Clipboard.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertFalse(Utils.getAuto(app));
        assertEquals(R.drawable.off, icon(main));
    }

    @Test
    public void homeAndResumeFollowWhetherTheServiceRuns() {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Clipboard.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The faked running-service list contains the Clipboard service.
        shadowOf(am).setServices(Collections.singletonList(running));

        // Home sets auto and the icon to on because the service is listed as running.
        tap(main, R.id.imgHome);
        assertEquals(R.drawable.on, icon(main));
        assertTrue(Utils.getAuto(app));

        shadowOf(am).setServices(Collections.emptyList());
        // With the list emptied, resume finds the service gone and turns auto and the icon off.
        controller.pause().resume();
        assertEquals(R.drawable.off, icon(main));
        assertFalse(Utils.getAuto(app));
    }

    @Test
    public void openLikeeFallsBackToLiteThenToAToast() {
        MainActivity main = open();
        // With no Likee app resolvable the tap only toasts. Registering a launcher activity for
        // the lite package makes the next tap start it.
        tap(main, R.id.btnDone);
        assertEquals("Likee App Not Installed In Your Device", ShadowToast.getTextOfLatestToast());

        ComponentName lite = new ComponentName("video.like.lite", "video.like.lite.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lite);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lite, launcher);
        tap(main, R.id.btnDone);
        assertEquals(lite, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void moreOpensItsScreenAndBackClosesIt() {
        MainActivity main = open();
        tap(main, R.id.imgSettings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());

        // Builds MoreActivity from the intent MainActivity actually sent.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started).setup().get();
        assertEquals("More", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        more.findViewById(R.id.layBack).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void backWhileDownloadingAsksBeforeClosing() {
        MainActivity main = open();
        // Setting the flag makes back ask before closing.
        MainActivity.isDownloading_Status = true;

        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to stop Current download", shadowOf(ask).getMessage().toString());
        // The negative button keeps the activity open and leaves the flag set. The positive button
        // below finishes the activity and clears the flag.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(MainActivity.isDownloading_Status);

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.isDownloading_Status);
    }

    @Test
    public void resumeHintsAtACopiedLikeeLinkOnly() {
        // Only a plain-text clip holding a likee.video link brings up the hint on resume. Another
        // host or an intent clip shows no toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://l.likee.video/v/abc"));
        open();
        assertEquals("Paste Link To Download Video", ShadowToast.getTextOfLatestToast());
        // Clears recorded toasts so the final null check sees only what the next two opens
        // produce.
        ShadowToast.reset();

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/v/abc"));
        open();
        clipboard.setPrimaryClip(ClipData.newIntent("", new Intent(Intent.ACTION_VIEW)));
        open();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
