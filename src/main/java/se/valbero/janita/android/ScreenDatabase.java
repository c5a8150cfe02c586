/*
 * Persists one saved screen, made of its text plus a row and a column, in a SQLite table managed
 * through SQLiteOpenHelper. open must be called before getScreen, insertScreen or close, because
 * it creates the helper and the writable database they use. insertScreen deletes every row before
 * inserting, so getScreen reads back the single row it finds first. Raising VERSION drops and
 * recreates the table, discarding what was saved.
 */
package se.valbero.janita.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import se.valbero.janita.Debug;

public class ScreenDatabase {

    /**
     * These name the table's three columns; CREATE_DATA declares them in this order, which
     * getScreen relies on when it reads cursor indices 0, 1 and 2.
     */
    public static String DATA = "data";
    public static String ROW = "column_row";
    public static String COLUMN = "column_column";
    
    static String tag = "ScreenDatabase";

    private static String TABLE = "screen";
    private static String CREATE_DATA = "create table " + TABLE + "(" + DATA + " text," + ROW
        + " integer," + COLUMN + " integer);";
    private DatabaseHelper db;
    private final Context context;

    private SQLiteDatabase sqlite;
    /**
     * Passed to the helper; a value above the one stored on the device makes onUpgrade run and
     * wipe the saved screen.
     */
    private static int VERSION = 2;

    public ScreenDatabase(Context context) {
        this.context = context;
    }

    /**
     * Sets the helper and database used by every other method; getWritableDatabase runs onCreate
     * on first use, creating the table.
     */
    public ScreenDatabase open() throws SQLException {
        db = new DatabaseHelper(context);
        sqlite = db.getWritableDatabase();
        return this;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private String start = null;

        private String license = null;

        DatabaseHelper(Context context) {
            // The table name is also used as the database file name.
            super(context, TABLE, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DATA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is done: the old table and its saved screen are thrown away, then
            // onCreate rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public void close() {
        db.close();
    }

    /**
     * Returns an empty SavedScreen, with null data and row and column 0, when the table has no
     * rows; otherwise it returns the first row.
     */
    public SavedScreen getScreen() {
        Cursor scrnCur = sqlite.query(
            TABLE, // The table
            null, // leave blank for all columns
            null, // leave blank for all the records
            null, // No where args
            null, // don't group the rows
            null, // don't filter by row groups
            null // use default sort order
            );

        SavedScreen scrn = new SavedScreen();

        if (scrnCur.moveToFirst()) {
            // A null projection selects all columns in table order, so indices 0 to 2 are data,
            // row and column.
            scrn.setData(scrnCur.getString(0));
            scrn.setRow(scrnCur.getInt(1));
            scrn.setColumn(scrnCur.getInt(2));
            if (Debug.debug) {
                Log.i(tag, "returnera screen len " + scrn.getData().length());
                Log.i(tag, "returnera screen row " + scrn.getRow());
                Log.i(tag, "returnera screen col " + scrn.getColumn());
            }
        }
        scrnCur.close();
        return scrn;
    }

    /**
     * Returns the id from SQLiteDatabase.insert, which is -1 when the insert fails; the delete has
     * already run by then.
     */
    public long insertScreen(SavedScreen screen) {

        ContentValues newRowValues = new ContentValues();
        // Only one saved screen is kept.
        sqlite.delete(TABLE, null, null);

        ContentValues values = new ContentValues();
        values.put(ScreenDatabase.DATA, screen.getData());
        values.put(ScreenDatabase.ROW, screen.getRow());
        values.put(ScreenDatabase.COLUMN, screen.getColumn());
        long id = sqlite.insert(ScreenDatabase.TABLE, null, values);
        return id;

    }

    /**
     * Plain holder for one screen's text with its row and column, passed between callers and this
     * database.
     */
    static class SavedScreen {
        private String data;
        private int row;
        private int column;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }
    }
}
