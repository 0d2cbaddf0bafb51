/*
 * Drives VideoJoinActivity under Robolectric, from launch through picking and merging. start
 * grants storage permission and launches the activity. pick taps add and answers with a picker
 * result. merge fills in the name dialog and polls the main looper until the progress dialog
 * closes. run, duration and merged reach the real ffmpeg and ffprobe binaries on the host and the
 * output folder, so the merge tests need those tools on the PATH and make their input clips with
 * ffmpeg first.
 */
package org.raltavia.merger.thiya.videojoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.filter.entity.VideoFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoJoinActivityTest {

    /** Starts the launcher activity as Android would, with storage permission granted. */
    static VideoJoinActivity start() {
        // Permission is granted before the activity is built, so its start-up check passes without
        // a request. deniedStoragePermissionShowsToast skips this step so that it can see the
        // request.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start and resume, so the activity is on screen when returned. The
        // launch intent starts it the way the launcher would.
        return Robolectric.buildActivity(VideoJoinActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Taps add and hands the videos back as the picker's result. */
    static void pick(VideoJoinActivity activity, File... videos) {
        // The click makes the activity start the picker for a result; receiveResult then answers
        // that started intent as if the picker had finished.
        activity.findViewById(R.id.fab_add).performClick();
        ArrayList<VideoFile> picked = new ArrayList<>();
        for (File video : videos) {
            picked.add(new VideoFile(video.getName(), video.getPath()));
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickVideo", picked));
        // Idling the main looper lets the result's effects run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String run(String... command) throws Exception {
        // Output and errors share one stream, so a failure message ends up in the assertion text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        // The tool's output is the assertion message, so a non-zero exit shows what the tool
        // printed.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Names the merge in its dialog and waits until the progress dialog closes. */
    static void merge(VideoJoinActivity activity, String name) throws InterruptedException {
        activity.findViewById(R.id.merge).performClick();
        // After the merge tap, the name dialog is the most recent dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(name);
        dialog.findViewById(R.id.create).performClick();
        // The merge finishes away from the test and reports back through the main looper, so the
        // loop sleeps and idles in turn. It gives up after 60 seconds and leaves the failure to
        // the caller's assertions.
        for (long end = System.currentTimeMillis() + 60000;
             activity.progressDialog.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static double duration(File video) throws Exception {
        // With csv=p=0, ffprobe prints only the duration number, such as 2.000000, which
        // parseDouble reads.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath()));
    }

    static File merged(String name) {
        // Merges are saved under Movies/Video and Mp3 Merger on external storage as the chosen
        // name plus _VIDEOMerge.mp4, so trip becomes trip_VIDEOMerge.mp4.
        return new File(Environment.getExternalStorageDirectory(), "Movies/Video and Mp3 Merger/" + name + "_VIDEOMerge.mp4");
    }

    @Test
    public void startsAsLauncherWithListAndAddShownAndMergeHidden() {
        VideoJoinActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.recylerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.merge).getVisibility());
    }

    @Test
    public void deniedStoragePermissionShowsToast() {
        // Built without the launch intent or a grant, the activity must ask for storage
        // permission. The answer is then given by hand with request code 112.
        VideoJoinActivity activity = Robolectric.buildActivity(VideoJoinActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergesPickedVideosIntoOneMp4() throws Exception {
        VideoJoinActivity activity = start();
        File[] clips = {new File(Environment.getExternalStorageDirectory(), "first.mp4"),
                new File(Environment.getExternalStorageDirectory(), "second.mp4")};
        for (File clip : clips) {
            // Each clip is one second of test pattern at 10 frames per second with a one-second
            // sine tone, so two joined clips should last about 1 + 1 = 2 seconds.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10", "-f", "lavfi",
                    "-i", "sine=d=1", "-c:v", "libx264", "-c:a", "aac", "-shortest", clip.getPath());
        }
        pick(activity, clips);
        merge(activity, "trip");

        assertEquals(VideoOutput.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The 0.3 delta lets the joined length differ a little from 2 seconds.
        assertEquals(2.0, duration(merged("trip")), 0.3);
        // The completion notification is looked up by id 101, and its title is compared exactly,
        // spelling included.
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("Video - Merging Compeleted", done.extras.getString(Notification.EXTRA_TITLE));

        // A second merge from the same screen runs its whole chain again.
        merge(activity, "again");
        assertEquals(VideoOutput.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2.0, duration(merged("again")), 0.3);
    }

    @Test
    public void failedMergeClosesTheProgressAndSaysSo() throws Exception {
        VideoJoinActivity activity = start();
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        // An empty file is not a valid mp4, so ffmpeg fails. The same file is picked twice to give
        // two inputs.
        broken.createNewFile();
        pick(activity, broken, broken);
        merge(activity, "trip");

        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Merging failed!", ShadowToast.getTextOfLatestToast());
        // On failure there must be no result screen and no notification.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void mergeRefusesNothingPickedAnEmptyNameAndAnExistingFile() throws Exception {
        VideoJoinActivity activity = start();
        // The merge button is hidden at this point, but performClick still runs its handler, which
        // must refuse before any dialog appears.
        activity.findViewById(R.id.merge).performClick();
        assertEquals("Atleast select 2 mp3!", ShadowToast.getTextOfLatestToast());

        File existing = merged("trip");
        existing.getParentFile().mkdirs();
        existing.createNewFile();
        // One pick is enough to reach the name dialog; the file picked is the one that already
        // exists.
        pick(activity, existing);
        activity.findViewById(R.id.merge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        // A name of only spaces must be refused as empty.
        name.setText("  ");
        dialog.findViewById(R.id.create).performClick();
        assertEquals(activity.getString(R.string.filename_empty), ShadowToast.getTextOfLatestToast());

        name.setText("trip");
        dialog.findViewById(R.id.create).performClick();
        // An existing target file is refused, and the dialog stays open so another name can be
        // entered.
        assertEquals(activity.getString(R.string.file_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
