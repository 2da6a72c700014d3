/*
 * Shows images from a list of paths in a grid, loaded through Glide. A lock icon appears on cells
 * whose position is past lockThreshold. Cells are reused through a LockedHolder stored as the view
 * tag.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalberen.emojimaker.R;

import java.util.ArrayList;

public class LockedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> paths;
	/**
	 * Public and static, so a change here applies to every LockedAdapter. Only positions strictly
	 * greater than the value show the lock: with 500, position 500 is unlocked and position 501 is
	 * locked.
	 */
	public static int lockThreshold = 500;
	public LockedAdapter(Context c, ArrayList<String> paths){
		this.context 	= c;
		this.paths 	= paths;		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}	
	
	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 	LockedHolder holder = null;
	        if(convertView == null){
	            convertView = inflater.inflate(R.layout.adapter_gridcategory, null);
	            holder = new LockedHolder();
	            holder.image = convertView.findViewById(R.id.grid_itemImage);
	            holder.lockIcon = convertView.findViewById(R.id.lockedImageView);
	            convertView.setTag(holder);
	        } else{
	            holder = (LockedHolder)convertView.getTag();
	        }
	        // Visibility is set both ways on every bind, so a reused cell from a locked position
	        // doesn't keep its icon when it is shown at an unlocked one.
	        holder.lockIcon.setVisibility(lockThreshold<position? View.VISIBLE:View.GONE );
	         // Glide tracks its request per target view, so loading into a reused ImageView
	         // replaces that view's earlier request.
	         Glide.with(context)
	                .load(paths.get(position))
	                .into(holder.image);

		return convertView;
	}
	
	public class LockedHolder{
		ImageView image,lockIcon;
		
	}


}
