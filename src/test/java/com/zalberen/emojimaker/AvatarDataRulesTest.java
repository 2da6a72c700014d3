/*
 * Checks CategoryDatabaseHelper, XmlParser and CategoryData.computeOffsets directly against a
 * Robolectric database and small inputs, without any web service.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalberen.emojimaker.database.CategoryDatabaseHelper;
import com.zalberen.emojimaker.model.CategoryData;
import com.zalberen.emojimaker.model.ImageList;
import com.zalberen.emojimaker.server.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the avatar data rests on: the SQLite cache, the XML reading and the layer offsets. */
@RunWith(RobolectricTestRunner.class)
public class AvatarDataRulesTest {

    @Test
    public void tablesGiveBackWhatWasWrittenAndResetKeepsTheWomenTables() {
        CategoryDatabaseHelper helper = new CategoryDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        CategoryData data = new CategoryData();
        ArrayList<ImageList> items = new ArrayList<>();
        for (String id : data.subCategoryIds) {
            ImageList list = new ImageList();
            list.imageNames.add("http://x/" + id + ".png");
            list.imageThumbs.add("http://x/" + id + "_t.png");
            list.colorCodes.add("#0000" + id + "0");
            items.add(list);
        }
        helper.writeCategories(db, data, "ManCategory", items, "ManSubCategory");
        // Copied before the women write, so the check below compares against the man types as they
        // were written.
        String[] manTypes = data.viewTypes.clone();
        CategoryData women = new CategoryData();
        // The women data gets its own view types, all OtherView, unlike the man types kept above.
        women.viewTypes = new String[women.names.length];
        Arrays.fill(women.viewTypes, "OtherView");
        helper.writeCategories(db, women, "WomenCategory", items, "WomenSubCategory");

        CategoryData read = helper.readCategory(db, "ManCategory");
        // This read comes after the man read and its result is discarded. The man assertions below
        // must still hold, so one read must not change another read's result.
        helper.readCategory(db, "WomenCategory");
        assertArrayEquals(manTypes, read.viewTypes);
        assertArrayEquals(data.names, read.names);
        assertArrayEquals(data.layerCounts, read.layerCounts);
        assertEquals(data.imageNames[3], read.imageNames[3]);
        ArrayList<ImageList> readItems = helper.readSubCategories(db, "ManSubCategory", read);
        // Expects the third subcategory list read back to be the one written for id "2".
        assertEquals(Arrays.asList("http://x/2.png"), readItems.get(2).imageNames);
        assertEquals(Arrays.asList("#000020"), readItems.get(2).colorCodes);

        // Reset empties the man tables only: the women category table keeps one row per name and
        // the women subcategory table keeps one row per item list.
        helper.resetTables(db);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ManCategory"));
        assertEquals(data.names.length, DatabaseUtils.queryNumEntries(db, "WomenCategory"));
        assertEquals(DatabaseUtils.queryNumEntries(db, "WomenSubCategory"), items.size());
    }

    @Test
    public void xmlParserTakesTheFirstDescendantAndGivesEmptyOrNull() {
        XmlParser parser = new XmlParser();
        Document dom = parser.parseXml("<a><Category><b><Name>deep</Name></b><Name>direct</Name></Category></a>");
        // "deep" comes before "direct" in document order, so the first Name descendant is returned
        // even when it is nested. A missing tag gives an empty string, and malformed XML gives
        // null.
        assertEquals("deep", parser.getChildText(dom.getDocumentElement(), "Name"));
        assertEquals("", parser.getChildText(dom.getDocumentElement(), "Message"));
        assertNull(parser.parseXml("<a><Category></a>"));
    }

    @Test
    public void offsetsPointAtEachCategorysFirstLayer() {
        CategoryData data = new CategoryData();
        data.layerCounts = new String[]{"1", "3", "0", "2"};
        // Each offset is the sum of the counts before it: 0, then 0+1=1, 1+3=4, 4+0=4. The last
        // count, 2, adds to no offset.
        data.computeOffsets();
        assertEquals(Arrays.asList(0, 1, 4, 4), data.offsets);
    }
}
