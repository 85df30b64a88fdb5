/*
 * Launches the splash through the app's launcher intent, answers its permission request with one
 * result for every permission asked, then advances the main looper's clock. A grant must open
 * MainActivity at the three-second mark and finish the splash. A denial must show the "Permission
 * Required" toast and finish without starting anything.
 */
package app.ptolemy.likeevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.ptolemy.likeevideodownloader");
        // Checking the launcher component means the test also fails if the manifest's launcher
        // entry stops pointing at the splash.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static void answer(SplashActivity splash, int result) {
        // The system's permission screen is what the splash starts first.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Every permission the splash asked for gets the same result, so the test works whatever
        // the permission list holds.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        splash.onRequestPermissionsResult(123, asked, results);
    }

    @Test
    public void grantedOpensMainActivityAfterThreeSeconds() {
        SplashActivity splash = launch();
        answer(splash, PackageManager.PERMISSION_GRANTED);

        // Idling 2900 ms, then 100 more, checks that nothing starts before 3000 ms and that
        // MainActivity has started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedClosesTheAppWithoutMainActivity() {
        SplashActivity splash = launch();
        answer(splash, PackageManager.PERMISSION_DENIED);

        // Five seconds runs past the three-second delay, so a MainActivity start scheduled despite
        // the denial would still be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Permission Required", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
