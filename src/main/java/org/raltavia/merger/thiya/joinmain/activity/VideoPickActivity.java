/*
 * Builds a multiple-choice list from a MediaStore query, keeping each VideoFile in videos and its
 * display name in the adapter at the same index, so a checked list position maps straight to a
 * video. The click listener unticks any tick that pushes the count past maxNumber. Record starts
 * the camera app; the Uri it returns is queried the same way, and the rows it adds are ticked.
 * Done walks the checked positions and returns the matching VideoFile objects as a parcelable
 * list.
 */
package org.raltavia.merger.thiya.joinmain.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.filter.entity.VideoFile;

/**
 * Lists the device's videos to tick, up to "MaxNumber" of them. With "IsNeedCamera" a new video
 * can be recorded too. Done returns the ticked videos as "ResultPickVideo"; back returns nothing.
 */
public class VideoPickActivity extends AppCompatActivity {

    /**
     * Request code for the camera capture. onActivityResult matches it so that other results are
     * ignored.
     */
    private static final int REQUEST_RECORD = 513;

    /**
     * Kept parallel to names: index i here is list position i, which the done handler relies on.
     */
    ArrayList<VideoFile> videos = new ArrayList<>();
    ArrayAdapter<String> names;
    ListView listView;
    int maxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pick);
        // Without the extra there is in effect no limit, since no checked count can exceed
        // Integer.MAX_VALUE.
        maxNumber = getIntent().getIntExtra("MaxNumber", Integer.MAX_VALUE);
        listView = findViewById(R.id.list);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(names);
        addVideos(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row when this runs, so the count includes the
                // new tick. With maxNumber 1, ticking a second row gives a count of 2, and that
                // row is unticked again. Unticking never trips this, because the count only drops.
                if (listView.getCheckedItemCount() > maxNumber) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(VideoPickActivity.this, "You can pick at most " + maxNumber + " videos", Toast.LENGTH_LONG).show();
                }
            }
        });

        View record = findViewById(R.id.record);
        // The record button shows only when the caller passes IsNeedCamera as true.
        record.setVisibility(getIntent().getBooleanExtra("IsNeedCamera", false) ? View.VISIBLE : View.GONE);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<VideoFile> picked = new ArrayList<>();
                // Each position is tested with get, which gives false for rows never ticked or
                // ticked and then unticked.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < videos.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(videos.get(i));
                    }
                }
                // When nothing is ticked, an empty list still comes back with RESULT_OK.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickVideo", picked));
                finish();
            }
        });
    }

    /**
     * Adds the name and path of each video that the uri gives; none when the query gives no cursor.
     */
    private void addVideos(Uri uri) {
        // The projection's order fixes the indexes read below: 0 is the display name and 1 is the
        // file path.
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return;
        }
        // Each row is added to videos and names together, so the two stay index-aligned.
        while (cursor.moveToNext()) {
            videos.add(new VideoFile(cursor.getString(0), cursor.getString(1)));
            names.add(cursor.getString(0));
        }
        cursor.close();
    }

    /**
     * A recorded video joins the list, ticked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one without a Uri, leaves the list unchanged.
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The position where the new rows start, so only rows added by this result get ticked.
            // For example, with two videos listed, first is 2 and the recorded row lands at
            // position 2.
            int first = videos.size();
            addVideos(data.getData());
            for (int i = first; i < videos.size(); i++) {
                listView.setItemChecked(i, true);
            }
        }
    }
}
