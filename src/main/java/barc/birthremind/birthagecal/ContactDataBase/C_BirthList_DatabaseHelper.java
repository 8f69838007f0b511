/*
 * Wraps one SQLite table of birthday rows (auto-increment ID plus name, date and contact-id TEXT
 * columns) and offers insert, read-all, update, delete-by-id and delete-all on it. Each operation
 * gets its database through getReadableDatabase, which the framework normally opens writable. The
 * schema is version 1, and any version change drops the table and recreates it empty.
 */
package barc.birthremind.birthagecal.ContactDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class C_BirthList_DatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "CbirthList.db";
    public static final String TABLE_NAME = "CBirth_table";
    public static final String COL_2 = "NAMETEXT";
    public static final String COL_3 = "B_DATETEXT";
    public static final String COL_4 = "B_CONTACTID";

    public C_BirthList_DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Column order matters: readers that use select * fetch by index, so index 0 is ID, 1 the
        // name, 2 the date text and 3 the contact id.
        db.execSQL("create table "+TABLE_NAME+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,NAMETEXT TEXT,B_DATETEXT TEXT,B_CONTACTID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // All stored rows are lost on any version change; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String nametext, String bdatetext, String contactid){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2,nametext);
        contentValues.put(COL_3,bdatetext);
        contentValues.put(COL_4,contactid);
        // insert returns the new row id, or -1 when the insert fails, which becomes false here.
        long result = db.insert(TABLE_NAME, null, contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    public Cursor getAllData(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The returned cursor stays open, and the caller must close it.
        return db.rawQuery("select * from "+TABLE_NAME, null);
    }

    public boolean updateData(String id, String nametext, String bdatetext, String contactid){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2,nametext);
        contentValues.put(COL_3,bdatetext);
        contentValues.put(COL_4,contactid);
        // Returns true whatever the row count; an id that matches no row updates nothing.
        db.update(TABLE_NAME, contentValues, "ID = ?", new String[] { id });
        return true;
    }

    public Integer deleteData(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete(TABLE_NAME, "ID = ?", new String[] { id });
    }

    public void deleteall(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from "+ TABLE_NAME);
    }
}
