/*
 * Keeps a shared static list of stickers in memory and finds them by identifier. findPack fills
 * the list from StickerRepository when it finds it empty, then scans it in order. addPack and
 * getPacks work on that same live list, so every caller shares and changes one state.
 */
package com.zalberen.emojimaker.sticker;

import android.content.Context;
import android.util.Log;

import com.zalberen.emojimaker.prefs.StickerRepository;

import java.util.ArrayList;

/**
 *
 * This class keeps the list of the existing stickers in memory,
 * loading it from storage when it is empty.
 */
public class StickerPackRegistry {

    /**
     * packs is still null while packsOrEmpty runs during class setup, so this always begins as a
     * new empty list.
     */
    public static ArrayList<Sticker> packs = packsOrEmpty();

    public static Sticker findPack(String identifier, Context context) {


        // An empty list triggers a load from storage before the search.
        if (packs.isEmpty()) {
            loadPacks(context);
        }

        Log.w("THIS IS THE ALL STICKER",packs.toString() );

        // Returns the first sticker whose identifier matches, or null after a full scan finds
        // none.
        for (Sticker pack : packs) {
            if (pack.getIdentifier().equals(identifier)) {
                return pack;
            }
        }
        return null;
    }


    private static ArrayList<Sticker> packsOrEmpty() {
        if (packs == null) {
            Log.w("IS PACKS NULL?", "YES");
            return new ArrayList<>();
        } else {
            Log.w("IS PACKS NULL?", "NO");
            return packs;
        }
    }

    // Keeps the current list when nothing was stored
    public static void loadPacks(Context context) {

        ArrayList<Sticker> loaded = StickerRepository.loadStickers(context);

        // A null or empty result keeps the current list. A non-empty result replaces it, which
        // drops stickers added by addPack since the last load.
        if(loaded != null && loaded.size() != 0)
            packs = loaded;

    }

    public static void addPack(Sticker sticker) {
        packs.add(sticker);
    }

    public static ArrayList<Sticker> getPacks() {
        return packs;
    }




}
