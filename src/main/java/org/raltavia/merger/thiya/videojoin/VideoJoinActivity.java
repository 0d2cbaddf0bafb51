/*
 * Lets the user pick videos and joins them into one MP4 using an ffmpeg binary bundled in the
 * app's assets. Picked videos go into the static selectedVideos list, which the list adapter and
 * removeItems also use. On merge, a file-name dialog sets outputPath and starts the first job.
 * Each video is then remuxed in turn to an intermediate .ts file in a temp folder, and the
 * executor's finish callback advances intCount to start the next conversion. Once every video is
 * converted, the callback runs the concat join. The isCompleted flag tells the callback whether
 * the job that just finished was the join, which ends with a completion notification and opens
 * VideoOutput.
 */
package org.raltavia.merger.thiya.videojoin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crust87.ffmpegexecutor.FFmpegExecutor;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.AudioPojo;
import org.raltavia.merger.thiya.joinmain.VideoPojo;
import org.raltavia.merger.thiya.joinmain.activity.VideoPickActivity;
import org.raltavia.merger.thiya.joinmain.filter.entity.VideoFile;

public class VideoJoinActivity extends AppCompatActivity {

    FloatingActionButton addBtn;

    public static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Static so that removeItems, which is static, can reach it. The index of each entry is also
     * the number in its intermediate file name, so list order sets the order of the joined video.
     */
    static ArrayList<VideoPojo> selectedVideos = new ArrayList<>();


    TextView progress;
    private FFmpegExecutor mExecutor;
    /**
     * Set true only by toJoinVideos, so the next onFinishProcess knows the join has ended.
     * fileNameDlg resets it before each new merge.
     */
    boolean isCompleted = false;
    /**
     * Counts finished ffmpeg runs in the current merge. When the conversion of video k finishes it
     * becomes k+1, which is also the index of the next video to convert.
     */
    int intCount = 0;
    /**
     * Created while onCreate runs on the main thread, so runnables posted to it can update views.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    /**
     * Absolute path of the final MP4. It is set by the file-name dialog before the first job
     * starts and read later by toJoinVideos.
     */
    String outputPath;
    /**
     * Static so removeItems can notify its adapter.
     */
    static RecyclerView  recyclerView;
    private InterstitialAd mInterstitialAd;


    ProgressBar progressBar2;
    FloatingActionButton mergeBtn;

    private static final int REQUEST_WRITE_STORAGE = 112;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_join);
        mergeBtn = findViewById(R.id.merge);
        recyclerView =  findViewById(R.id.recylerView);




        // The static list outlives any single activity instance, so it is cleared here to drop
        // picks left over from an earlier instance.
        selectedVideos.clear();
        progress = findViewById(R.id.progress);
        progressBar2 = findViewById(R.id.progressBar2);
        addBtn=findViewById(R.id.fab_add);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Write access is requested up front. Both buttons check again because the user may deny
        // it here.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean hasPermission = (ContextCompat.checkSelfPermission(VideoJoinActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(VideoJoinActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                } else {

                    // Only an empty list is rejected here. The merge button itself is made visible
                    // by onActivityResult only after more than one video is picked.
                    if (selectedVideos == null || selectedVideos.isEmpty()) {

                        Toast.makeText(VideoJoinActivity.this, "Atleast select 2 mp3!", Toast.LENGTH_LONG).show();

                    } else {

                        // The same temp folder path is rebuilt in executeCommandsTs and
                        // toJoinVideos, where the intermediate .ts files are written.
                        File tempFolder = new File(Environment.getExternalStorageDirectory().getPath(), "/TemFilesEasy/");
                        if (tempFolder.exists()) {
                            tempFolder.delete();
                            tempFolder.mkdirs();
                        } else {
                            tempFolder.mkdirs();
                        }

                        // No conversion starts here; the first ffmpeg job is started from the
                        // dialog's OK handler.
                        fileNameDlg();

                    }
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean hasPermission = (ContextCompat.checkSelfPermission(VideoJoinActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(VideoJoinActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                } else {
                    Intent pickIntent = new Intent(VideoJoinActivity.this, VideoPickActivity.class);
                    // These extras are read by VideoPickActivity. Request code 512 is the one
                    // onActivityResult handles.
                    pickIntent.putExtra("IsNeedCamera", true);
                    pickIntent.putExtra("MaxNumber", 50);
                    startActivityForResult(pickIntent, 512);
                }

            }
        });


        // Opens the ffmpeg binary from the app's assets for the executor. If opening fails, the
        // activity finishes.
        try {
            InputStream ffmpegFileStream = getApplicationContext().getAssets().open("ffmpeg");
            mExecutor = new FFmpegExecutor(getApplicationContext(), ffmpegFileStream);
        } catch (Exception e) {
            finish();
        }


        // One listener drives the whole merge chain: each finished job queues and starts the next
        // one.
        mExecutor.setFFmepgExecutorListener(new FFmpegExecutor.FFmepgExecutorListener() {

            @Override
            public void onReadProcessLine(String line) {
                Log.e("data ", "line :: #####" + line);
                // Posting through the handler makes the text update run on the main thread,
                // whatever thread delivers the line.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setText("" + line);
                    }
                });

            }

            @Override
            public void onFinishProcess() {
                // Runs before the next job is queued below, in the same way that fileNameDlg calls
                // it before the first job.
                mExecutor.init();

                intCount++;

                // Example with three videos: the finishes of conversions 0, 1 and 2 raise intCount
                // to 1, 2 and 3. At 1 and 2 the next conversion starts; at 3 the join starts and
                // sets isCompleted, so the fourth finish lands in this branch.
                if (isCompleted) {

                    progressDialog.dismiss();

                    Intent resultIntent = new Intent(VideoJoinActivity.this, VideoOutput.class);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoJoinActivity.this);
                    stackBuilder.addParentStack(VideoOutput.class);
                    stackBuilder.addNextIntent(resultIntent);
                    // Tapping the notification opens VideoOutput, with its parent stack built so
                    // the back key works.
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(VideoJoinActivity.this)
                                    .setSmallIcon(R.drawable.merge_calls_arrow)
                                    .setColor(Color.parseColor("#f44336"))
                                    .setContentTitle("Video - Merging Compeleted");

                    mBuilder.setAutoCancel(true);

                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) VideoJoinActivity.this.getSystemService(VideoJoinActivity.this.NOTIFICATION_SERVICE);
                    // Reuses id 101 from the in-progress notification, so this one replaces it.
                    mNotificationManager.notify(101, mBuilder.build());

                    Intent in = new Intent(VideoJoinActivity.this, VideoOutput.class);
                    startActivity(in);

                } else {
                    Log.e("data ", "intCount :: ######" + intCount + selectedVideos.size());
                    // Equal means every video has its intermediate file. Fewer means the video at
                    // index intCount is next to convert.
                    if (intCount == selectedVideos.size()) {
                        toJoinVideos();
                    } else if (intCount < selectedVideos.size()) {
                        executeCommandsTs(selectedVideos.get(intCount).getPathUrl(), intCount);
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                // ffmpeg failed or could not run, so the chain stops here.
                progressDialog.dismiss();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                Toast.makeText(VideoJoinActivity.this, "Merging failed!", Toast.LENGTH_LONG).show();
            }

        });




    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_WRITE_STORAGE: {
                // Only a denial has an effect, a toast. After a grant nothing runs, so the user
                // must tap the button again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(VideoJoinActivity.this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            progress.setVisibility(View.GONE);
            // Picked files are appended to selectedVideos, so repeated picks add to earlier ones,
            // and the same file can appear twice.
            ArrayList<VideoFile> list = data.getParcelableArrayListExtra("ResultPickVideo");
            for (VideoFile file : list) {
                VideoPojo videoPojo=new VideoPojo();
                videoPojo.setName(file.getName());
                videoPojo.setPathUrl(file.getPath());
                selectedVideos.add(videoPojo);
            }
            if (selectedVideos != null && !selectedVideos.isEmpty()){
                // Builds a new adapter over the same shared list each time.
                recyclerView.setAdapter(new VideoSelectListMyAdapter(this, selectedVideos));

            }

          Toast. makeText(this,"Gallery Media selected: "+selectedVideos.size(),Toast.LENGTH_LONG).show();
            // The merge button is shown only when two or more videos are picked. Nothing here
            // hides it again.
            if (selectedVideos != null  && !selectedVideos.isEmpty() && selectedVideos.size() > 1){
                mergeBtn.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Queries the content provider for the file-path column and reads the first row. Returns null
     * when the query returns no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String imageLocation = cursor.getString(column_index);
            cursor.close();
            return imageLocation;
        } else {
            return null;
        }
    }
    /**
     * Opens a system picker for any audio type with REQUEST_CODE_GALLERY. onActivityResult here
     * acts only on code 512.
     */
    public void openGallery() {
        Intent intent_upload = new Intent();
        intent_upload.setType("audio/*");
        intent_upload.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent_upload, REQUEST_CODE_GALLERY);
    }


    /**
     * Remuxes one video into MPEG-TS without re-encoding (-c copy). The h264_mp4toannexb filter
     * rewrites the H.264 stream from MP4 framing to the Annex B form that TS uses. The output is
     * named by position, for example position 2 gives intermediate2.ts, and -y overwrites files
     * from an earlier merge.
     */
    private void executeCommandsTs(String videoPath, int position) {
        File tempFolder = new File(Environment.getExternalStorageDirectory().getPath(), "/TemFilesEasy/");

        mExecutor.putCommand("-y")
                .putCommand("-i")
                .putCommand(videoPath)
                .putCommand("-c")
                .putCommand("copy")
                .putCommand("-bsf:v")
                .putCommand("h264_mp4toannexb")
                .putCommand("-f")
                .putCommand("mpegts")
                .putCommand(tempFolder.getAbsolutePath() + "/intermediate" + position + ".ts")
                .executeCommandAsync();
    }
    /**
     * Removes the entry at position from the shared list and tells the adapter, so the row
     * animates out. The position must be in range or remove throws. Later entries shift down,
     * which changes their intermediate file numbers.
     */
    public static void removeItems(int position) {

        // Remove the item on remove/button click
        selectedVideos.remove(position);



        recyclerView.getAdapter().notifyItemRemoved(position);

    }

    /**
     * Joins the intermediate files with ffmpeg's concat protocol, separated by '|'. For two videos
     * the input is concat:.../intermediate0.ts|.../intermediate1.ts. Streams are copied into
     * outputPath, and aac_adtstoasc converts AAC from the ADTS framing used in TS to the form MP4
     * stores. isCompleted is set first so the finish callback treats this run as the last one.
     */
    private void toJoinVideos() {
        isCompleted = true;
        File tempFolder = new File(Environment.getExternalStorageDirectory().getPath(), "/TemFilesEasy/");
        String concatInput = "";
        for (int i = 0; i < selectedVideos.size(); i++) {
            if (i != 0) {
                concatInput = concatInput + "|" + tempFolder.getAbsolutePath() + "/intermediate" + i + ".ts";
            } else {
                concatInput = tempFolder.getAbsolutePath() + "/intermediate" + i + ".ts";
            }
        }
        Log.e("data", "con data :: ######################" + concatInput);

        File rootFolder = new File(Environment.getExternalStorageDirectory().getPath(), "/Video and Mp3 Merger/");
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        mExecutor.putCommand("-y")
                .putCommand("-i")
                .putCommand("concat:" + concatInput)
                .putCommand("-c")
                .putCommand("copy")
                .putCommand("-bsf:a")
                .putCommand("aac_adtstoasc")
                .putCommand(outputPath)
                .executeCommandAsync();
    }


    /**
     * Walks rootPath recursively and collects every .mp3 file as an AudioPojo with its name and
     * absolute path. Any exception while listing, including the NullPointerException for a missing
     * folder, makes the method return null.
     */
    ArrayList<AudioPojo> getPlayList(String rootPath) {
        ArrayList<AudioPojo> fileList = new ArrayList<>();
        try {
            File rootFolder = new File(rootPath);
            File[] files = rootFolder.listFiles(); // null for a missing folder; the exception is caught below
            for (File file : files) {
                if (file.isDirectory()) {
                    if (getPlayList(file.getAbsolutePath()) != null) {
                        fileList.addAll(getPlayList(file.getAbsolutePath()));
                    } else {
                        break;
                    }
                } else if (file.getName().endsWith(".mp3")) {
                    AudioPojo aPojo = new AudioPojo();
                    aPojo.setaName(file.getName());
                    aPojo.setaPath(file.getAbsolutePath());
                    fileList.add(aPojo);
                }
            }
        } catch (Exception e) {
            fileList = null;
        }
        return fileList;
    }

    /**
     * Asks for an output name in a dialog that cannot be dismissed by back or outside taps. On OK
     * it builds the output path, shows the progress dialog and an ongoing notification, and starts
     * converting the first video.
     */
    public void fileNameDlg() {
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.file_name_dlg);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        ImageView close = dlg.findViewById(R.id.imageView1);
        final EditText fileNameEtx = dlg.findViewById(R.id.editText1);
        TextView ok = dlg.findViewById(R.id.create);
        dlg.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects names that are blank or whitespace only.
                if (fileNameEtx.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(VideoJoinActivity.this, getResources().getString(R.string.filename_empty), Toast.LENGTH_LONG).show();

                } else {
                    // Creates Movies and then the merger folder one level at a time, because mkdir
                    // creates only a single level.
                    File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/Video and Mp3 Merger");

                    if (!folder.exists()) {
                        File moviesFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies");

                        if (!moviesFolder.exists()) {
                            moviesFolder.mkdir();
                        }
                        folder = new File(moviesFolder.getAbsolutePath() + "/Video and Mp3 Merger");

                        folder.mkdir();
                    }

                    // For example, the name trip gives .../Movies/Video and Mp3
                    // Merger/trip_VIDEOMerge.mp4. An existing file is refused with a toast and not
                    // overwritten, and the dialog stays open so the user can change the name.
                    File outputFile = new File(folder.getAbsoluteFile() + "/" + fileNameEtx.getText() + "_VIDEOMerge.mp4");


                    if (outputFile.exists()) {
                        Toast.makeText(VideoJoinActivity.this, getResources().getString(R.string.file_exit), Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog = new ProgressDialog(VideoJoinActivity.this);
                        progressDialog.setMessage("In Progress. Pleas wait...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        Intent resultIntent = new Intent(VideoJoinActivity.this, VideoJoinActivity.class);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoJoinActivity.this);
                        stackBuilder.addParentStack(VideoJoinActivity.class);
                        stackBuilder.addNextIntent(resultIntent);
                        PendingIntent resultPendingIntent =
                                stackBuilder.getPendingIntent(
                                        0,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(VideoJoinActivity.this)
                                        .setSmallIcon(R.drawable.merge_calls_arrow)
                                        .setContentTitle("Video: Merging in progress");

                        mBuilder.setContentIntent(resultPendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) VideoJoinActivity.this.getSystemService(VideoJoinActivity.this.NOTIFICATION_SERVICE);
                        // An indeterminate bar, because no percentage is tracked.
                        mBuilder.setProgress(0, 0, true);
                        mNotificationManager.notify(101, mBuilder.build());

                        outputPath = outputFile.getAbsolutePath();
                        dlg.dismiss();


                        // Resets the executor, counter and flag so that a second merge in the same
                        // activity starts from video 0 and is not mistaken for a finished join.
                        mExecutor.init();
                        intCount = 0;
                        isCompleted = false;
                        executeCommandsTs(selectedVideos.get(0).getPathUrl(), 0);

                    }

                }
            }
        });
    }
}
