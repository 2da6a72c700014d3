/*
 * Lists the GIF files and non-empty subfolders of the app's folder on external storage in a
 * four-column grid, and records the path of the tapped item. onCreate inflates the layout and
 * calls showSavedImages. showSavedImages builds the entries with loadEntries, attaches a
 * SaveListAdapter and a grid layout manager, and registers a click listener that writes the tapped
 * entry's path into selectedPath.
 */
package com.zalberen.emojimaker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberen.emojimaker.adapter.SaveListAdapter;
import com.zalberen.emojimaker.listener.OnItemClickListener;
import com.zalberen.emojimaker.imaging.BitmapDecoder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class SaveImages extends AppCompatActivity {

    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so the last tapped path stays set across instances of the activity until another tap
     * replaces it.
     */
    public static String selectedPath;
    List<ImageItem> entries;


    private List<ImageItem> loadEntries(String path){
        List<ImageItem> directoryEntries = new ArrayList<>();
        File directory = new File(path);
        File [] files = directory.listFiles(new ImageFileFilter() );
        if (files!=null)
        for (File file : files) {
            // A directory is kept only if it holds at least one GIF or subfolder. Because the
            // filter accepts every directory, a folder holding only empty subfolders still counts.
            if (file.isDirectory()&& file.listFiles(new ImageFileFilter()).length>0){
                directoryEntries.add(new ImageItem(file.getAbsolutePath(),true, null));
            }else if (file.isFile()) {
                Bitmap bmp=  BitmapDecoder.decodeSampledBitmap(file.getAbsolutePath(),500,500);
                directoryEntries.add(new ImageItem(file.getAbsolutePath(),false, bmp));
            }
        }

        return  directoryEntries;
    }

    private boolean isGifPath(String path) {
        return (path.endsWith(".gif"));
    }

    /**
     * Accepts every directory and any file whose absolute path ends in ".gif". The check is
     * case-sensitive, so "A.GIF" is rejected.
     */
    class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if(file.isDirectory())
                return true;
            if (isGifPath(file.getAbsolutePath()))
                return true;
            return false;
        }
    }

    private void showSavedImages(String path){
        Log.e("saveImage","savepath"+path);
        entries = loadEntries(path);
        final SaveListAdapter adapter = new SaveListAdapter(getApplicationContext(), entries);
        layoutManager = new GridLayoutManager(SaveImages.this,4);
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPath = entries.get(position).getPath();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_images);
        recyclerView = findViewById(R.id.recyclerView);
        // The path joins the external storage root, the app name from resources, a separator and
        // "/". For example, root "/storage/emulated/0" and name "Emoji" give
        // "/storage/emulated/0/Emoji//", which File normalizes to a single trailing directory.
        showSavedImages(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) +File.separator + "/");
        recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "item click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }
}
