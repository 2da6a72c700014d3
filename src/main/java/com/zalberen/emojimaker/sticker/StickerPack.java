/*
 * Parcelable holder for a sticker pack's identifier, emoji list and version, plus an image URI
 * kept in memory only. writeToParcel and the Parcel constructor must write and read fields in the
 * same order: string, string list, long. CREATOR uses that constructor to rebuild packs.
 */
package com.zalberen.emojimaker.sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *
 * This class represents a Sticker Pack (set of related stickers).
 * The image uri is not written to the parcel.
 */
public class StickerPack implements Parcelable {

    String identifier;
    List<String> emojis;
    /**
     * Never set by the public constructor, so packs built there carry 0.
     */
    long version;
    Uri imageUri;


    public StickerPack(String identifier,Uri image,List<String> emojis) {
        this.identifier = identifier;
        this.emojis = emojis;
        this.imageUri = image;
    }


    /**
     * The read order must match writeToParcel exactly. imageUri is left null because it is never
     * parcelled.
     */
    public StickerPack(Parcel in) {
        identifier = in.readString();
        emojis = in.createStringArrayList();
        version = in.readLong();
    }


    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public String getIdentifier() {
        return identifier;
    }

    public Uri getImageUri(){
        return imageUri;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeStringList(emojis);
        // The version is written last, so it must also be read last.
        dest.writeLong(version);
    }
}
