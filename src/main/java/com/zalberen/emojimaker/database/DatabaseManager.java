/*
 * Gives the process a single entry point to the category database. initializeInstance must run
 * once with a helper before getInstance is used. acquireDatabase hands out one shared writable
 * connection. The load, reset and save methods pass through to the helper while holding the
 * instance lock, so these calls run one at a time.
 */
package com.zalberen.emojimaker.database;

import android.database.sqlite.SQLiteDatabase;

import com.zalberen.emojimaker.model.CategoryData;
import com.zalberen.emojimaker.model.ImageList;

import java.util.ArrayList;

public class DatabaseManager {
    private static DatabaseManager instance;
    /**
     * Set only by the first initializeInstance call; later calls keep the original helper.
     */
    public static CategoryDatabaseHelper helper;
    private SQLiteDatabase database;
    private Integer openCount = 0;

    public static synchronized void initializeInstance (CategoryDatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    /**
     * Throws until initializeInstance has run.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null)
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        return instance;
    }

    public synchronized SQLiteDatabase acquireDatabase() {
        // Only the first acquire opens the database; later calls, including those from other
        // threads, get the same handle back.
        openCount++;
        if (openCount == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized CategoryData loadCategory (SQLiteDatabase database, String table) {
        return helper.readCategory (database, table);
    }

    public synchronized ArrayList<ImageList> loadSubCategories (SQLiteDatabase database, String table, CategoryData data) {
        return helper.readSubCategories (database, table, data);
    }

    public synchronized void resetTables (SQLiteDatabase database) {
        helper.resetTables(database);
    }

    public synchronized void saveCategories (SQLiteDatabase database, CategoryData data, String cTable, ArrayList<ImageList> sub, String sTable) {
        helper.writeCategories(database, data, cTable, sub, sTable);
    }
}
