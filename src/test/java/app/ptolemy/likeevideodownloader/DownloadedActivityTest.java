/*
 * Checks the downloads screen opened from MainActivity. Files placed in Utils.myDirPath with set
 * modification times must appear in a two-column grid, newest first, each cell showing the file's
 * picture or nothing. open() follows MainActivity's own button to get the real intent, builds
 * DownloadedActivity from it and idles the main looper so the grid is laid out before assertions.
 */
package app.ptolemy.likeevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ptolemy.likeevideodownloader.Utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** My downloads lists the download folder, newest first, two columns. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {

    /**
     * Launches whatever activity the downloads button started, so the test also covers the intent
     * MainActivity sends.
     */
    private static DownloadedActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgDownload).performClick();
        DownloadedActivity downloads = Robolectric.buildActivity(DownloadedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return downloads;
    }

    /**
     * A cell without a picture still holds a BitmapDrawable, whose bitmap is null.
     */
    private static Bitmap picture(RecyclerView grid, int cell) {
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap();
    }

    @Test
    public void listsTheFilesNewestFirstWithTheirPictures() throws Exception {
        File dir = new File(Utils.myDirPath);
        dir.mkdirs();
        File older = new File(dir, "Likee_older.mp4");
        new FileOutputStream(older).close();
        // Modification times set the order, not creation order: older at 1,000,000,000,000 ms and
        // newer at 2,000,000,000,000 ms, so newer must be cell 0.
        older.setLastModified(1_000_000_000_000L);
        File newer = new File(dir, "Likee_newer.jpg");
        try (FileOutputStream out = new FileOutputStream(newer)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        newer.setLastModified(2_000_000_000_000L);

        DownloadedActivity downloads = open();
        RecyclerView grid = downloads.findViewById(R.id.rvList);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The image is first and shows itself; the empty video has no frame to show.
        assertNotNull(picture(grid, 0));
        assertNull(picture(grid, 1));

        downloads.findViewById(R.id.layBack).performClick();
        assertTrue(downloads.isFinishing());
        // Deletes the files so later tests start from an empty folder.
        older.delete();
        newer.delete();
    }

    @Test
    public void noFolderLeavesTheGridEmpty() {
        // The folder's files are deleted first because File.delete fails on a non-empty directory.
        File dir = new File(Utils.myDirPath);
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        dir.delete();

        // With no folder at all, the grid is left without an adapter.
        assertNull(((RecyclerView) open().findViewById(R.id.rvList)).getAdapter());
    }
}
