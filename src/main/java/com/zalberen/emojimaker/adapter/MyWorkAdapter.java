/*
 * Loads the folder listing once in the constructor and binds each file as a Glide thumbnail. A tap
 * toggles that position in selectedPositions and its sticker layout in selectedViews, with at most
 * five selected at once. After an accepted tap the adapter updates the share icon, counters and
 * count text on the MyWork activity, then rebinds all rows. getSelectedBitmaps captures each
 * selected layout as a bitmap. The context must be a MyWork activity, because the constructor and
 * the click handler both cast it.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalberen.emojimaker.MyWork;
import com.zalberen.emojimaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the app folder's files newest first (their names are timestamps) and lets the user select up to five for
 * capture.
 */
public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyWorkViewHolder> {
    private  Context context;
    /**
     * Sorted by path and then reversed, so index 0 holds the name that sorts last. It is null when
     * the folder can't be listed.
     */
    public  File[] files;
    private String folderPath;
    /**
     * Index-aligned with selectedViews, so entry i in each list comes from the same tap; both
     * lists are always changed together at the same index.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<ConstraintLayout> selectedViews = new ArrayList<>();
    /**
     * Set to false when a tap removes an existing selection, so the same tap doesn't add the item
     * back. It is reset to true once the tap is handled.
     */
    private boolean addPending = true;

    public MyWorkAdapter(Context context) {
        this.context = context;
        folderPath = Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.app_name);
        File file = new File(folderPath);
        Log.e("gifPathFile",":"+file.getAbsolutePath());
        files = file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            files = reverseFiles(files,files.length);
        }
        int count = files != null ? files.length : 0;
        ((MyWork)context).setSelectionVisible(count>0);



    }

    // Reverses the array in place.
    private File [] reverseFiles(File[]files,int size){

        // Swaps mirrored pairs up to the middle. For size 5 it swaps 0↔4 and 1↔3 and leaves 2 in
        // place; for size 0 or 1 the loop doesn't run.
        for(int i = 0; i < size/2; i++)
        {
            File temp = files[i];
            files[i] = files[size - i - 1];
            files[size - i - 1] = temp;
        }
        return files;
    }


    public class MyWorkViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parentLayout = itemView.findViewById(R.id.parentLayout);
        private ImageView thumbnail,selectionIcon;
        ConstraintLayout stickerParent;

        public MyWorkViewHolder(View v) {
            super(v);
            stickerParent = itemView.findViewById(R.id.stickerParent);
            thumbnail= itemView.findViewById(R.id.iv_mywork);
            selectionIcon = itemView.findViewById(R.id.itemSelection);
        }

    }

    @Override
    public int getItemCount() {
        if (files == null || files.length == 0) {

            Toast.makeText(context, " No Saved Files! ", Toast.LENGTH_SHORT).show();
            return 0;
        }
        return files.length;
    }

    public Bitmap captureLayout(final ConstraintLayout layout) {
        // getDrawingCache returns the view's cached bitmap. Copying it into a mutable ARGB_8888
        // bitmap gives a separate result that stays usable after caching is switched off again.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache().copy(Bitmap.Config.ARGB_8888,true);
        layout.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public void onBindViewHolder(final MyWorkViewHolder holder, final int position) {
        Glide
                .with(context)
                .load(files[position])
                .into(holder.thumbnail);
        // Because the holder is not recyclable, the stickerParent stored in selectedViews keeps
        // showing this position's item.
        holder.setIsRecyclable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyWork) context).lastStatus = position;
                // A click on an already selected item deselects it
                for (int i =0;i <selectedPositions.size();i++){
                    // The Integer from the list is unboxed, so == compares values. On a match,
                    // both lists drop index i and i jumps to the size to end the loop. An item is
                    // added only when no match is found, so a position appears at most once.
                    if (position==selectedPositions.get(i)){
                        addPending = false;
                        selectedPositions.remove(i);
                        selectedViews.remove(i);
                        i = selectedPositions.size();
                    }
                }

                // With five selected, a tap on a new item falls to the else branch and only shows
                // a toast. A tap on a selected item removes it first, leaving four, so deselecting
                // still works at the limit.
                if(selectedPositions.size()<5){

                    if (addPending){
                        selectedPositions.add(position);
                        selectedViews.add(holder.stickerParent);
                    }

                    addPending = true;

                    // Both branches show the share icon and the selection count layout; only
                    // counterLayout and countText depend on whether any item is still selected.
                    if(getSelectedCount()>0){
                        ((MyWork) context).shareIcon.setVisibility(View.VISIBLE);
                        ((MyWork) context).selectionCountLayout.setVisibility(View.VISIBLE);
                        ((MyWork) context).counterLayout.setVisibility(View.VISIBLE);
                        ((MyWork) context).countText.setText(getSelectedCount()+"");
                    }else {
                        ((MyWork) context).shareIcon.setVisibility(View.VISIBLE);
                        ((MyWork) context).selectionCountLayout.setVisibility(View.VISIBLE);
                        ((MyWork) context).counterLayout.setVisibility(View.GONE);
                    }
                        notifyDataSetChanged();

                    }else {
                        Toast.makeText(context, "Max limit exceed!", Toast.LENGTH_SHORT).show();
                    }






            }
        });

        for(int i =0; i <selectedPositions.size();i++){
            if (selectedPositions.get(i)==position){
                holder.selectionIcon.setVisibility(View.VISIBLE);
            }
        }

        holder.setIsRecyclable(false);


    }



    @Override
    public MyWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mywork_layout, parent, false);
        return new MyWorkViewHolder(view);
    }

    public ArrayList<Bitmap> getSelectedBitmaps(){
        ArrayList<Bitmap> bmpList = new ArrayList<>();
        // Bitmaps come out in selection order, so the first one is from the earliest tapped item
        // that is still selected.
        for (int i = 0; i < selectedViews.size(); i++){
            bmpList.add(captureLayout(selectedViews.get(i)));
        }
        return bmpList;
    }
    public int getSelectedCount(){
        return selectedPositions.size();
    }

    public void clearSelection(){
        selectedPositions.clear();
        selectedViews.clear();
        notifyDataSetChanged();
    }

}
