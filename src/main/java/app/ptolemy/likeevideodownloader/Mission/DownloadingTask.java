/*
 * Downloads every item of a list of media models into Utils.myDirPath in the background, with a
 * blocking dialog that shows one percentage for the whole list. onPreExecute takes a partial wake
 * lock and builds the dialog. That dialog also supplies the progress views onProgressUpdate writes
 * to, so onPreExecute must run first. doInBackground first asks each URL for its length to get a
 * total, then saves the items one after another through singleItemDownloader, counting bytes in
 * one running total. The listener hears "Done" only when every item ended as a saved file;
 * otherwise it gets an error text.
 */
package app.ptolemy.likeevideodownloader.Mission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ptolemy.likeevideodownloader.Intermediate.DownloadListener;
import app.ptolemy.likeevideodownloader.R;
import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.Utility.WidgetResizer;
import app.ptolemy.likeevideodownloader.ViewModel.LikeeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadingTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Held from onPreExecute until onPostExecute or onCancelled, so the CPU keeps running while
     * files download.
     */
    private PowerManager.WakeLock mWakeLock;
    private Context context;
    private Dialog dailog;
    private ProgressBar progressSeekbar;
    /**
     * The caller's own progress bar, updated alongside the dialog's bar.
     */
    private ProgressBar downlaodingProgress;

    private TextView tvProg, pd_tv1;
    private ArrayList<LikeeModel> list;
    DownloadListener onDownloadListener;

    public DownloadingTask(Context context, ArrayList<LikeeModel> list, ProgressBar downlaodingProgress, TextView tvProg, DownloadListener onDownloadListener) {
        this.context = context;
        this.onDownloadListener = onDownloadListener;
        this.downlaodingProgress = downlaodingProgress;
        this.list = list;
        this.tvProg = tvProg;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if (!new File(Utils.myDirPath).exists())
            new File(Utils.myDirPath).mkdir();

        // This pass only opens a connection to read each content length; nothing is read from the
        // body. A URL that fails adds nothing. A length the server doesn't report comes back as -1
        // and is added as it is.
        for (LikeeModel details : list) {
            try {
                URL url = new URL(details.filePath);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                file_size += conexion.getContentLength();
            } catch (MalformedURLException error) {
                error.printStackTrace();
            } catch (IOException error) {
                error.printStackTrace();
            }
        }

        // Each item's result is a saved path, or error text or null; any item not saved makes the
        // run an error.
        boolean saved = true;
        // Items are saved in list order, one at a time, and a failed item does not stop the ones
        // after it.
        for (LikeeModel details : list) {
            String result = singleItemDownloader(details.filePath, details.type);
            if (result == null || !new File(result).isFile())
                saved = false;
        }

        return saved;
    }

    /**
     * Bytes read over all items so far. Because it is a field, the percentage keeps rising across
     * items instead of restarting at each one.
     */
    long total = 0;
    /**
     * Sum of the lengths from the first pass; the percentage is total*100/file_size. With items of
     * 300 and 700 bytes, the bar reads 30 once the first is done and 100 at the end.
     */
    private int file_size = 0;

    /**
     * Returns the saved file's absolute path on success, the server's status line for a non-200
     * reply, the exception text on failure, or null when cancelled. doInBackground treats only a
     * path to an existing file as success.
     */
    private String singleItemDownloader(String sUrl, int type) {
        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        File fileInfo = null;

        try {
            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            File dirPath = new File(Utils.myDirPath);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            String fileName;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            if (type == 0)
                fileName = "Likee_" + sdf.format(new Date()) + ".jpg";
            else
                fileName = "Likee_" + sdf.format(new Date()) + ".mp4";


            // Names have one-second resolution, so two items saved in the same second would share
            // a name. The time pattern uses only hyphens, so the extension's dot is the only "."
            // and the replace turns "Likee_<time>.mp4" into "Likee_<time>-2.mp4". It then tries -3
            // and upward until a name is free.
            File newFile = new File(dirPath, fileName);
            File[] files = dirPath.listFiles();

            if (dirPath.length() != 0)
                for (int i = 0; i < files.length; i++) {
                    if (newFile.getName().equals(files[i].getName())) {
                        // An earlier item took the name in the same second; number this one so
                        // that file stays.
                        for (int copy = 2; newFile.exists(); copy++)
                            newFile = new File(dirPath, fileName.replace(".", "-" + copy + "."));
                        break;
                    }
                }

            fileInfo = newFile;

            // FileOutputStream creates the file, or empties it if it already exists.
            output = new FileOutputStream(fileInfo);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                // stop and remove the partial file if the task was cancelled
                if (isCancelled()) {
                    deleteCurrentFile(fileInfo);
                    input.close();
                    return null;
                }

                total += count;
                // Both checks guard the percentage: file_size must be positive to divide by, and a
                // percentage is sent only while this item's own length is known.
                if (fileLength > 0 && file_size > 0) // only if total length is known
                    publishProgress((int) (total * 100 / file_size));

                output.write(data, 0, count);
            }
            return fileInfo.getAbsolutePath();
        } catch (Exception e) {
            // The partly written file is removed, so no truncated file is left in the folder.
            deleteCurrentFile(fileInfo);
            return e.toString();
        } finally {
            // Runs on every path, including the early returns above, so the streams and the
            // connection are always closed.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    private void deleteCurrentFile(File fileInfo) {
        if (fileInfo != null && fileInfo.exists()) {
            fileInfo.delete();
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // progressSeekbar and pd_tv1 exist only after setDailog has run in onPreExecute.
        downlaodingProgress.setProgress(progress[0]);
        progressSeekbar.setProgress(progress[0]);
        tvProg.setText(progress[0] + "%");
        pd_tv1.setText(progress[0] + "%");
        super.onProgressUpdate(progress);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Acquired without a timeout; it is released in onPostExecute or onCancelled.
        mWakeLock.acquire();

        tvProg.setText("0%");
        downlaodingProgress.setProgress(0);

        setDailog();
    }

    private void setDailog() {
        dailog = new Dialog(context);
        // requestFeature must come before setContentView, or the window rejects it.
        dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dailog.setContentView(R.layout.lay_dailog_download);
        dailog.setCancelable(false);
        LinearLayout lay_pop = dailog.findViewById(R.id.lay_pop);
        LinearLayout lay1 = dailog.findViewById(R.id.lay1);
        RelativeLayout layPB = dailog.findViewById(R.id.layPB);
        pd_tv1 = dailog.findViewById(R.id.tv1);
        progressSeekbar = dailog.findViewById(R.id.progressBar);
        WidgetResizer.getheightandwidth(context);
        WidgetResizer.setSize(lay_pop, 400, 250, true);
        WidgetResizer.setSize(lay1, 884, 110, true);
        WidgetResizer.setSize(layPB, 100, 100, true);
        WidgetResizer.setSize(progressSeekbar, 100, 100, true);
        dailog.setCancelable(false);
        // Because the dialog is not cancelable, the back key never reaches this listener. It runs
        // only if the dialog is cancelled directly, and it then cancels the task.
        dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        dailog.show();
    }

    /**
     * Runs instead of onPostExecute after cancel, so the wake lock and the dialog go here too.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        mWakeLock.release();
        if (dailog != null && dailog.isShowing())
            dailog.dismiss();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Released here on normal completion; onCancelled releases it on the other path.
        mWakeLock.release();
        // Any exception from dismissing or from the listener is caught and dropped here.
        try {
            if (dailog != null && dailog.isShowing()) {
                dailog.dismiss();
                dailog = null;
            }
            if (result)
                onDownloadListener.onDownloadComplete("Done");
            else
                onDownloadListener.onDownloadError("Something When Wrong, Please Retry Again ");
        } catch (Exception error) {
        }
    }
}
