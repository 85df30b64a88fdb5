/*
 * Launch screen that asks for storage and internet permissions, then opens the main screen after a
 * pause. On API 23 and above, onCreate requests the permissions and waits for
 * onRequestPermissionsResult; older versions go straight to onSuccess. Any denial closes the app's
 * activities. Full consent shows the progress bar and, 3000 ms later, starts MainActivity and
 * finishes the splash.
 */
package app.ptolemy.likeevideodownloader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.ptolemy.likeevideodownloader.Utility.WidgetResizer;

public class SplashActivity extends AppCompatActivity {

    private static final int REQUEST_CODE = 222;
    private int allow;
    ProgressBar progressBar;
    Context context;
    ImageView image,image1,image2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        ui();
        checkforPermission();
        resize();
    }

    private void ui() {

        context = SplashActivity.this;
        progressBar = (ProgressBar) findViewById(R.id.progressBasr);
        image = (ImageView) findViewById(R.id.image);
        image1 = (ImageView) findViewById(R.id.image1);

    }

    private void resize() {
        WidgetResizer.getheightandwidth(context);
        WidgetResizer.setSize(image,250,250,true);
        WidgetResizer.setSize(image1,404,37,true);
    }

    /**
     * SDK_INT above LOLLIPOP_MR1 means API 23 or higher, where dangerous permissions are granted
     * at runtime rather than at install.
     */
    private void checkforPermission() {

        //if API level is Marshmallow or higher, ask for the permissions at runtime
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            final String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET
            };

            // onRequestPermissionsResult judges only the grant results, whatever request code
            // arrives.
            int PERMISSION_ALL = 123;
            requestPermissions(PERMISSIONS, PERMISSION_ALL);

        } else {
            //if authorization is not required

            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //if there is at least one result
        if (grantResults.length > 0) {
            // One denied permission is enough to close the app, even if the others were granted;
            // results of granted, denied, granted close it at the second entry. An empty array,
            // which Android delivers when the request is cancelled, also closes the app.
            for (int grantResult : grantResults) {
                //if permission is not granted
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    //close the app
                    closeNow();
                    return;
                }
            }

            onSuccess();
        } else {
            //close the app
            closeNow();
        }
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task, so nothing of
     * the app stays open behind the toast.
     */
    private void closeNow() {
        Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            //if it is lower than Jelly Bean
            finish();
        }
    }

    private void onSuccess() {
        progressBar.setVisibility(View.VISIBLE);
        allow = 1;
        // The Handler is created on the main thread here, so the delayed Runnable runs on the UI
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the splash was left, by back or finish, during the delay.
                if (!isFinishing())
                    next();
            }
        }, 3000);
    }


    /**
     * finish removes the splash from the back stack, so pressing back from MainActivity does not
     * return here.
     */
    public void next() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

}
