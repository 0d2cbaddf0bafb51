/*
 * Holds one row's views in the selection list, a name text, an image, a play icon and a close
 * icon, found once when the row is created.
 */
package org.raltavia.merger.thiya.videojoin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.raltavia.merger.thiya.R;

public class VideoSelectMyViewHolder extends RecyclerView.ViewHolder {
    TextView nameTxt;
    ImageView img, playIcon,close;
    public VideoSelectMyViewHolder(View itemView) {
        super(itemView);
        nameTxt=itemView.findViewById(R.id.name);
        img=itemView.findViewById(R.id.imageView);
        playIcon=itemView.findViewById(R.id.imageView2);
        close=itemView.findViewById(R.id.close);

    }
}
