/*
 * Builds, once in the constructor, a list of absolute paths for every entry in the app's folder on
 * external storage. The list is reversed from the order listFiles gives, and getView shows each
 * entry as a thumbnail loaded by URI. getItem and getItemId return fixed placeholders, so a
 * position maps to its data only through the public items list.
 */
package com.zalberen.emojimaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalberen.emojimaker.R;
import com.zalberen.emojimaker.imaging.StringHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Static, so one holder field is shared by every adapter instance. getView reassigns it on
	 * each call before using it, so it carries no state from one call to the next.
	 */
	private static ItemHolder holder;
	public ArrayList<StringHolder> items;

	public GalleryAdapter(Context c){
		context = c;
		inflater = LayoutInflater.from(context);
		items = loadItems();
	}
	
	public ArrayList<StringHolder> loadItems(){
		ArrayList<StringHolder> items = new ArrayList<>();
		File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.app_name));
		if(folder.isDirectory()){
			// Nothing is filtered, so subfolders also become items. listFiles gives null when the
			// folder can't be read, and the list then stays empty.
			File files[] = folder.listFiles();		
			if (files != null)
			for(File file : files)	{
				StringHolder holder = new StringHolder();
				holder.setValue(file.getAbsolutePath());
				items.add(holder);
			}
		}
		// listFiles returns entries in no guaranteed order, so the reversed list only flips
		// whatever order the file system gave.
		Collections.reverse(items);
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.adapter_griditemview,null);
			holder = new ItemHolder();
			holder.thumbnail = convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);			
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		// The value is a bare file path with no scheme, which setImageURI loads as a path on disk.
		holder.thumbnail.setImageURI(Uri.parse(items.get(position).getValue()));

		return convertView;
	}
	
	private static class ItemHolder{
		ImageView thumbnail;
	}
}
