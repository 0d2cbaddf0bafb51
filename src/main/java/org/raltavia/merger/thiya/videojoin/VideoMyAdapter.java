/*
 * Binds each VideoPojo of the list it is given to a row. onBindViewHolder hands the name,
 * thumbnail and play views to bindVideo and adds a share button that sends the item's Uri through
 * a chooser. bindVideo is static and package-visible, so VideoSelectListMyAdapter draws its rows
 * the same way. The constructor keeps the caller's list object, so whoever changes that list must
 * notify the adapter.
 */
package org.raltavia.merger.thiya.videojoin;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.raltavia.merger.thiya.R;
import org.raltavia.merger.thiya.joinmain.VideoPojo;

/**
 * Rows of saved merges on VideoOutput: name, thumbnail, play and share.
 */
public class VideoMyAdapter extends RecyclerView.Adapter<VideoMyViewHolder> {

    Context context;
    /**
     * The same list object the caller passed in; getItemCount reads its current size.
     */
    ArrayList<VideoPojo> videos;

    public VideoMyAdapter(Context context, ArrayList<VideoPojo> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoMyViewHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoMyViewHolder holder, int position) {
        // Final so the share listener can capture it. The listener is replaced on every bind, so a
        // recycled row always shares its current item.
        final VideoPojo video = videos.get(position);
        bindVideo(context, video, holder.nameTxt, holder.img, holder.playIcon);
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("video/*");
                // Sharing sends pathUri, whereas play builds a file Uri from pathUrl, so rows here
                // rely on both fields being set.
                send.putExtra(Intent.EXTRA_STREAM, video.getPathUri());
                context.startActivity(Intent.createChooser(send, "Share video"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Shows the name and, where the platform gives one, the thumbnail; the play icon opens the
     * file in the device's player. Both lists of videos bind their rows with it.
     */
    static void bindVideo(final Context context, final VideoPojo video, TextView name, ImageView thumbnail, ImageView play) {
        name.setText(video.getName());
        // The thumbnail is decoded from the file on the calling thread each time a row binds. When
        // the platform returns null, the image is cleared, so a recycled row does not keep its old
        // picture.
        thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.getPathUrl(), MediaStore.Video.Thumbnails.MINI_KIND));
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(video.getPathUrl())), "video/*");
                context.startActivity(intent);
            }
        });
    }
}
