/*
 * Stores and reads status items and categories in a local SQLite database, built on
 * SQLiteOpenHelper so the platform runs onCreate the first time the file is opened. The CREATE
 * statements and the table names used by the readers come from the shared Config.statusItem and
 * Config.categoryItem objects, while inserts and updates take the table name from the item passed
 * in. Statuses live in an "all" table and a favourites table, plus per-category tables named
 * category_ followed by the category; categories have a single table. Writers name each column in
 * ContentValues, but readers map columns by position, so the table definitions must keep id at
 * index 0 through addby at index 14. Insert, delete and exists-check methods close the database
 * after use, readers close only their cursor, and updates close neither.
 */
package com.dalbetix.status.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalbetix.status.Config;
import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.Items.StatusItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One handler per Context; SQLiteOpenHelper opens the file lazily, on the first
 * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = Config.SqLiteDbName;

    /**
     * onUpgrade runs only when this number is raised above the version stored in the database
     * file.
     */
    private static final int DATABASE_VERSION = 1;

    public SQLiteDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file has no schema yet, and creates the three fixed tables. Per-category
     * tables used by addStatusByCat are not created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Config.statusItem.getCreateTableAll());
        db.execSQL(Config.statusItem.getCreateTableFev());
        db.execSQL(Config.categoryItem.getStatusCreateTable());
    }

    /**
     * Called only after DATABASE_VERSION is raised above the stored version, so with the value 1
     * it never runs. It drops nothing, so existing rows stay in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(Config.statusItem.getCreateTableAll());
        db.execSQL(Config.statusItem.getCreateTableFev());
        db.execSQL(Config.categoryItem.getStatusCreateTable());
    // Create tables again
        onCreate(db);
    }


    /**
     * Copies all fifteen columns, including id and addby, into the item's "all" table. insert
     * reports failure only through its return value, which is dropped here, so a caller can use
     * checkStatusExit beforehand to learn whether the id is already stored.
     */
    public void addStatus(StatusItem statusItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", statusItem.getId());
        contentValues.put("status_id", statusItem.getStatus_id());
        contentValues.put("profile_id", statusItem.getProfile_id());
        contentValues.put("profile_img_thmb", statusItem.getProfile_img_thmb());
        contentValues.put("profile_img", statusItem.getProfile_img());
        contentValues.put("profile_name", statusItem.getProfile_name());
        contentValues.put("profile_status", statusItem.getProfile_status());
        contentValues.put("profile_email", statusItem.getProfile_email());
        contentValues.put("category_id", statusItem.getCategory_id());
        contentValues.put("status_txt", statusItem.getStatus_txt());
        contentValues.put("status_img_thmb", statusItem.getStatus_img_thmb());
        contentValues.put("status_img", statusItem.getStatus_img());
        contentValues.put("status_type", statusItem.getStatus_type());
        contentValues.put("fav", statusItem.getFav());
        contentValues.put("addby", statusItem.getAddBy());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(statusItem.getTableNameAll(), null, contentValues);
        db.close();
    }

    /**
     * Leaves out id and addby, so those two columns get whatever the favourites table definition
     * supplies rather than the item's values. Favourite rows are later found by status_id in
     * checkStatusExitFev and updateStatusFev.
     */
    public void addStatusInFev(StatusItem statusItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status_id", statusItem.getStatus_id());
        contentValues.put("profile_id", statusItem.getProfile_id());
        contentValues.put("profile_img_thmb", statusItem.getProfile_img_thmb());
        contentValues.put("profile_img", statusItem.getProfile_img());
        contentValues.put("profile_name", statusItem.getProfile_name());
        contentValues.put("profile_status", statusItem.getProfile_status());
        contentValues.put("profile_email", statusItem.getProfile_email());
        contentValues.put("category_id", statusItem.getCategory_id());
        contentValues.put("status_txt", statusItem.getStatus_txt());
        contentValues.put("status_img_thmb", statusItem.getStatus_img_thmb());
        contentValues.put("status_img", statusItem.getStatus_img());
        contentValues.put("status_type", statusItem.getStatus_type());
        contentValues.put("fav", statusItem.getFav());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(statusItem.getTableNameFev(), null, contentValues);
        db.close();
    }

    /**
     * The target table is built by concatenation, so category "7" writes to category_7. That table
     * is not made by onCreate and must already exist; otherwise SQLiteDatabase.insert logs the
     * error and returns -1, which is dropped here. The category string goes into the SQL name
     * unescaped, so it must form a valid table name.
     */
    public void addStatusByCat(String category, StatusItem statusItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", statusItem.getId());
        contentValues.put("status_id", statusItem.getStatus_id());
        contentValues.put("profile_id", statusItem.getProfile_id());
        contentValues.put("profile_img_thmb", statusItem.getProfile_img_thmb());
        contentValues.put("profile_img", statusItem.getProfile_img());
        contentValues.put("profile_name", statusItem.getProfile_name());
        contentValues.put("profile_status", statusItem.getProfile_status());
        contentValues.put("profile_email", statusItem.getProfile_email());
        contentValues.put("category_id", statusItem.getCategory_id());
        contentValues.put("status_txt", statusItem.getStatus_txt());
        contentValues.put("status_img_thmb", statusItem.getStatus_img_thmb());
        contentValues.put("status_img", statusItem.getStatus_img());
        contentValues.put("status_type", statusItem.getStatus_type());
        contentValues.put("fav", statusItem.getFav());
        contentValues.put("addby", statusItem.getAddBy());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("category_" + category, null, contentValues);
        db.close();
    }

    /**
     * Writes the four category columns in the order getAllStatusCategory later reads them by
     * position: id, cover, img, name.
     */
    public void addStatusCategory(CategoryItem categoryItem) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryItem.getCategory_id());
        values.put("category_cover",categoryItem.getCategory_cover());
        values.put("category_img", categoryItem.getCategory_img());
        values.put("category_name", categoryItem.getCategory_name());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(categoryItem.getStatusTableName(), null, values);
        db.close();
    }

    /**
     * Same columns and same target table as addStatusCategory, so the two calls give identical
     * results.
     */
    public void addCategory(CategoryItem categoryItem) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryItem.getCategory_id());
        values.put("category_cover",categoryItem.getCategory_cover());
        values.put("category_img", categoryItem.getCategory_img());
        values.put("category_name", categoryItem.getCategory_name());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(categoryItem.getStatusTableName(), null, values);
        db.close();
    }

    /**
     * Removes every row but keeps the table, so later addCategory calls insert into an empty
     * table.
     */
    public void deleteAllCategory(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ Config.categoryItem.getStatusTableName());
        db.close();
    }

    /**
     * Matches favourites rows on status_id. The "" + id conversion turns a null id into the text
     * "null", so a null only matches a row whose status_id is that text. Cursor and database are
     * closed on both return paths.
     */
    public boolean checkStatusExitFev(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Config.statusItem.getTableNameFev() + " WHERE status_id =?", new String[]{"" + id});
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }

    /**
     * Matches the "all" table on the id column, while checkStatusExitByStatusId below uses
     * status_id; the two are separate columns, so pick the one that matches the key the caller
     * holds.
     */
    public boolean checkStatusExit(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE id =?", new String[]{"" + id});
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }

    public boolean checkStatusExitByStatusId(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE status_id =?", new String[]{"" + id});
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }

    /**
     * Returns true as soon as any row in the category table has this category_id; the row's
     * contents are not read.
     */
    public boolean checkDpCategoryExit(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Config.categoryItem.getStatusTableName() + " WHERE category_id =?", new String[]{"" + id});
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }

    /**
     * Only one filter is applied per call. When type or catId is empty, the first non-empty of
     * type, catId, cat, profileId and fev is used, and with none of them the whole table is
     * returned. With both type and catId set, status_type and category_id must both match.
     */
    public List<StatusItem> getAllStatus(String type, String catId, String cat, String profileId, String fev) {
        List<StatusItem> statusList = new ArrayList<>();
        String selectQuery = null;
        String[] selectionArgs = null;
        // For example, type "", catId "", cat "", profileId "" and fev "1" selects favourites rows
        // with fav = 1, the only branch that reads the favourites table; type "video" with catId
        // "4" skips this block and requires both columns to match.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(catId)) {
            if (!TextUtils.isEmpty(type)) {
                selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE status_type = ?";
                selectionArgs = new String[]{"" + type};
            } else if (!TextUtils.isEmpty(catId)) {
                selectQuery = "SELECT  * FROM " + Config.statusItem.getTableNameAll() + " WHERE category_id = ?";
                selectionArgs = new String[]{"" + catId};
            } else if (!TextUtils.isEmpty(cat)) {
                selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE status_category = ?";
                selectionArgs = new String[]{"" + cat};
            } else if (!TextUtils.isEmpty(profileId)) {
                selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE profile_id = ?";
                selectionArgs = new String[]{"" + profileId};
            } else if (!TextUtils.isEmpty(fev)) {
                selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameFev() + " WHERE fav = ?";
                selectionArgs = new String[]{"" + fev};
            } else
                selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameAll();
        } else if (TextUtils.isEmpty(type)) {
            selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE category_id = ?";
            selectionArgs = new String[]{"" + catId};
        } else {
            selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameAll() + " WHERE status_type = ? AND category_id = ?";
            selectionArgs = new String[]{"" + type, "" + catId};
        }

        // SELECT * rows are mapped by position, index 0 id through 14 addby, so reordering columns
        // in the table definitions shifts every field below. The database is left open after the
        // cursor closes.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        while (cursor.moveToNext()) {
            StatusItem statusItem = new StatusItem();
            statusItem.setId(cursor.getString(0));
            statusItem.setStatus_id(cursor.getString(1));
            statusItem.setProfile_id(cursor.getString(2));
            statusItem.setProfile_img_thmb(cursor.getString(3));
            statusItem.setProfile_img(cursor.getString(4));
            statusItem.setProfile_name(cursor.getString(5));
            statusItem.setProfile_status(cursor.getString(6));
            statusItem.setProfile_email(cursor.getString(7));
            statusItem.setCategory_id(cursor.getString(8));
            statusItem.setStatus_txt(cursor.getString(9));
            statusItem.setStatus_img_thmb(cursor.getString(10));
            statusItem.setStatus_img(cursor.getString(11));
            statusItem.setStatus_type(cursor.getString(12));
            statusItem.setFav(cursor.getInt(13));
            statusItem.setAddBy(cursor.getInt(14));
            statusList.add(statusItem);
        }
        cursor.close();
        return statusList;
    }

    /**
     * Rows are prepended with add(0, ...), so the list is the reverse of cursor order: rows A, B,
     * C come back as C, B, A. Only rows with fav = 1 are returned, even though the table already
     * holds favourites.
     */
    public List<StatusItem> getAllFevStatus() {
        List<StatusItem> statusList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + Config.statusItem.getTableNameFev() + " WHERE fav = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            StatusItem statusItem = new StatusItem();
            statusItem.setId(cursor.getString(0));
            statusItem.setStatus_id(cursor.getString(1));
            statusItem.setProfile_id(cursor.getString(2));
            statusItem.setProfile_img_thmb(cursor.getString(3));
            statusItem.setProfile_img(cursor.getString(4));
            statusItem.setProfile_name(cursor.getString(5));
            statusItem.setProfile_status(cursor.getString(6));
            statusItem.setProfile_email(cursor.getString(7));
            statusItem.setCategory_id(cursor.getString(8));
            statusItem.setStatus_txt(cursor.getString(9));
            statusItem.setStatus_img_thmb(cursor.getString(10));
            statusItem.setStatus_img(cursor.getString(11));
            statusItem.setStatus_type(cursor.getString(12));
            statusItem.setFav(cursor.getInt(13));
            statusItem.setAddBy(cursor.getInt(14));
            statusList.add(0,statusItem);
        }
        cursor.close();
        return statusList;
    }

    /**
     * Looks up status_id in the "all" table. With several matches each row overwrites the
     * previous, so the last one wins; with none, the freshly built StatusItem is returned rather
     * than null, so a miss shows only through its empty fields. addby at index 14 is not read and
     * keeps the item's default.
     */
    public StatusItem getSingleStatus(String id) {
        StatusItem statusItem = new StatusItem();
        String selectQuery = "SELECT  * FROM " + Config.statusItem.getTableNameAll() + " WHERE status_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"" + id});
        while (cursor.moveToNext()) {
            statusItem.setId(cursor.getString(0));
            statusItem.setStatus_id(cursor.getString(1));
            statusItem.setProfile_id(cursor.getString(2));
            statusItem.setProfile_img_thmb(cursor.getString(3));
            statusItem.setProfile_img(cursor.getString(4));
            statusItem.setProfile_name(cursor.getString(5));
            statusItem.setProfile_status(cursor.getString(6));
            statusItem.setProfile_email(cursor.getString(7));
            statusItem.setCategory_id(cursor.getString(8));
            statusItem.setStatus_txt(cursor.getString(9));
            statusItem.setStatus_img_thmb(cursor.getString(10));
            statusItem.setStatus_img(cursor.getString(11));
            statusItem.setStatus_type(cursor.getString(12));
            statusItem.setFav(cursor.getInt(13));
        }
        cursor.close();
        return statusItem;
    }

    /**
     * Keyed on id rather than status_id, unlike checkStatusExitFev and updateStatusFev, so the
     * caller must pass the favourites row's own id. Same last-row-wins and empty-item behaviour as
     * getSingleStatus.
     */
    public StatusItem getSingleStatusFev(String id) {
        StatusItem statusItem = new StatusItem();
        String selectQuery = "SELECT  * FROM " + Config.statusItem.getTableNameFev() + " WHERE id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"" + id});
        while (cursor.moveToNext()) {
            statusItem.setId(cursor.getString(0));
            statusItem.setStatus_id(cursor.getString(1));
            statusItem.setProfile_id(cursor.getString(2));
            statusItem.setProfile_img_thmb(cursor.getString(3));
            statusItem.setProfile_img(cursor.getString(4));
            statusItem.setProfile_name(cursor.getString(5));
            statusItem.setProfile_status(cursor.getString(6));
            statusItem.setProfile_email(cursor.getString(7));
            statusItem.setCategory_id(cursor.getString(8));
            statusItem.setStatus_txt(cursor.getString(9));
            statusItem.setStatus_img_thmb(cursor.getString(10));
            statusItem.setStatus_img(cursor.getString(11));
            statusItem.setStatus_type(cursor.getString(12));
            statusItem.setFav(cursor.getInt(13));
        }
        cursor.close();
        return statusItem;
    }


    /**
     * Reads the category table in storage order, mapping positions 0 to 3 to id, cover, img and
     * name. getAllStatusCategory runs the same query and builds the same list.
     */
    public List<CategoryItem> getAllDpCategory() {
        List<CategoryItem> catList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + Config.categoryItem.getStatusTableName();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCategory_id(cursor.getString(0));
            categoryItem.setCategory_cover(cursor.getString(1));
            categoryItem.setCategory_img(cursor.getString(2));
            categoryItem.setCategory_name(cursor.getString(3));
            catList.add(categoryItem);
        }
        cursor.close();
        return catList;
    }

    /**
     * Only the id column is read, in the order the cursor returns rows, since the query has no
     * ORDER BY. Index 1 gets the first row's id and index 0 the last row's: ids 5, 6, 9 give {"9",
     * "5"}. With one row index 0 stays "", and with an empty table both entries are "".
     */
    public String[] getDbSizeId() {
        final String[] size = {"", ""};
        String selectQuery = "SELECT id FROM " + Config.statusItem.getTableNameAll();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean first = true;
        while (cursor.moveToNext()) {
            if (first) {
                size[1] = cursor.getString(0);
                first = false;
            }else{
                size[0] = cursor.getString(0);
            }
        }
        cursor.close();
        return size;
    }

    /**
     * Same query and mapping as getAllDpCategory; both return every row of the single category
     * table.
     */
    public List<CategoryItem> getAllStatusCategory() {
        List<CategoryItem> catList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + Config.categoryItem.getStatusTableName();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCategory_id(cursor.getString(0));
            categoryItem.setCategory_cover(cursor.getString(1));
            categoryItem.setCategory_img(cursor.getString(2));
            categoryItem.setCategory_name(cursor.getString(3));
            catList.add(categoryItem);
        }
        cursor.close();
        return catList;
    }

    /**
     * Rewrites thirteen columns of the "all" table rows whose status_id matches; id and addby are
     * left unchanged. If no row matches, update changes nothing and adds no row, so a status not
     * yet stored needs addStatus.
     */
    public void updateStatus(StatusItem statusItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status_id", statusItem.getStatus_id());
        values.put("profile_id", statusItem.getProfile_id());
        values.put("profile_img_thmb", statusItem.getProfile_img_thmb());
        values.put("profile_img", statusItem.getProfile_img());
        values.put("profile_name", statusItem.getProfile_name());
        values.put("profile_status", statusItem.getProfile_status());
        values.put("profile_email", statusItem.getProfile_email());
        values.put("category_id", statusItem.getCategory_id());
        values.put("status_txt", statusItem.getStatus_txt());
        values.put("status_img_thmb", statusItem.getStatus_img_thmb());
        values.put("status_img", statusItem.getStatus_img());
        values.put("status_type", statusItem.getStatus_type());
        values.put("fav", statusItem.getFav());
        // Unlike the readers, the id is not wrapped in "" + ..., so a null status_id becomes a
        // null bind argument, which SQLiteDatabase rejects with IllegalArgumentException.
        db.update(statusItem.getTableNameAll(), values, "status_id = ?", new String[]{statusItem.getStatus_id()});
    }

    /**
     * Same thirteen columns and status_id match as updateStatus, applied to the favourites table;
     * it changes nothing when no favourite with that status_id exists.
     */
    public void updateStatusFev(StatusItem statusItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status_id", statusItem.getStatus_id());
        values.put("profile_id", statusItem.getProfile_id());
        values.put("profile_img_thmb", statusItem.getProfile_img_thmb());
        values.put("profile_img", statusItem.getProfile_img());
        values.put("profile_name", statusItem.getProfile_name());
        values.put("profile_status", statusItem.getProfile_status());
        values.put("profile_email", statusItem.getProfile_email());
        values.put("category_id", statusItem.getCategory_id());
        values.put("status_txt", statusItem.getStatus_txt());
        values.put("status_img_thmb", statusItem.getStatus_img_thmb());
        values.put("status_img", statusItem.getStatus_img());
        values.put("status_type", statusItem.getStatus_type());
        values.put("fav", statusItem.getFav());
        db.update(statusItem.getTableNameFev(), values, "status_id = ?", new String[]{statusItem.getStatus_id()});
    }

}
