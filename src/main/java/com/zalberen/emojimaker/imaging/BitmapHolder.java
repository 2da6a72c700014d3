/*
 * Holds one shared Bitmap in a static field, reachable from anywhere.
 */
package com.zalberen.emojimaker.imaging;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap bitmap;
}
