/*
 * Binds an array of drawable ids to a RecyclerView of GifImageView cells, one cell per id. A tap
 * on a cell's container is forwarded to the single OnItemClickListener along with the cell's
 * position. setOnItemClickListener has to be called before the first tap, because the click
 * handler calls the listener directly.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalberen.emojimaker.R;
import com.zalberen.emojimaker.listener.OnItemClickListener;

import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
    private int[] imageIds;
    private RotateAnimation spinAnimation;
    private OnItemClickListener listener;

    class GifViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        GifImageView gifImage;

        GifViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_gif);
            gifImage = view.findViewById(R.id.gifImageView);
        }
    }

    public GifAdapter(int[] ids, Context context) {
        this.imageIds = ids;

        // Makes one full turn, 0 to 360 degrees, around the view's own center (0.5, 0.5 relative
        // to self). It repeats without end at 500 ms per turn, and the linear interpolator keeps
        // the speed constant.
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
    public void onBindViewHolder(final GifViewHolder holder, final int position) {
        holder.gifImage.setImageResource(imageIds[position]);
        // A holder marked non-recyclable is never handed to another position. Each cell therefore
        // keeps the image and click listener it was bound with, and scrolling creates new views
        // instead of reusing old ones.
        holder.setIsRecyclable(false);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_gif, parent, false);
        return new GifViewHolder(view);
    }
}
