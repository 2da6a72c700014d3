package com.zalberen.emojimaker.sticker;

import android.content.Context;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker pack as WhatsApp reads it from StickerContentProvider: its details, tray image and
 * stickers, each sticker a StickerPack item named by its file. The pack list is kept in the
 * "StickerMaker" preferences under "stickerbook", where StickerRepository reads it back.
 */
public class Sticker {
    String identifier;
    String name;
    String publisher;
    Uri trayImageUri;
    String publisherEmail;
    String publisherWebsite;
    String privacyPolicyWebsite;
    String licenseAgreementWebsite;
    List<StickerPack> stickers = new ArrayList<>();

    public Sticker(String identifier, String name, String publisher, Uri trayImageUri,
                   String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                   String licenseAgreementWebsite, Context context) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri = trayImageUri;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    /**
     * Adds the sticker file and saves the registered packs, this one among them.
     */
    public void addSticker(Uri uri, Context context) {
        stickers.add(new StickerPack(uri.getLastPathSegment(), uri, new ArrayList<String>()));
        ArrayList<Sticker> packs = new ArrayList<>(StickerPackRegistry.getPacks());
        if (!packs.contains(this)) {
            packs.add(this);
        }
        String json = new GsonBuilder()
                .registerTypeHierarchyAdapter(Uri.class, (JsonSerializer<Uri>) (src, type, ctx) -> new JsonPrimitive(src.toString()))
                .create().toJson(packs);
        context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE).edit().putString("stickerbook", json).apply();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public Uri getTrayImage() {
        return trayImageUri;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public List<StickerPack> getStickers() {
        return stickers;
    }
}
