/*
 * Answers the content queries WhatsApp makes for sticker packs and opens their image files,
 * reading every pack from StickerPackRegistry. A UriMatcher filled in onCreate maps each path to
 * one of four codes. query turns the metadata and sticker codes into MatrixCursor rows,
 * openAssetFile resolves a pack id and file name to a file on disk, and getType names the MIME
 * type. Packs here are Sticker objects and each sticker in them is a StickerPack. Inserts, deletes
 * and updates are refused.
 */
package com.zalberen.emojimaker.sp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.zalberen.emojimaker.sticker.Sticker;
import com.zalberen.emojimaker.sticker.StickerPack;
import com.zalberen.emojimaker.sticker.StickerPackRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the sticker packs to WhatsApp under its sticker contract: metadata (all packs),
 * metadata/<id>, stickers/<id>, and the tray and sticker files as stickers_asset/<id>/<file>.
 */
public class StickerContentProvider extends ContentProvider {
    static final String AUTHORITY = "com.zalberen.emojimaker.sp.StickerContentProvider";
    /**
     * Codes returned by the matcher; a path that fits none of the patterns gives NO_MATCH, which
     * query and getType reject.
     */
    private static final int METADATA = 1, METADATA_SINGLE_PACK = 2, STICKERS = 3, STICKERS_ASSET = 4;
    /**
     * The column order here must match the order of values in packCursor's rows.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers"};
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "metadata", METADATA);
        matcher.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        matcher.addURI(AUTHORITY, "stickers/*", STICKERS);
        // The two wildcards put the pack id in path segment 1 and the file name in segment 2,
        // which openAssetFile reads by index.
        matcher.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case METADATA:
                // Only the full listing loads packs when the registry is empty; the single-pack
                // and sticker branches go through findPack instead.
                if (StickerPackRegistry.getPacks().isEmpty()) {
                    StickerPackRegistry.loadPacks(getContext());
                }
                return packCursor(StickerPackRegistry.getPacks());
            case METADATA_SINGLE_PACK:
                List<Sticker> packs = new ArrayList<>();
                Sticker pack = StickerPackRegistry.findPack(uri.getLastPathSegment(), getContext());
                // An unknown id gives an empty cursor, not an error.
                if (pack != null) {
                    packs.add(pack);
                }
                return packCursor(packs);
            case STICKERS:
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                Sticker stickerPack = StickerPackRegistry.findPack(uri.getLastPathSegment(), getContext());
                if (stickerPack != null) {
                    for (StickerPack sticker : stickerPack.getStickers()) {
                        // Each row holds the sticker's file name and its emojis joined by commas,
                        // so two emojis become one "a,b" string.
                        cursor.addRow(new Object[]{sticker.getIdentifier(), TextUtils.join(",", sticker.getEmojis())});
                    }
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor packCursor(List<Sticker> packs) {
        MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
        for (Sticker pack : packs) {
            // The icon column carries only the tray image's file name, which openAssetFile later
            // matches against the tray image. The version column is the sticker count, so a pack
            // with 3 stickers reports "3" and adding a sticker changes it. The last column is 0.
            cursor.addRow(new Object[]{pack.getIdentifier(), pack.getName(), pack.getPublisher(),
                    pack.getTrayImage().getLastPathSegment(), "", "", pack.getPublisherEmail(),
                    pack.getPublisherWebsite(), pack.getPrivacyPolicyWebsite(),
                    pack.getLicenseAgreementWebsite(), String.valueOf(pack.getStickers().size()), 0});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // Anything but a stickers_asset path is refused before the segments are read, so
        // segments.get(2) below always exists.
        if (matcher.match(uri) != STICKERS_ASSET) {
            throw new FileNotFoundException("Not a sticker file: " + uri);
        }
        Sticker pack = StickerPackRegistry.findPack(segments.get(1), getContext());
        String fileName = segments.get(2);
        Uri file = null;
        // The tray image is used when its name matches. Otherwise the stickers are scanned, and
        // since the loop does not break, the last sticker whose identifier equals the name is
        // used.
        if (pack != null && fileName.equals(pack.getTrayImage().getLastPathSegment())) {
            file = pack.getTrayImage();
        } else if (pack != null) {
            for (StickerPack sticker : pack.getStickers()) {
                if (fileName.equals(sticker.getIdentifier())) {
                    file = sticker.getImageUri();
                }
            }
        }
        // Covers both an unknown pack and a name that matches neither the tray image nor any
        // sticker.
        if (file == null) {
            throw new FileNotFoundException("No sticker file " + fileName + " in " + uri);
        }
        // The file is opened read-only from the Uri's path, and the descriptor spans the whole
        // file from offset 0 with its length left unknown.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(file.getPath()),
                ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Any asset name not ending in .png, such as a.webp, is reported as WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; all three write operations throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
