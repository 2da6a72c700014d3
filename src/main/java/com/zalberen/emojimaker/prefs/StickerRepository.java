/*
 * Reads the saved sticker list as JSON from the StickerMaker shared preferences and turns it back
 * into Sticker objects with Gson, using a custom adapter for Uri fields.
 */
package com.zalberen.emojimaker.prefs;

import android.content.Context;
import android.net.Uri;

import com.zalberen.emojimaker.sticker.Sticker;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StickerRepository {

    public static ArrayList<Sticker> loadStickers(Context context){
        // With nothing saved, the default is an empty string, for which Gson returns null, so
        // callers can get null rather than an empty list.
        String json= context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE).getString("stickerbook", "");
        Type type=new TypeToken<ArrayList<Sticker>>(){}.getType();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Uri.class, new UriDeserializer());
        return builder.create().fromJson(json, type);
    }


    public static class UriDeserializer implements JsonDeserializer<Uri> {

        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // toString returns the element's JSON text including its surrounding quote marks,
            // which are stripped before parsing.
            return Uri.parse(json.toString().replace("\"", ""));
        }
    }
}
