/*
 * Feeds the selected-videos list into rows. It reuses VideoMyAdapter.bindVideo for the name,
 * thumbnail and play views and sends each remove tap to the static VideoJoinActivity.removeItems
 * with the row's current position.
 */
package org.raltavia.merger.thiya.videojoin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.VideoPojo;

/**
 * Rows of the videos picked for a merge: name, thumbnail, play and remove.
 */
public class VideoSelectListMyAdapter extends RecyclerView.Adapter<VideoSelectMyViewHolder> {

    Context context;
    ArrayList<VideoPojo> videos;

    public VideoSelectListMyAdapter(Context context, ArrayList<VideoPojo> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoSelectMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoSelectMyViewHolder(LayoutInflater.from(context).inflate(R.layout.video_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoSelectMyViewHolder holder, int position) {
        VideoMyAdapter.bindVideo(context, videos.get(position), holder.nameTxt, holder.img, holder.playIcon);
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after earlier rows have been removed.
                VideoJoinActivity.removeItems(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
