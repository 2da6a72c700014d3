/*
 * Holds one file path for the saved-image list; of the constructor's arguments, only the path is
 * kept and read back.
 */
package com.zalberen.emojimaker;

import android.graphics.Bitmap;

public class ImageItem {
    private  String path;

    public ImageItem(String path, boolean isDirectory, Bitmap bmp) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
