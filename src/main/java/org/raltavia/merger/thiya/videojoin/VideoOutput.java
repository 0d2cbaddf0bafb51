/*
 * Lists the files saved in the merger folder under Movies. onCreate starts LoadVideos, which reads
 * the folder into videoList on a background thread. Back on the UI thread, it hides the spinner
 * and then either fills the RecyclerView through VideoMyAdapter or shows a toast when nothing is
 * found.
 */
package org.raltavia.merger.thiya.videojoin;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.VideoPojo;

public class VideoOutput extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Replaced by the result of doInBackground and read in onPostExecute, which runs after it.
     */
    ArrayList<VideoPojo> videoList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_put_join);
        progressBar=findViewById(R.id.progressBar);
        recyclerView=findViewById(R.id.recylerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        LoadVideos loadVideos =new LoadVideos();
        // From API 11 on, the task runs on the thread pool instead of queuing behind other
        // AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadVideos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadVideos.execute();
    }

    /**
     * Overridden without calling super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Takes every file in the folder with no type filter, in the order listFiles returns them. A
     * missing or unlistable folder gives an empty list.
     */
    private ArrayList<VideoPojo> getData() {
        ArrayList<VideoPojo> videos = new ArrayList<>();
        File outputFolder = new File(Environment.getExternalStorageDirectory().getPath(), "/Movies/Video and Mp3 Merger");

        if (outputFolder.exists()) {
            File[] files = outputFolder.listFiles();
            for (int i= 0; files != null && i< files.length; i++){
                File file = files[i];
                VideoPojo s = new VideoPojo();
                s.setName(file.getName());
                s.setPathUri(Uri.fromFile(file));
                s.setPathUrl(file.getAbsolutePath());
                videos.add(s);
            }
        }
        return videos;
    }

    /**
     * The String result carries nothing; the loaded data is passed through the videoList field
     * instead.
     */
    public class LoadVideos extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            if (videoList != null && !videoList.isEmpty()){
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(new VideoMyAdapter(VideoOutput.this, videoList));

                Toast.makeText(VideoOutput.this,"Output: /Movies/Video and Mp3 Merger ",Toast.LENGTH_LONG).show();

            }else {
                Toast.makeText(VideoOutput.this,"No saved Videos!",Toast.LENGTH_LONG).show();

            }

        }

        @Override
        protected String doInBackground(Void... voids) {
            videoList= getData();
            return null;
        }
    }
}
