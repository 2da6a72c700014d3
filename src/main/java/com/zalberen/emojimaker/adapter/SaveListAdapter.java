/*
 * Shows ImageItems as square cards in a grid, each card a quarter of the screen width wide. Each
 * item's file is decoded from its path when the card is bound, and card taps go to the listener
 * with the card's position. setOnItemClickListener must be called before the first tap, because
 * the click handler calls the listener directly.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberen.emojimaker.ImageItem;
import com.zalberen.emojimaker.R;
import com.zalberen.emojimaker.imaging.BitmapDecoder;
import com.zalberen.emojimaker.listener.OnItemClickListener;

import java.util.List;

public class SaveListAdapter   extends RecyclerView.Adapter<SaveListAdapter.SaveViewHolder>   {
    private List<ImageItem> items;
    public OnItemClickListener listener;
    /**
     * Read from the system display metrics in the constructor, so the cards size to a quarter of
     * the full device width, not of the RecyclerView.
     */
    double screenWidth;

    class SaveViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;

        SaveViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.cardview_recycler);
            image = view.findViewById(R.id.imageView_recycler);
            // With a width of 1080 pixels, each card is 1080 / 4.0 = 270 pixels on both sides. The
            // int cast drops any fraction, so a width of 1081 also gives 270.
            card.getLayoutParams().width = (int)(screenWidth/4.0);
            card.getLayoutParams().height = (int)(screenWidth/4.0);


        }
    }

    public SaveListAdapter(Context context,List<ImageItem> items){
        this.items = items;
        context.getResources();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    @Override
    public void onBindViewHolder(final SaveViewHolder holder, final int position) {
        // The bitmap is decoded from disk on every bind, on the thread that binds the view, with
        // 500 by 500 passed to BitmapDecoder.
        holder.image.setImageBitmap(BitmapDecoder.decodeSampledBitmap(items.get(position).getPath(), 500, 500));

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });


    }

    @Override
    public SaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_list, parent, false);

        return new SaveViewHolder(view);
    }





}
