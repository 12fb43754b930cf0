/*
 * Stores the user's favorite radio stations in one SQLite table and maps rows back to ItemRadio
 * objects. Each public method opens the writable database, runs one insert, query or delete keyed
 * by radio_id, and closes the database again, so callers need no setup. The nested DatabaseManager
 * enum offers a single process-wide instance that can keep one database open between init and
 * closeDatabase.
 */
package com.welriren.hamronepaliradio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welriren.hamronepaliradio.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "NepaliFMRadioAppDb";
    private static final String TABLE_NAME = "tbl_radio_favorite";
    private static final String KEY_ID = "id";
    private static final String KEY_RADIO_ID = "radio_id";
    private static final String KEY_RADIO_NAME = "radio_name";
    private static final String KEY_RADIO_FRQ = "radio_frq";
    private static final String KEY_RADIO_ADR = "radio_adr";
    private static final String KEY_RADIO_IMAGE = "radio_image";
    private static final String KEY_RADIO_URL = "radio_url";
    private static final String KEY_RADIO_CATEGORY_NAME = "category_name";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indexes the read methods use with SELECT *: index 0 is
        // id, and indexes 1 to 7 run from radio_id through category_name.
        String CREATE_TBL_FAVORITE = "CREATE TABLE " + TABLE_NAME
                + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RADIO_ID + " TEXT," + KEY_RADIO_NAME + " TEXT," + KEY_RADIO_FRQ + " TEXT,"
                + KEY_RADIO_ADR + " TEXT,"  + KEY_RADIO_IMAGE + " TEXT, " + KEY_RADIO_URL + " TEXT," + KEY_RADIO_CATEGORY_NAME + " TEXT " + ")";
        db.execSQL(CREATE_TBL_FAVORITE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the table, so stored favorites are lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * No uniqueness is enforced on radio_id, so adding the same station twice stores two rows;
     * checkFav still reports true, and RemoveFav deletes both rows.
     */
    public void AddtoFavorite(ItemRadio item_radio){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(KEY_RADIO_ID, item_radio.getRadio_id());
        cValues.put(KEY_RADIO_NAME, item_radio.getRadio_name());
        cValues.put(KEY_RADIO_FRQ, item_radio.getRadio_frq());
        cValues.put(KEY_RADIO_ADR, item_radio.getRadio_adr());
        cValues.put(KEY_RADIO_IMAGE, item_radio.getRadio_image());
        cValues.put(KEY_RADIO_URL, item_radio.getRadio_url());
        cValues.put(KEY_RADIO_CATEGORY_NAME, item_radio.getCategory_name());

        db.insert(TABLE_NAME,null, cValues);
        db.close();
    }

    public List<ItemRadio> getAllData(){
        List<ItemRadio> item_radioList = new ArrayList<ItemRadio>();
        SQLiteDatabase db;
        Cursor cursor;
        db = this.getWritableDatabase();
        // Ordering by the auto-assigned id, descending, lists higher ids first, which are usually
        // the later inserts.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY "+ KEY_ID +" DESC";
        cursor = db.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            do{
                ItemRadio item_radio = new ItemRadio();
                // The id column is an INTEGER PRIMARY KEY, so it always holds a number and parsing
                // its text form cannot fail.
                item_radio.setId(Integer.parseInt(cursor.getString(0)));
                item_radio.setRadio_id(cursor.getString(1));
                item_radio.setRadio_name(cursor.getString(2));
                item_radio.setRadio_frq(cursor.getString(3));
                item_radio.setRadio_adr(cursor.getString(4));
                item_radio.setRadio_image(cursor.getString(5));
                item_radio.setRadio_url(cursor.getString(6));
                item_radio.setCategory_name(cursor.getString(7));

                item_radioList.add(item_radio);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return item_radioList;
    }

    /**
     * Returns every row whose radio_id matches, or an empty list when none does; the id is bound
     * as a query argument rather than spliced into the SQL.
     */
    public List<ItemRadio> getFavRow(String id){
        List<ItemRadio> item_radioList = new ArrayList<ItemRadio>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE "+ KEY_RADIO_ID +" = ?";
        SQLiteDatabase db;
        Cursor cursor;
        db = this.getWritableDatabase();
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if(cursor.moveToFirst()){
            do{
                ItemRadio item_radio = new ItemRadio();
                item_radio.setId(Integer.parseInt(cursor.getString(0)));
                item_radio.setRadio_id(cursor.getString(1));
                item_radio.setRadio_name(cursor.getString(2));
                item_radio.setRadio_frq(cursor.getString(3));
                item_radio.setRadio_adr(cursor.getString(4));
                item_radio.setRadio_image(cursor.getString(5));
                item_radio.setRadio_url(cursor.getString(6));
                item_radio.setCategory_name(cursor.getString(7));
                item_radioList.add(item_radio);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return item_radioList;
    }

    public void RemoveFav(ItemRadio item_radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,KEY_RADIO_ID + " = ?" , new String[]{String.valueOf(item_radio.getRadio_id())});
        db.close();
    }

    public Boolean checkFav(String postId){
        SQLiteDatabase db = getWritableDatabase();
        String selection = KEY_RADIO_ID + " = ?";
        String[] selectionArgs = { String.valueOf(postId) };
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + selection;
        Cursor cursor = db.rawQuery(query, selectionArgs);
        // Only the row count is needed; any count above zero, duplicates included, means the
        // station is a favorite.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * An enum with one constant gives a single shared holder for a helper and an open database;
     * isDbClosed starts as true, so the first init opens the database.
     */
    public enum DatabaseManager {
        INSTANCE;
        private boolean isDbClosed=true;
        DatabaseHandler dbHelper;
        private SQLiteDatabase db;

        public void init(Context context) {
            // A new helper is created on every call, but the database is opened only while the
            // flag says it is closed, so a second init without closeDatabase keeps the first
            // connection.
            dbHelper = new DatabaseHandler(context);
            if(this.isDbClosed) {
                this.isDbClosed = false;
                this.db= dbHelper.getWritableDatabase();
            }
        }

        public boolean isDatabaseClosed() {
            return this.isDbClosed;
        }

        public void closeDatabase() {
            // Closing is skipped when the database is already closed or was never opened, so
            // repeated calls do nothing; the flag is reset first, so a later init reopens it.
            if(!this.isDbClosed && this.db!=null) {
                this.isDbClosed = true;
                this.db.close();
                dbHelper.close();

            }
        }
    }
}
