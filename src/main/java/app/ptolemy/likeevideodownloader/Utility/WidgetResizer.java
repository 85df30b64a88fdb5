/*
 * Converts sizes from a 1080 x 1920 design into pixels for the current screen and writes them into
 * a view's existing layout params. The screen size lives in two static fields shared by every
 * caller. setHeight and setWidth refresh those fields first, while setSize uses whatever values
 * were stored last.
 */
package app.ptolemy.likeevideodownloader.Utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views given for a 1080 x 1920 design, scaled to this screen.
 */
public class WidgetResizer {

    /**
     * Until getheightandwidth runs, the design size is used and every scale factor is 1.
     */
    private static int screenWidth = 1080;
    private static int screenHeight = 1920;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * With keepShape, the height scales by the screen width as the width does.
     */
    public static void setSize(View view, int width, int height, boolean keepShape) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision: 358 on a 720-wide screen is
        // 257760/1080 = 238.
        params.width = width * screenWidth / 1080;
        params.height = keepShape ? height * screenWidth / 1080 : height * screenHeight / 1920;
        view.setLayoutParams(params);
    }

    public static void setHeight(Context context, View view, int height) {
        getheightandwidth(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height * screenHeight / 1920;
        view.setLayoutParams(params);
    }

    public static void setWidth(Context context, View view, int width) {
        getheightandwidth(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * screenWidth / 1080;
        view.setLayoutParams(params);
    }
}
