package com.zalberen.emojimaker.prefs;

import android.content.Context;
import android.net.Uri;

import com.zalberen.emojimaker.sticker.Sticker;

import h.a.d.g_2;
import h.a.d.j_2;
import h.a.d.k_2;
import h.a.d.l_2;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads and parses the sticker list saved in preferences. The Uri type adapter is registered
 * before parsing so every Uri field goes through UriDeserializer.
 */
public class StickerRepository {

    public static ArrayList<Sticker> loadStickers(Context context){
        // The list lives in the private "StickerMaker" preferences under "stickerbook"; a missing
        // key yields an empty string.
        String json= context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE).getString("stickerbook", "");
        Type type=new h.a.d.z.a<ArrayList<Sticker>>(){}.b();
        g_2 builder = new g_2();
        builder.a(Uri.class, new UriDeserializer());
        ArrayList<Sticker> stickerDataList = builder.a().a(json, type);
        return stickerDataList;
    }


    public static class UriDeserializer implements k_2<Uri> {

        @Override
        public Uri a(l_2 json, Type typeOfT, j_2 context) {
            return Uri.parse(json.toString().replace("\"", ""));
        }
    }
}
