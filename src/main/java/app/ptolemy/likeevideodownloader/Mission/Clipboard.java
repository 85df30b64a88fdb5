/*
 * Watches the clipboard while the service runs. When a newly copied text is a link the app
 * accepts, it checks the link with LinkValidationTask and queues a download of the first result.
 * Changes arrive two ways: the system listener registered in onCreate, and a background thread
 * that polls once a second. Both end in onPrimaryClipChanged on the main thread, which drops a
 * text equal to the last one it saw. The isScanning flag allows one check at a time; it is set
 * before the task starts and cleared by each of the three validation callbacks.
 */
package app.ptolemy.likeevideodownloader.Mission;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.ptolemy.likeevideodownloader.Intermediate.ValidationListener;
import app.ptolemy.likeevideodownloader.MainActivity;
import app.ptolemy.likeevideodownloader.R;
import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.ViewModel.LikeeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Clipboard extends Service implements ValidationListener, ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * Set in onCreate and read both by the polling thread and by onPrimaryClipChanged on the main
     * thread.
     */
    private ClipboardManager mCM;
    private MonitorTask mTask = new MonitorTask();
    private Context context;
    /**
     * True from the start of a link check until a validation callback runs; while it is true, new
     * links are turned away with a toast.
     */
    boolean isScanning = false;

    public void onCreate() {
        context = this;
        mCM = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener reports changes as they happen, and the polling thread started next covers
        // the same ground once a second. The shared check in onPrimaryClipChanged keeps one change
        // from being acted on twice.
        mCM.addPrimaryClipChangedListener(this);
        mTask.start();
    }

    @Override
    public void onStart(Intent intent, int id) {
    }

    public void onDestroy() {
        // The interrupt wakes the thread from its one-second sleep, so the loop sees mKeepRunning
        // false and ends without waiting out the sleep.
        mTask.cancel();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(1);

        if (mCM != null)
            mCM.removePrimaryClipChangedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(true);
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then runs again and shows the notification again.
        return START_STICKY;
    }

    public void showNotification(boolean show) {
        String text = "";
        if (show)
            text = "Auto Downloader Of Likee Video Is On";
        else
            text = "Auto Downloader Of Likee Video Is Off";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity; FLAG_ACTIVITY_CLEAR_TOP drops any
        // activities stacked above an existing instance of it.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The builder below posts to this same id, so the two "mychannel" strings must stay
            // equal.
            NotificationChannel notificationChannel = new NotificationChannel("mychannel", "Channel Name", importance);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "mychannel")
                    .setContentText(text)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(intent);
        } else {
            builder = new Notification.Builder(context)
                    .setContentText(text)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(intent);
        }

        // From Android O on, the service runs in the foreground under this notification; before
        // that, the notification is only posted. Either way the id is 1, which onDestroy cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, builder.build());
        } else {
            notificationManager.notify(1, builder.build());
        }
        if (!show)
            super.onDestroy();
    }

    /**
     * Polling thread that reads the clip once a second and posts each new text to the main thread.
     */
    private class MonitorTask extends Thread {
        private volatile boolean mKeepRunning = false;
        /**
         * Separate from the outer mOldClip: this one decides whether to post, and the outer one
         * decides whether to act. A text already handled through the listener is therefore posted
         * again but then dropped.
         */
        private String mOldClip = null;

        public MonitorTask() {
            super("ClipboardMonitor");
        }

        public void cancel() {
            mKeepRunning = false;
            this.interrupt();
        }

        @Override
        public void run() {
            // The loop calls doTask back to back; the sleep inside doTask sets the pace.
            mKeepRunning = true;
            do {
                doTask();
            } while (mKeepRunning);
        }

        /**
         * Looks at the clip once a second and hands a new text to onPrimaryClipChanged on the main
         * thread, which ignores a text it has seen already.
         */
        private void doTask() {
            ClipData clip = mCM.getPrimaryClip();
            // Only the first item's text is read; a clip with no items or no text gives null, and
            // nothing is posted.
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            if (text != null && !text.toString().equals(mOldClip)) {
                mOldClip = text.toString();
                // The post moves the check to the main thread, where the AsyncTask callbacks that
                // clear isScanning also run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPrimaryClipChanged();
                    }
                });
            }
            try {
                // An interrupt from cancel ends the sleep early; the exception is dropped because
                // the loop condition already stops the thread.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void onValidation_Error(String error) {
        // Clearing the flag lets the next copied link be checked.
        isScanning = false;
    }

    @Override
    public void onValidation_Finished(String query, Bitmap thumb, ArrayList<LikeeModel> detailsModels) {
        // Only the first model is used, so the list must hold at least one; any further entries
        // are ignored.
        LikeeModel model = detailsModels.get(0);

        String fileName, fileExtension;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // Type 0 is saved as .jpg and any other type as .mp4. For example, a type 1 model gives
        // "Likee_" plus the current time as year-month-day-hour-minute-second, then ".mp4".
        fileExtension = model.type == 0 ? ".jpg" : ".mp4";
        fileName = "Likee_" + sdf.format(new Date()) + fileExtension;

        Utils.startDownload(this, model.filePath, fileName);
        isScanning = false;
    }

    @Override
    public void onValidation_Login() {
        isScanning = false;
    }

    /**
     * The last clipboard text this method acted on. Because it starts as an empty string, the
     * first non-empty text always counts as new.
     */
    private String mOldClip = "";

    public void onPrimaryClipChanged() {
        try {
            ClipData clipData = mCM.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // getText returns null for a non-text item; the exception that follows is caught
                // and logged at the bottom.
                String temp = clipData.getItemAt(0).getText().toString();
                if (!temp.equals(mOldClip)) {
                    // The text is recorded before the checks below. So a link turned away because
                    // auto mode is off, a check is running or there is no connection is not
                    // retried until the clipboard holds another text.
                    mOldClip = temp;
                    Log.i("TAG", "new text clip inserted");

                    if (!Utils.getAuto(this))
                        return;

                    if (isScanning) {
                        Utils.displayToast(this, "Please Wait, Preparing Last Copied Link To Downloading !");
                        return;
                    }

                    if (!Utils.checkConnection(this)) {
                        Utils.displayToast(this, "No Internet Connection Found !");
                        return;
                    }

                    String query = mOldClip;
                    if (TextUtils.isEmpty(query))
                        return;

                    if (!Utils.LinkValidation(query))
                        return;

                    // Set before execute, so a second link copied while this one is checked gets
                    // the wait toast above.
                    isScanning = true;
                    // Type 2 runs the check without a progress dialog. The link with "?__a=1"
                    // appended is what LinkValidationTask fetches and later hands back as query.
                    new LinkValidationTask(this, this, 2).execute(query + "?__a=1");
                }
            }
        } catch (Exception error) {
            Log.i("TAG", " " + error.toString());
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
