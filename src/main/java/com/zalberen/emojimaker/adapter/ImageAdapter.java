/*
 * Binds an array of drawable ids to a RecyclerView of image cells, one cell per id. Each cell also
 * has a progress view that starts spinning when the cell is bound. A tap on a cell's container
 * goes to the single OnItemClickListener with the cell's position, so setOnItemClickListener must
 * be called before the first tap.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalberen.emojimaker.R;
import com.zalberen.emojimaker.listener.OnItemClickListener;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private int[] imageIds;
    private RotateAnimation spinAnimation;
    private OnItemClickListener listener;

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        ImageView image;
        ImageView progress;

        ImageViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_gif);
            image = view.findViewById(R.id.gifImageView);
            progress = view.findViewById(R.id.pb);
        }
    }

    public ImageAdapter(int[] ids, Context context) {
        this.imageIds = ids;

        // Makes one constant-speed turn around the view's center every 500 ms and repeats without
        // end; the progress icon uses it as a spinner.
        spinAnimation  = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(500);
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        holder.image.setImageResource(imageIds[position]);
        // The holder is not recyclable, so the position captured by the click listener below
        // always stays with this cell.
        holder.setIsRecyclable(false);
        // The same animation instance is started on every bound progress view; no new animation is
        // made per cell.
        holder.progress.startAnimation(spinAnimation);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list, parent, false);
        return new ImageViewHolder(view);
    }
}
