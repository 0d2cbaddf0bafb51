/*
 * Checks VideoOutput's list of saved merges. The tests create files in its output folder, start
 * the activity and poll the main looper until the progress bar stops showing. One test reads names
 * and the share intent off the rows. The other covers a missing folder and a folder path taken by
 * a plain file.
 */
package org.raltavia.merger.thiya.videojoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltavia.merger.thiya.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoOutputTest {

    /** Starts VideoOutput and waits until its loading task has shown the result. */
    static VideoOutput startAndLoad() throws InterruptedException {
        VideoOutput activity = Robolectric.buildActivity(VideoOutput.class).setup().get();
        // Loading finishes away from the test and posts back, so the loop sleeps and idles until
        // the bar leaves VISIBLE or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000;
             activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void listsSavedMergesAndSharesOne() throws Exception {
        File first = VideoJoinActivityTest.merged("trip");
        first.getParentFile().mkdirs();
        // Empty files are enough, since only the names and the share Uri are checked, not
        // playback.
        first.createNewFile();
        VideoJoinActivityTest.merged("party").createNewFile();

        VideoOutput activity = startAndLoad();
        RecyclerView rows = activity.findViewById(R.id.recylerView);
        assertEquals(2, rows.getChildCount());
        HashSet<String> names = new HashSet<>();
        // Names are collected into a set because the order in which files are listed is not fixed.
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("trip_VIDEOMerge.mp4", "party_VIDEOMerge.mp4")), names);
        // The toast text is compared exactly, trailing space included.
        assertEquals("Output: /Movies/Video and Mp3 Merger ", ShadowToast.getTextOfLatestToast());

        // The first row's own name is read, so the expected Uri matches whichever file landed in
        // that row.
        TextView name = rows.getChildAt(0).findViewById(R.id.name);
        rows.getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The shared stream must be the file Uri of that row's file inside the output folder.
        assertEquals(Uri.fromFile(new File(first.getParentFile(), name.getText().toString())), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void emptyOrUnlistableFolderShowsNoSavedVideos() throws Exception {
        // Nothing has made the output folder yet, so the listing finds no files.
        startAndLoad();
        assertEquals("No saved Videos!", ShadowToast.getTextOfLatestToast());

        File folder = VideoJoinActivityTest.merged("trip").getParentFile();
        folder.getParentFile().mkdirs();
        // A plain file where the folder should be makes the listing fail, which must give the same
        // toast as an empty folder.
        folder.createNewFile();
        // The reset makes sure the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        startAndLoad();
        assertEquals("No saved Videos!", ShadowToast.getTextOfLatestToast());
    }
}
