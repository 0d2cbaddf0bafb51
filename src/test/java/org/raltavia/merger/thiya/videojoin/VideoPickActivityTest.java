/*
 * Tests the picker round trip with MediaStoreProvider registered under the media authority, so
 * VideoPickActivity's queries read the empty files made in setUp. The tests follow the request
 * VideoJoinActivity sends, tick rows and replay the picker's own result into the join screen. They
 * also cover removing rows from the join screen, the pick limit, a recorded video and the play
 * icon. The selection is read through the static VideoJoinActivity.selectedVideos.
 */
package org.raltavia.merger.thiya.videojoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.filter.entity.VideoFile;
import org.raltavia.merger.thiya.joinmain.activity.VideoPickActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPickActivityTest {

    /** The host's media store: one row per file in videos, or the one that an item Uri names. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so setUp and the tests can change the rows after Robolectric has created the
         * provider. setUp clears it because it outlives each test.
         */
        static final ArrayList<File> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection; add by column name skips any name the
            // projection lacks.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < videos.size(); i++) {
                // A last path segment of digits is read as a row index, as in an item Uri such as
                // .../media/2. Any other Uri, such as the collection Uri ending in media, returns
                // every row. With three files and segment 2, only the third row is returned.
                if (!uri.getLastPathSegment().matches("\\d+") || Integer.parseInt(uri.getLastPathSegment()) == i) {
                    cursor.newRow().add(MediaStore.Video.Media.DISPLAY_NAME, videos.get(i).getName())
                            .add(MediaStore.Video.Media.DATA, videos.get(i).getPath());
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.videos.clear();
        for (String name : new String[]{"beach.mp4", "party.mp4"}) {
            File video = new File(Environment.getExternalStorageDirectory(), name);
            video.createNewFile();
            MediaStoreProvider.videos.add(video);
        }
        // Registered under MediaStore.AUTHORITY, so content queries for media Uris reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void picksTwoVideosThenRemovesOne() {
        VideoJoinActivity join = VideoJoinActivityTest.start();
        join.findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(VideoPickActivity.class.getName(), request.intent.getComponent().getClassName());
        // The join screen must open the picker with request code 512, the camera on and a limit of
        // 50.
        assertEquals(512, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("IsNeedCamera", false));
        assertEquals(50, request.intent.getIntExtra("MaxNumber", 0));

        VideoPickActivity pick = Robolectric.buildActivity(VideoPickActivity.class, request.intent).setup().get();
        ListView list = pick.findViewById(R.id.list);
        // performItemClick ticks the row and runs the limit listener, the same as a tap.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        pick.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // The picker's result intent is replayed into the join screen as the answer to its
        // request.
        shadowOf(join).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = join.findViewById(R.id.recylerView);
        assertEquals(2, rows.getChildCount());
        assertEquals("Gallery Media selected: 2", ShadowToast.getTextOfLatestToast());
        assertTrue(join.findViewById(R.id.merge).isShown());

        // Removing the first row must move party.mp4 up and shrink the static selection to match.
        rows.getChildAt(0).findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("party.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(1, VideoJoinActivity.selectedVideos.size());
        assertEquals(MediaStoreProvider.videos.get(1).getPath(), VideoJoinActivity.selectedVideos.get(0).getPathUrl());
    }

    @Test
    public void removesTheLastRowOfAScrolledList() {
        VideoJoinActivity join = VideoJoinActivityTest.start();
        File[] videos = new File[12];
        for (int i = 0; i < videos.length; i++) {
            // These files need not exist, because pick passes only names and paths.
            videos[i] = new File(Environment.getExternalStorageDirectory(), i + ".mp4");
        }
        VideoJoinActivityTest.pick(join, videos);
        RecyclerView rows = join.findViewById(R.id.recylerView);
        // Twelve rows need scrolling to reach the last one, so its holder is found after the
        // scroll.
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child after scrolling is row 11. Removing it must drop index 11 and leave index
        // 10 as the last entry.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(11, VideoJoinActivity.selectedVideos.size());
        assertEquals(videos[10].getPath(), VideoJoinActivity.selectedVideos.get(10).getPathUrl());
    }

    @Test
    public void refusesATickPastMaxNumber() {
        // Built directly with MaxNumber 1, so the second tick goes over the limit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPickActivity.class).putExtra("MaxNumber", 1);
        VideoPickActivity pick = Robolectric.buildActivity(VideoPickActivity.class, intent).setup().get();
        ListView list = pick.findViewById(R.id.list);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);

        assertEquals("You can pick at most 1 videos", ShadowToast.getTextOfLatestToast());
        // The first tick stays, and only the tick that broke the limit is undone.
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
    }

    @Test
    public void recordedVideoJoinsThePicksTicked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPickActivity.class).putExtra("IsNeedCamera", true);
        VideoPickActivity pick = Robolectric.buildActivity(VideoPickActivity.class, intent).setup().get();
        pick.findViewById(R.id.record).performClick();
        Intent capture = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

        // Adds a third provider row, so the capture's item Uri ending in 2 names it.
        MediaStoreProvider.videos.add(new File(Environment.getExternalStorageDirectory(), "new.mp4"));
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2")));
        // Only the recorded row comes back, because onActivityResult ticked it and the two listed
        // rows were never tapped.
        pick.findViewById(R.id.done).performClick();

        ArrayList<VideoFile> picked = shadowOf(pick).getResultIntent().getParcelableArrayListExtra("ResultPickVideo");
        assertEquals(1, picked.size());
        assertEquals("new.mp4", picked.get(0).getName());
    }

    @Test
    public void playIconOpensTheVideoInThePlayer() {
        VideoJoinActivity join = VideoJoinActivityTest.start();
        VideoJoinActivityTest.pick(join, MediaStoreProvider.videos.get(0));
        RecyclerView rows = join.findViewById(R.id.recylerView);
        // The play icon carries the id imageView2.
        rows.getChildAt(0).findViewById(R.id.imageView2).performClick();

        Intent play = shadowOf(join).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The data Uri is built from the picked file's path, so that file is what the player
        // opens.
        assertEquals(Uri.fromFile(MediaStoreProvider.videos.get(0)), play.getData());
    }
}
