/*
 * Stores emoji category rows and their sub-category image rows in a SQLite file, with one category
 * table and one sub-category table for each group (Man and Women). onCreate builds every table
 * from the two column arrays. readCategory fills a CategoryData with one parallel array per
 * column, and readSubCategories then looks up the image rows for each sub-category id in that
 * data. writeCategories inserts both back. Column positions in the arrays double as cursor
 * indices, so reads depend on the tables having been created by onCreate.
 */
package com.zalberen.emojimaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalberen.emojimaker.model.CategoryData;
import com.zalberen.emojimaker.model.ImageList;

import java.util.ArrayList;

public class CategoryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Order matters: onCreate creates the category columns in this order, so readCategory's SELECT
     * * indices 0 to 6 and the keys used by writeCategories refer to the same columns.
     */
    private String[] categoryColumns = {"CategoryName", "SubCategoryId", "Layer_Position", "ViewType", "CategoryType", "NoOfLayer", "ImageName"};
    /**
     * Index 0 is the lookup key; readSubCategories selects indices 1 to 3, so its cursor columns
     * 0, 1 and 2 are ImageName, ImageThumb and ColorCode.
     */
    private String[] subCategoryColumns = {"SubCateId", "ImageName", "ImageThumb", "ColorCode"};

    public CategoryDatabaseHelper(Context context) {
        // Database file name, default cursor factory and schema version 1; raising the version
        // makes Android call onUpgrade, which drops every table and its rows.
        super(context, "SQLiteDatabase.db", null, 1);
    }

    public CategoryData readCategory (SQLiteDatabase database, String table) {
        String selectQuery = "SELECT * FROM "+table;
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Every array is sized to the row count, so an empty table yields zero-length arrays
        // rather than null; with 3 rows, each array has length 3 and is filled at cursor positions
        // 0, 1 and 2.
        String[] names = new String[cursor.getCount()];
        String[] subCategoryIds = new String[cursor.getCount()];
        String[] layerPositions = new String[cursor.getCount()];
        String[] viewTypes = new String[cursor.getCount()];
        String[] categoryTypes = new String[cursor.getCount()];
        String[] layerCounts = new String[cursor.getCount()];
        String[] imageNames = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, relying on the table's column order matching
                // categoryColumns.
                names[cursor.getPosition()] = cursor.getString(0);
                subCategoryIds[cursor.getPosition()] = cursor.getString(1);
                layerPositions[cursor.getPosition()] = cursor.getString(2);
                viewTypes[cursor.getPosition()] = cursor.getString(3);
                categoryTypes[cursor.getPosition()] = cursor.getString(4);
                layerCounts[cursor.getPosition()] = cursor.getString(5);
                imageNames[cursor.getPosition()] = cursor.getString(6);
            } while (cursor.moveToNext());
        }

        cursor.close();

        CategoryData data = new CategoryData();

        data.names = names;
        data.subCategoryIds = subCategoryIds;
        data.layerPositions = layerPositions;
        data.viewTypes = viewTypes;
        data.categoryTypes = categoryTypes;
        data.layerCounts = layerCounts;
        data.imageNames = imageNames;

        // Called only after all seven arrays are assigned, so it sees the complete data.
        data.computeOffsets();

        return data;
    }

    /**
     * Returns exactly one ImageList per entry of subCategoryIds, in the same order, even when no
     * rows match (the list is then empty). writeCategories relies on imageLists.get(i) belonging
     * to subCategoryIds[i].
     */
    public ArrayList<ImageList> readSubCategories(SQLiteDatabase database, String table, CategoryData data) {

        ArrayList<ImageList> imageLists = new ArrayList<>();

        for (int i=0; i<data.subCategoryIds.length; i++) {
            // The table name is concatenated into the SQL while the id is bound as a parameter; an
            // id that appears twice in data is queried again and gets its own copy of the rows.
            String selectQuery = "SELECT "+subCategoryColumns[1]+", "+subCategoryColumns[2]+", "+subCategoryColumns[3]+" FROM "+table+" WHERE "+subCategoryColumns[0]+"=?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{data.subCategoryIds[i]});
            ImageList imageList = new ImageList();
            if (cursor.moveToFirst()) {
                do {
                    imageList.imageNames.add(cursor.getString(0));
                    imageList.imageThumbs.add(cursor.getString(1));
                    imageList.colorCodes.add(cursor.getString(2));
                } while(cursor.moveToNext());
            }
            cursor.close();
            imageLists.add(imageList);
        }
        return imageLists;
    }

    public void resetTables (SQLiteDatabase database) {
        // Only the Man tables are dropped; onCreate then recreates them empty, and because it uses
        // IF NOT EXISTS, the Women tables keep their rows.
        database.execSQL("DROP TABLE IF EXISTS ManCategory");
        database.execSQL("DROP TABLE IF EXISTS ManSubCategory");
        onCreate(database);
    }

    public void writeCategories (SQLiteDatabase database, CategoryData data, String cTable, ArrayList<ImageList> sub, String sTable) {

        // One ContentValues is reused for every insert; clear() before each row keeps the keys of
        // a previous row out of the next one.
        ContentValues values = new ContentValues();
        for (int i=0; i<data.names.length; i++) {
            values.clear();
            values.put(categoryColumns[0], data.names[i]);
            values.put(categoryColumns[1], data.subCategoryIds[i]);
            values.put(categoryColumns[2], data.layerPositions[i]);
            values.put(categoryColumns[3], data.viewTypes[i]);
            values.put(categoryColumns[4], data.categoryTypes[i]);
            values.put(categoryColumns[5], data.layerCounts[i]);
            values.put(categoryColumns[6], data.imageNames[i]);
            database.insert(cTable, null, values);
        }

        // List i is stored under data.subCategoryIds[i], matching the order readSubCategories
        // produces; with ids a and b and lists of 2 and 0 images, two rows are inserted under a
        // and none under b.
        for (int i=0; i<sub.size(); i++) {
            for (int j=0; j<sub.get(i).imageNames.size(); j++) {
                values.clear();
                values.put(subCategoryColumns[0], data.subCategoryIds[i]);
                values.put(subCategoryColumns[1], sub.get(i).imageNames.get(j));
                values.put(subCategoryColumns[2], sub.get(i).imageThumbs.get(j));
                values.put(subCategoryColumns[3], sub.get(i).colorCodes.get(j));
                database.insert(sTable, null, values);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the column clause once for both category tables; with the seven names it reads "
        // ( CategoryName VARCHAR, SubCategoryId VARCHAR, ..., ImageName VARCHAR);".
        String categoryColumnsSql = "";

        for (int i=0; i<categoryColumns.length; i++) {
            if (i == 0) {
                categoryColumnsSql = categoryColumnsSql + " ( " + categoryColumns[i];
            }
            else {
                categoryColumnsSql = categoryColumnsSql + ", " + categoryColumns[i];
            }
            categoryColumnsSql = categoryColumnsSql + " VARCHAR";

            if (i == (categoryColumns.length - 1)) {
                categoryColumnsSql = categoryColumnsSql + ");";
            }
        }

        // IF NOT EXISTS lets resetTables call this method again without touching tables that still
        // exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS ManCategory" + categoryColumnsSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS WomenCategory" + categoryColumnsSql);

        String manSubCategoryColumnsSql = "";
        String womenSubCategoryColumnsSql = "";

        for (int i = 0; i<subCategoryColumns.length; i++) {
            if (i == 0) {
                manSubCategoryColumnsSql = manSubCategoryColumnsSql + " ( " + subCategoryColumns[i];
            }
            else {
                manSubCategoryColumnsSql = manSubCategoryColumnsSql + ", " + subCategoryColumns[i];
            }

            manSubCategoryColumnsSql = manSubCategoryColumnsSql + " VARCHAR";

            if (i == (subCategoryColumns.length - 1)) {
                manSubCategoryColumnsSql = manSubCategoryColumnsSql + ");";
            }
        }

        // Built exactly like manSubCategoryColumnsSql, so both sub-category tables share one schema.
        for (int i = 0; i<subCategoryColumns.length; i++) {
            if (i == 0) {
                womenSubCategoryColumnsSql = womenSubCategoryColumnsSql + " ( " + subCategoryColumns[i];
            }
            else {
                womenSubCategoryColumnsSql = womenSubCategoryColumnsSql + ", " + subCategoryColumns[i];
            }

            womenSubCategoryColumnsSql = womenSubCategoryColumnsSql + " VARCHAR";

            if (i == (subCategoryColumns.length - 1)) {
                womenSubCategoryColumnsSql = womenSubCategoryColumnsSql + ");";
            }
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS ManSubCategory" + manSubCategoryColumnsSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS WomenSubCategory" + womenSubCategoryColumnsSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before recreation, so an upgrade discards all stored rows.
        db.execSQL("DROP TABLE IF EXISTS ManCategory");
        db.execSQL("DROP TABLE IF EXISTS WomenCategory");
        db.execSQL("DROP TABLE IF EXISTS ManSubCategory");
        db.execSQL("DROP TABLE IF EXISTS WomenSubCategory");
        onCreate(db);
    }
}
