/*
 * Saves a bitmap as a WebP file in the app's internal files directory and returns a file URI for
 * it. saveImage creates the folder and builds a name from the sticker name plus ten random
 * letters. It then hands off to writeWebp, which scales the image to 512x512 and re-encodes it at
 * falling quality until the bytes fit under 100,000. The static sequence counter is shared by all
 * calls and is used only in the log.
 */
package com.zalberen.emojimaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Class StickerImageSaver
 *
 * Saves a bitmap as a 512x512 WebP file in the app's internal storage.
 */

public class StickerImageSaver {

    /**
     * Starts at 1 and goes up by one on every call that gets past path building.
     */
    static int sequence = 1;

    /**
     * Writes to filesDir/folderName/stickerName-XXXXXXXXXX.webp. Returns null if any step throws.
     */
    public static Uri saveImage(Bitmap resultBitmap, String folderName, String stickerName, Context context) {

            // Any exception thrown in this block makes the method return null instead of a URI.
            try {

                createDirectory(context.getFilesDir() + "/" + folderName);
                Log.e("Path_is", "Directory:" + context.getFilesDir());


                String path = context.getFilesDir() + "/" + folderName + "/" + stickerName +"-"+randomName()+ ".webp";
                Log.e("Path_is", ":"+sequence+":"+ path);
                sequence++;

                Log.w("Conversion Data: ", "path: " + path);
                writeWebp(path, resultBitmap);

                return Uri.fromFile(new File(path));


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }


    public static String randomName()
    {
        Random rand = new Random();
        StringBuilder sb= new StringBuilder(10);
        for( int i = 0; i<10; i++ )
        {
            // nextInt(25) picks an index from 0 to 24 in the 25-character string, so each of the
            // ten characters is one of those letters.
            sb.append("ABCDEFGHIJKLMOPQRSTUVWXYZ".charAt(rand.nextInt(25)));
        }

        return sb.toString();

    }


    private static void createDirectory(String path) {
        File directory = new File(path);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
    }


    private static void writeWebp(String path, Bitmap image) {

        FileOutputStream out = null;
        ByteArrayOutputStream bos = null;

        try {
            out = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Starting at 100000 means 100000/1000 = 100, so the loop below runs at least once.
        int sizeCalculator = 100000;
        int quality = 100;



        // The output is always 512x512, whatever the input size; the scaled copy replaces the
        // local reference only.
        image = Bitmap.createScaledBitmap(image, 512,512, true);

        //Calculates the WEBP size and if the size is not satisfied re-calculate the quality
        while((sizeCalculator/1000) >= 100){

            // A new buffer on each pass, so bos holds only the last encoding when the loop ends.
            bos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.WEBP, quality, bos);

            // Quality drops by 10 after each encode, trying 100, 90, 80 and so on. Integer
            // division ends the loop once the size is 99,999 bytes or less, since 99999/1000 = 99.
            quality -= 10 ;
            sizeCalculator = bos.toByteArray().length;

            Log.w("IMAGE SIZE IS NOW", sizeCalculator+"");
        }


        try {
            // Writes the last, smallest encoding that the loop produced.
            out.write(bos.toByteArray());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
