/*
 * Fetches the page for a link in the background, pulls out the media data the page embeds as JSON
 * in a script tag, and reports back through ValidationListener on the main thread. doInBackground
 * stores the video URL and a thumbnail in fields. It returns "success", "login" when no such
 * script is found, or null on any failure. onPostExecute maps those results to
 * onValidation_Finished, onValidation_Login and onValidation_Error, turning each URL into a
 * LikeeModel typed by the extension in the URL. A partial wake lock is held throughout, and type 1
 * also shows a blocking progress dialog.
 */
package app.ptolemy.likeevideodownloader.Mission;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.ptolemy.likeevideodownloader.Intermediate.ValidationListener;
import app.ptolemy.likeevideodownloader.R;
import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.Utility.WidgetResizer;
import app.ptolemy.likeevideodownloader.ViewModel.LikeeModel;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LinkValidationTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set for each URL in onPostExecute. When parsing throws, fileName keeps the previous item's
     * value, or null for the first.
     */
    String fileName;
    String extension;
    /**
     * 1 shows the progress dialog; other values, such as the 2 the clipboard service passes, run
     * without it.
     */
    private int type;
    /**
     * The fetched address exactly as passed in, handed back to the listener as query.
     */
    private String link = null;
    ValidationListener validationListener;
    private Dialog dailog;
    private int fileType;
    /**
     * Loaded from the first non-empty image key; stays null if loading fails.
     */
    private Bitmap thumb;

    public LinkValidationTask(Context context, ValidationListener validationListener, int type) {
        this.context = context;
        this.validationListener = validationListener;
        this.type = type;
        list = new ArrayList<>();
    }

    ProgressDialog progressDialog;

    @Override
    protected String doInBackground(String... params) {
        link = params[0];

        list = new ArrayList<>();

        String message;
        try {
            // Jsoup downloads and parses the page; a network or HTTP error throws, and the task
            // returns null.
            Document doc = Jsoup.connect(link).get();
            Elements elements = doc.select("script");

            if (elements != null) {
                for (Element element : elements) {
                    // Only the first script starting with this text is used; the method returns
                    // right after handling it.
                    if (element.toString().contains("<script>window.data = ")) {
                        // Stripping the prefix and the closing ";</script>" leaves the JSON object
                        // text. If the script holds anything more, JSONObject throws and the whole
                        // task returns null.
                        message = element.toString().replace("<script>window.data = ", "");
                        message = message.replace(";</script>", "");
                        Log.d("sms", message);
                        JSONObject js = new JSONObject(message);
                        // optString gives an empty string when the key is missing, so the list
                        // gains an entry either way.
                        list.add(js.optString("video_url"));

                        if (thumb == null) {
                            try {
                                // image1 is tried first, then image2, then image3. With all three
                                // empty, new URL throws and the catch logs it, leaving thumb null.
                                String link = js.optString("image1");
                                if (TextUtils.isEmpty(link))
                                    link = js.optString("image2");

                                if (TextUtils.isEmpty(link))
                                    link = js.optString("image3");

                                URL url = new URL(link);
                                java.io.InputStream in = url.openStream();
                                thumb = BitmapFactory.decodeStream(in);
                                in.close();
                            } catch (Exception e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        return "success";
                    }
                }
            }
            // Reached when the page has no script of that form.
            return "login";
        } catch (Exception error) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Released in onPostExecute.
        mWakeLock.acquire();
        if (type == 1)
            setDailog();
    }

    private void setDailog() {
        dailog = new Dialog(context);
        dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dailog.setContentView(R.layout.lay_progress);
        dailog.setCancelable(false);
        LinearLayout lay_pop = dailog.findViewById(R.id.lay_pop);
        LinearLayout lay1 = dailog.findViewById(R.id.lay1);
        RelativeLayout layPB = dailog.findViewById(R.id.layPB);
        ProgressBar progressSeekbar = dailog.findViewById(R.id.progressBar);
        WidgetResizer.getheightandwidth(context);
        WidgetResizer.setSize(lay_pop, 450, 270, true);
        WidgetResizer.setSize(layPB, 120, 120, true);
        WidgetResizer.setSize(progressSeekbar, 120, 120, true);
        dailog.setCancelable(false);
        dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The dialog is not cancelable, so this runs only when the dialog is cancelled
                // directly.
                cancel(true);
            }
        });
        dailog.show();
    }

    private ArrayList<String> list;

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        if (type == 1)
            if (dailog != null && dailog.isShowing()) {
                dailog.dismiss();
                dailog = null;
            }

        // A null result (from an exception) or an empty one goes to onValidation_Error, "login"
        // goes to onValidation_Login, and anything else means the page was parsed.
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("login")) {
                validationListener.onValidation_Login();
                return;
            }

            if (list != null) {
                ArrayList<LikeeModel> downloadingListModel = new ArrayList<>();
                for (String temp : list) {
                    try {
                        // getName keeps the text after the last "/". For example,
                        // ".../abc.mp4?x=1" gives "abc.mp4?x=1", getFileName cuts it to "abc.mp4",
                        // and getFileExt gives ".mp4". A name with no "." throws, so the extension
                        // falls back to "jpg".
                        File file = new File(temp);
                        fileName = getFileName(file.getName());
                        extension = getFileExt(fileName); //<-- gets file extension
                    } catch (Exception e) {
                        extension = "jpg";
                    }

                    try {
                        // jpg, png and gif give type 0; an extension containing "jpeg" is skipped
                        // entirely; anything else, such as ".mp4", gives type 1. ".jpeg" contains
                        // none of the first three strings, so it falls through to the jpeg test
                        // and reaches continue.
                        if (extension.contains("jpg") || extension.contains("png") || extension.contains("gif"))
                            fileType = 0;
                        else if (!extension.contains("jpeg"))
                            fileType = 1;
                        else
                            continue;

                        downloadingListModel.add(new LikeeModel(temp, "", fileName, fileType));

                    } catch (Exception error) {
                        Utils.displayToast(context, "invalid url");
                    }
                }

                // Called even when every URL was skipped, so the list handed over can be empty.
                validationListener.onValidation_Finished(link, thumb, downloadingListModel);
            }
        } else {
            validationListener.onValidation_Error("error");
        }
    }

    public String getFileName(final String filePath) throws Exception {
        // Returns the text between the last "/" and the first "?", or the end when there is no "?".
        // It throws when the "?" comes before that "/".
        int query = filePath.indexOf("?");
        return filePath.substring(filePath.lastIndexOf("/") + 1, query < 0 ? filePath.length() : query);
    }

    public String getFileExt(final String fileUrl) throws Exception {
        return fileUrl.substring(fileUrl.lastIndexOf("."));
    }

}
