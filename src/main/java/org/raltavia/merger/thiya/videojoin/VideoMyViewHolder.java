/*
 * Holds one list row's views, a name text, an image, a play icon and a share icon, looked up once
 * when the row is created.
 */
package org.raltavia.merger.thiya.videojoin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.raltavia.merger.thiya.R;

public class VideoMyViewHolder extends RecyclerView.ViewHolder {
    TextView nameTxt;
    ImageView img, playIcon,share;
    public VideoMyViewHolder(View itemView) {
        super(itemView);
        nameTxt=itemView.findViewById(R.id.name);
        img=itemView.findViewById(R.id.imageView);
        playIcon=itemView.findViewById(R.id.imageView2);
        share=itemView.findViewById(R.id.share);

    }
}
