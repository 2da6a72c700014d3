/*
 * Fills a grid with color swatches, one per string in the list, by setting each cell's image
 * background to the parsed color. Cells are reused through a ColorHolder stored as the view tag,
 * so findViewById runs only when a new cell is inflated.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalberen.emojimaker.R;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> colors;
	
	public ColorAdapter(Context c, ArrayList<String> colors){
		this.context 	= c;
		this.colors 	= colors;		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}	
	
	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the color string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 	ColorHolder holder = null;
	        if(convertView == null){
	            convertView = inflater.inflate(R.layout.adapter_gridcategory, null);
	            holder = new ColorHolder();
	            holder.image = convertView.findViewById(R.id.grid_itemImage);	           
	            convertView.setTag(holder);
	        } else{
	            holder = (ColorHolder)convertView.getTag();
	        }
	        // Color.parseColor accepts strings such as "#FF0000" or "#80FF0000". It throws
	        // IllegalArgumentException on text it can't read, which ends getView with that
	        // exception.
	        holder.image.setBackgroundColor(Color.parseColor(colors.get(position)));
		return convertView;
	}
	
	public class ColorHolder{
		ImageView image;
	}


}
