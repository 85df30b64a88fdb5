/*
 * Shows a full-screen page with the shared action bar titled More. Its done button is hidden and
 * its back area closes the screen. onCreate runs ui, resize and click in that order: ui sets
 * context and finds the views the other two use, so running them earlier would find those fields
 * null.
 */
package app.ptolemy.likeevideodownloader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ptolemy.likeevideodownloader.Utility.Utils;
import app.ptolemy.likeevideodownloader.Utility.WidgetResizer;

/**
 * The screen that MainActivity's settings button opens, with the same action bar as
 * DownloadedActivity.
 */
public class MoreActivity extends AppCompatActivity {

    ImageView imgBack, imgDone;
    LinearLayout layBack, actionBar;
    TextView tv_title;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature and the full-screen flag come before setContentView, because
        // Android refuses window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more);

        ui();
        resize();
        click();
    }

    private void resize() {
        WidgetResizer.getheightandwidth(context);

        // The bar's height follows screen height: 150 on a 2340-pixel-high screen is 150*2340/1920
        // = 182. The back icon stays square because keepShape scales both sides by width.
        WidgetResizer.setHeight(context, actionBar, 150);
        WidgetResizer.setSize(imgBack, 90, 90, true);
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
        imgBack = (ImageView) findViewById(R.id.btnBack);
        imgDone = (ImageView) findViewById(R.id.btnDone);

        imgDone.setVisibility(View.GONE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("More");
    }
}
