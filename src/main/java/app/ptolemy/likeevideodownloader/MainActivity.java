/*
 * Main screen where a pasted link is validated and then downloaded, with a preview and a progress
 * display. A download click passes the URL to a LinkValidationTask with this activity as its
 * ValidationListener. onValidation_Finished then shows the thumbnail and starts a DownloadingTask
 * that gets this activity as its DownloadListener. The static isDownloading_Status flag becomes
 * true when a download starts and blocks new downloads until a validation error, download
 * completion, download error or back exit clears it. The auto toggle starts or stops the Clipboard
 * service, and syncHomeAndAuto keeps the stored auto setting in line with whether that service is
 * running.
 */
package app.ptolemy.likeevideodownloader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.ptolemy.likeevideodownloader.Intermediate.DownloadListener;
import app.ptolemy.likeevideodownloader.Intermediate.ValidationListener;
import app.ptolemy.likeevideodownloader.Mission.Clipboard;
import app.ptolemy.likeevideodownloader.Mission.DownloadingTask;
import app.ptolemy.likeevideodownloader.Mission.LinkValidationTask;
import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.Utility.WidgetResizer;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements ValidationListener, DownloadListener {

    Context context;
    LinearLayout layBack,layDone,actionBar;
    private LinearLayout searchLay;
    FrameLayout frameLayout;
    RoundedImageView postImg;
    ImageView imgDone, imgHome, imgDownload, imgSettings;
    /**
     * Static, so the running task and the busy flag are shared across MainActivity instances.
     * onBackPressed cancels the task and clears the flag.
     */
    public static DownloadingTask download_task;
    public static boolean isDownloading_Status;
    private boolean isBack = false;
    private ClipboardManager clipboard;
    private EditText search_ed;
    ImageView imgPaste,imgDownload1,imgAuto;
    LinkValidationTask validationTask;
    private LinearLayout previewLay,topLay,layAuto;
    ProgressBar  downloadProgress;
    TextView tvProg,tv_caption;
    CardView progCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        ui();
        resize();
        click();

    }


    /**
     * Copies the text of the first clipboard item into the URL field. A missing clip or an item
     * without text only shows a toast. Nothing is validated until the download button is pressed.
     */
    private void triggerPasteClick(View view) {

        if (clipboard == null) {
            return;
        }

        ClipData primaryClip = clipboard.getPrimaryClip();
        if (primaryClip == null) {
            Utils.displayToast(context, "No Any Text Copied");
            return;
        }
        CharSequence text = primaryClip.getItemAt(0).getText();
        if (text == null) {
            Utils.displayToast(context, "No Any Text Copied");
            return;
        }
        String data = text.toString();
        search_ed.setText(data);
        hideKeyboard(view);

    }



    private void triggerDownloadClick(View view) {
        hideKeyboard(view);
        // Checks run in order: busy flag, connectivity, then an empty field. Each failure shows a
        // toast and returns before any task is created.
        if( isDownloading_Status){
            Utils.displayToast(context,"Currently Downloading !");
            return;
        }

        if (!Utils.checkConnection(context)) {
            Utils.displayToast(context, "No Internet Connection Found !");
            return;
        }

         String url = search_ed.getText().toString();

        if (TextUtils.isEmpty(url)) {
            Utils.displayToast(context, "Enter URL Link First!");
            return;
        }

        // The busy flag is not set here. It becomes true only in performDownloadMission after
        // validation succeeds, and onValidation_Error or onValidation_Login set it back to false
        // when validation fails.
        validationTask = new LinkValidationTask(context, this, 1);
        validationTask.execute(url + "?__a=1");

    }


    private void performDownloadMission(ArrayList list,String imgUrl) {
        // Set before execute so that a download click during the transfer is refused by
        // triggerDownloadClick.
        isDownloading_Status = true;
        download_task = new DownloadingTask(context,list,downloadProgress,tvProg,this);
        download_task.execute(imgUrl);
    }


    private void click(){

        // Each handler runs its action first and then calls Utils.onTrigger_Event with the clicked
        // view.
        imgAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoPerform();
                Utils.onTrigger_Event(view);
            }
        });


        imgDownload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerDownloadClick(view);
                Utils.onTrigger_Event(view);
            }
        });

        imgPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerPasteClick(view);
                Utils.onTrigger_Event(view);
            }
        });

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncHomeAndAuto();

                Utils.onTrigger_Event(view);
            }
        });

        // Downloads and settings open separate activities, and this one stays on the back stack
        // beneath them.
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(context, DownloadedActivity.class));
                Utils.onTrigger_Event(view);
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(context, MoreActivity.class));
                Utils.onTrigger_Event(view);
            }
        });


        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikee();


                Utils.onTrigger_Event(view);
            }
        });

    }

    private void autoPerform() {
        String toast;

        // The stored auto setting decides the direction. When it is off, the Clipboard service is
        // started; when it is on, the service is stopped. The icon, setting and toast are updated
        // to match, and from Android O the service is started with startForegroundService.
        if (!Utils.getAuto(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                context.startForegroundService(new Intent(context, Clipboard.class));
            } else {
                context.startService(new Intent(context, Clipboard.class));
            }
            imgAuto.setImageResource(R.drawable.on);
            Utils.setAuto(context, true);
            toast = "Download Likee video Automatically!";

        } else {
            context.stopService(new Intent(context, Clipboard.class));
            System.out.println("Service is stopped in togglr button");
            toast = "Automatically video downloading stoped!";
            Utils.setAuto(context, false);
            imgAuto.setImageResource(R.drawable.off);
        }


        Utils.displayToast(context, toast);

    }



    private void syncHomeAndAuto() {

        // Marks the home tab as selected. The stored auto flag is then overwritten with whether
        // the Clipboard service is actually running, so a service stopped elsewhere turns the
        // toggle off on the next onResume.
        imgHome.setImageResource(R.drawable.videos_press);
        imgDownload.setImageResource(R.drawable.effect_download2);

        if(Utils.isMyServiceRunning(context, Clipboard.class)){
            imgAuto.setImageResource(R.drawable.on);
            Utils.setAuto(context,true );

        }else {
            imgAuto.setImageResource(R.drawable.off);
            Utils.setAuto(context,false );

        }


    }



    private void resize() {
        // Sizes are passed to WidgetResizer as fixed width and height pairs. The context field
        // must already be set by ui(), which onCreate runs first.
        WidgetResizer.getheightandwidth(context);

        WidgetResizer.setHeight(context,actionBar,150);
        WidgetResizer.setSize(imgDone,50,46,true);
        WidgetResizer.setSize(imgHome,153,111,true);
        WidgetResizer.setSize(imgDownload,328,121,true);
        WidgetResizer.setSize(imgSettings,112,111,true);



        WidgetResizer.getheightandwidth(context);

        WidgetResizer.setSize(searchLay,980,100,true);
        WidgetResizer.setSize(layAuto,994,134,true);
        WidgetResizer.setSize(imgPaste,358,128,true);
        WidgetResizer.setSize(imgDownload1,358,128,true);

        WidgetResizer.setSize(previewLay,980,280,true);
        WidgetResizer.setSize(progCard,90,90,true);
        WidgetResizer.setSize(downloadProgress,90,90,true);
        WidgetResizer.setSize(postImg,218,218,true);
        WidgetResizer.setSize(imgAuto,102,60,true);
        WidgetResizer.setWidth(context,topLay,980);
        postImg.setCornerRadius(20f);

    }



    private void ui() {
        context = this;

        actionBar = (LinearLayout) findViewById(R.id.actionBar);
        layDone = (LinearLayout) findViewById(R.id.layDone);
        imgDone = (ImageView) findViewById(R.id.btnDone);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgSettings = (ImageView) findViewById(R.id.imgSettings);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        searchLay = (LinearLayout) findViewById(R.id.laySearch);
        search_ed = (EditText) findViewById(R.id.ed_url);
        imgPaste = (ImageView) findViewById(R.id.imgPaste);
        imgDownload1 = (ImageView) findViewById(R.id.imgDownload1);
        previewLay = (LinearLayout) findViewById(R.id.layPreview);
        postImg = (RoundedImageView) findViewById(R.id.postImage);
        progCard = (CardView) findViewById(R.id.cardProg);
        downloadProgress = (ProgressBar) findViewById(R.id.progressBar);
        tvProg = (TextView) findViewById(R.id.tvProg);
        tv_caption = (TextView) findViewById(R.id.tv_caption);

        topLay = (LinearLayout) findViewById(R.id.layTop);
        layAuto = (LinearLayout) findViewById(R.id.layAuto);
        imgAuto = (ImageView) findViewById(R.id.imgAuto);

        // Kept for the paste button; copyChecker fetches its own ClipboardManager instead.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Runs at the end of ui so that the toggle icon matches the service state before the first
        // click.
        syncHomeAndAuto();

    }



    private void openLikee() {
        // Tries the launch intent of the first package, and any exception falls back to the lite
        // package. If that launch also throws, only a toast is shown.
        try {
            PackageManager pm = getPackageManager();
            Intent ap = pm.getLaunchIntentForPackage("video.like");
            startActivity(ap);
        } catch (Exception e) {
            try {

                PackageManager pm = getPackageManager();
                Intent in = pm.getLaunchIntentForPackage("video.like.lite");
                startActivity(in);


            } catch (Exception ex) {
                Utils.displayToast(context, "Likee App Not Installed In Your Device");

            }
        }


    }

    /**
     * While a download is running, the first back press asks for confirmation. "Yes" sets isBack
     * and calls onBackPressed again, which then skips the dialog, cancels the download and closes.
     * "No" changes nothing.
     */
    @Override
    public void onBackPressed() {

        if (isDownloading_Status && !isBack) {
            new AlertDialog.Builder(this).setMessage("Want to stop Current download").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isBack = true;
                    onBackPressed();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
            return;
        }

        super.onBackPressed();
        // Stops a running download and clears the shared static flag so the next instance does
        // not start out busy. isBack is reset for the next confirmation.
        if (download_task != null)
            download_task.cancel(true);
        isDownloading_Status = false;
        isBack = false;
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();

        syncHomeAndAuto();
        // Runs after the auto toggle sync each time the screen returns to the foreground.
        copyChecker();

    }


    private void copyChecker() {

        // Only gives a hint: if the clipboard holds text that Utils.LinkValidation accepts, a
        // toast asks the user to paste it, and the field is not filled. A null manager, clip or
        // text returns silently.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        ClipData primaryClip = clipboard.getPrimaryClip();
        if (primaryClip == null) {
            return;
        }

        CharSequence text = primaryClip.getItemAt(0).getText();
        if (text == null) {
            return;
        }
        String link = text.toString();

        if (!TextUtils.isEmpty(link) && Utils.LinkValidation(link)) {
            Utils.displayToast(context, "Paste Link To Download Video");

        }


    }

    public void hideKeyboard(View view) {

        // Any failure while hiding the keyboard is ignored, so the click handlers carry on.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    @Override
    public void onValidation_Error(String link) {
        isDownloading_Status = false;

    }

    /**
     * Shows the preview with the thumbnail; its progress views follow the download. The link is
     * what the download task is executed with.
     */
    @Override
    public void onValidation_Finished(String link, Bitmap photo, ArrayList downloadList) {
        postImg.setImageBitmap(photo);
        previewLay.setVisibility(View.VISIBLE);

        performDownloadMission(downloadList,link);
    }

    @Override
    public void onValidation_Login() {

        isDownloading_Status = false;
        Utils.displayToast(context,"Link is Damaged.");
    }



    @Override
    public void onDownloadComplete(String origin) {
        // Hides the preview and clears the URL so that the next link starts from an empty field.
        previewLay.setVisibility(View.GONE);
        isDownloading_Status = false;
        search_ed.setText("");

    }

    @Override
    public void onDownloadError(String error) {
        // Clears the flag and shows a toast, but leaves the preview and the typed URL as they
        // were.
        isDownloading_Status = false;
        Utils.displayToast(context,"Something WhenWrong,Please try Again Later");

    }
}
