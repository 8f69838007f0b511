/*
 * Manages one SQLite table at schema version 1, with one row per birthday: id, image path, name,
 * birth date, reminder, sort date and elapsed count. The adapter reads cursor columns by index in
 * this same order, so the column order in the create statement matters. Raising the version runs
 * onUpgrade, which drops the table and recreates it empty.
 */
package barc.birthremind.birthagecal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Birthday.db";
    public static final String TABLE_NAME = "birthday_table";
    public static final String COL_1 = "ID";
    public static final String COL_2 = "colimgpath";
    public static final String COL_3 = "colusername";
    public static final String COL_4 = "colbirthdaydate";
    public static final String COL_5 = "colreminderday";
    public static final String COL_6 = "colsortdate";
    public static final String COL_7 = "colelapseday";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is assigned by SQLite on insert. The DATE columns get numeric affinity, but text such
        // as dd-MM-yyyy cannot be read as a number, so it is stored as text.
        db.execSQL("create table " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,colimgpath TEXT,colusername TEXT,colbirthdaydate DATE,colreminderday TEXT,colsortdate DATE,colelapseday INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String imgpath,String username,String birthdaydate,String reminderday,String sortdate,int elapseday) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2,imgpath);
        contentValues.put(COL_3,username);
        contentValues.put(COL_4,birthdaydate);
        contentValues.put(COL_5,reminderday);
        contentValues.put(COL_6,sortdate);
        contentValues.put(COL_7,elapseday);
        // insert returns -1 on error, which is mapped to false.
        long result = db.insert(TABLE_NAME,null,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    public Cursor getreminderData(int id) {
        // The int id is concatenated into the SQL. Only the reminder column is selected, so
        // callers read column 0.
        String selectQuery = "SELECT  "+COL_5+" FROM " + TABLE_NAME+ " WHERE "+ COL_1 + " = " +id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            // The cursor is moved to its first row here; callers read it without moving it and
            // must close it.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Ascending elapsed count sets the row order, and therefore the list positions, in the
        // adapter.
        return db.rawQuery("select * from "+TABLE_NAME+" ORDER BY colelapseday ASC",null);
    }

    public boolean updateData(String id,String imgpath,String username,String birthdaydate,String reminderday,String sortdate,int elapseday) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // ID is written with the same value used in the where clause, so the row keeps its key.
        contentValues.put(COL_1,id);
        contentValues.put(COL_2,imgpath);
        contentValues.put(COL_3,username);
        contentValues.put(COL_4,birthdaydate);
        contentValues.put(COL_5,reminderday);
        contentValues.put(COL_6,sortdate);
        contentValues.put(COL_7,elapseday);
        // True only when a row with this id was written.
        return db.update(TABLE_NAME, contentValues, "ID = ?",new String[] { id }) > 0;
    }

    public Integer deleteData (String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed, which is 0 when no row has this id.
        return db.delete(TABLE_NAME, "ID = ?",new String[] {id});
    }
}
