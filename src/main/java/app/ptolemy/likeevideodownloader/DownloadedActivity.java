/*
 * Shows the files in Utils.myDirPath as a two-column grid, newest first. onCreate runs ui, resize,
 * setData and click in that order. ui binds the views and sets the context field that resize and
 * setAdapter rely on, and setData needs the RecyclerView that ui binds. setData reads and sorts
 * the directory once into downloadedList and hands it to setAdapter. onResume rebuilds the adapter
 * from that same list without rescanning the directory.
 */
package app.ptolemy.likeevideodownloader;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ptolemy.likeevideodownloader.Adapter.DownloadedAdapter;
import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.Utility.WidgetResizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class DownloadedActivity extends AppCompatActivity {

    ImageView imgBack, imgDone;
    LinearLayout layBack, layDone, actionBar;
    TextView tv_title;
    Context context;
    private RecyclerView recyclerView;
    public DownloadedAdapter downloadedAdapter;
    /**
     * Files of the download directory, newest first. It is null until setData finds the directory,
     * and stays null if the directory is missing.
     */
    private ArrayList<File> downloadedList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.functionality_download);

        ui();
        resize();
        setData();
        click();
    }

    private void resize() {
        WidgetResizer.getheightandwidth(context);

        WidgetResizer.setHeight(context,actionBar,150);
        WidgetResizer.setSize(imgBack,90,90,true);
        WidgetResizer.setSize(imgDone,50,46,true);
    }

    public void setData() {
        if (recyclerView == null) {
            return;
        }

        // Cleared first so that a missing directory leaves setAdapter with nothing to show rather
        // than an older list.
        downloadedList = null;
        File file = new File(Utils.myDirPath);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return;
            }
            // Sorts oldest to newest by lastModified, and the reverse below turns that into newest
            // first. For files modified at 100, 300 and 200, the sort gives 100, 200, 300 and the
            // list ends as 300, 200, 100. Below KitKat every compare returns 0, so the stable sort
            // keeps the listing order and only the reverse applies.
            Arrays.sort(listFiles, new Comparator<File>() {

                public int compare(File file, File file2) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        long lastModified = file.lastModified();
                        long lastModified2 = file2.lastModified();
                        if (lastModified < lastModified2) {
                            return -1;
                        }
                        return lastModified == lastModified2 ? 0 : 1;
                    }
                    return 0;
                }
            });
            downloadedList = new ArrayList<>();
            for (int i = 0; i < listFiles.length; i++) {
                downloadedList.add(listFiles[i]);
            }
            Collections.reverse(downloadedList);
            setAdapter();
        }
    }

    public void setAdapter() {
        // An empty directory or a failed scan leaves the RecyclerView without an adapter, so
        // nothing is shown.
        if (downloadedList == null || downloadedList.size() == 0) {

            return;
        }
        // A new adapter is built on every call, including each onResume, from the list already
        // held.
        downloadedAdapter = new DownloadedAdapter(this.context, downloadedList);
        this.recyclerView.setAdapter(downloadedAdapter);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 2));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setDrawingCacheEnabled(true);
        this.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        downloadedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
    }


    private void click() {

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                Utils.onTrigger_Event(view);
            }
        });
    }

    private void ui() {
        context = this;

        actionBar = (LinearLayout) findViewById(R.id.actionBar);
        layBack = (LinearLayout) findViewById(R.id.layBack);
        layDone = (LinearLayout) findViewById(R.id.layDone);
        imgBack = (ImageView) findViewById(R.id.btnBack);
        imgDone = (ImageView) findViewById(R.id.btnDone);
        recyclerView = (RecyclerView) findViewById(R.id.rvList);

        // Only the back action is used here; the done button is hidden and click() wires no
        // listener for it.
        imgDone.setVisibility(View.GONE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("My Downloaded");

    }


}
