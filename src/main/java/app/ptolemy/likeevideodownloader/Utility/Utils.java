package app.ptolemy.likeevideodownloader.Utility;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import java.io.File;

/**
 * Helpers shared by the screens and the clipboard service: the download folder, toasts, the
 * network check, the stored auto setting and the DownloadManager request.
 */
public class Utils {

    /**
     * The one download folder, under the device's public Downloads folder.
     */
    public static String myDirPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/LikeeVideos";

    private static final String PREFS = "settings";
    private static final String KEY_AUTO = "auto";

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Dims the tapped view for a moment and brings it back.
     */
    public static void onTrigger_Event(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.4f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        view.startAnimation(animation);
    }

    public static boolean getAuto(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO, false);
    }

    public static void setAuto(Context context, boolean auto) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO, auto).apply();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * True for a link to likee.video or one of its subdomains, such as l.likee.video.
     */
    public static boolean LinkValidation(String text) {
        String host = Uri.parse(text.trim()).getHost();
        return host != null && (host.equals("likee.video") || host.endsWith(".likee.video"));
    }

    /**
     * Hands url to Android's DownloadManager, to be saved as fileName in myDirPath.
     */
    public static void startDownload(Context context, String url, String fileName) {
        new File(myDirPath).mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(myDirPath, fileName)));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
