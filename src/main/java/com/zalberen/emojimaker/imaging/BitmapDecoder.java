package com.zalberen.emojimaker.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapDecoder {

  /* calculate the bitmap resize value i.e. divide value */
  private static int calculateInSampleSize(
          BitmapFactory.Options options, int reqHeight, int reqWidth) {

    // get actual height & width of bitmap
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Example: a 4000x3000 image with a 500x500 request has halves 2000x1500. The value goes 1,
    // then 2 (2000>500, 1500>500), then 4 (1000>500, 750>500). It stops at 500x375, so the image
    // decodes at 4, giving 1000x750.
    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight
              && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  /* get a resized bitmap */
  public static Bitmap decodeSampledBitmap(String path, int reqHeight, int reqWidth) {
    // setup the options
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This pass reads only the dimensions into options and allocates no pixels.
    options.inJustDecodeBounds = true;

    // get the path and calculate the sampling size
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);

    // return the resized bitmap
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
  }
}
