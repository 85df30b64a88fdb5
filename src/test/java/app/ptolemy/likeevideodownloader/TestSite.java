package app.ptolemy.likeevideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ptolemy.likeevideodownloader.Utility.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import likee.LikeeSite;

/**
 * The stand-in Likee site on a free port, serving a fresh folder, with an empty download folder.
 */
public class TestSite {

    public final File folder;
    private final HttpServer server;

    public TestSite() throws IOException {
        folder = Files.createTempDirectory("likee-site").toFile();
        server = LikeeSite.start(folder, 0);
        File[] old = new File(Utils.myDirPath).listFiles();
        if (old != null)
            for (File file : old)
                file.delete();
    }

    /** A video page link as the site writes them; likee.video is this machine in the test hosts file. */
    public String link(String id) {
        return file("@someone/video/" + id);
    }

    /** The address at which the site serves the folder's file name. */
    public String file(String name) {
        return "http://likee.video:" + server.getAddress().getPort() + "/" + name;
    }

    public void put(String name, byte[] bytes) throws IOException {
        Files.write(new File(folder, name).toPath(), bytes);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper's messages one at a time, as background work posts them, and stops at
     * the first after which done holds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
