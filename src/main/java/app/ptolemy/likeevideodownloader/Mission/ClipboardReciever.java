/*
 * Starts the clipboard-watching Clipboard service when a broadcast arrives and auto download is
 * on, using startForegroundService on Android O and later, where a background start must be a
 * foreground one.
 */
package app.ptolemy.likeevideodownloader.Mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ptolemy.likeevideodownloader.Utility.Utils;

public class ClipboardReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.getAuto(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(new Intent(context, Clipboard.class));
            else
                context.startService(new Intent(context, Clipboard.class));
        }
    }
}
