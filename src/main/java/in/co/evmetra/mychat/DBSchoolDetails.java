/*
 * Keeps a local copy of each school's name, address, city, contact number and email, keyed by
 * school code. insertContact appends a row, updateContact rewrites the five details of the rows
 * that already hold a code, and getAllCotacts reads one row back as a five-entry list in column
 * order. The table has no unique key, so keeping one row per code depends on calling updateContact
 * rather than insertContact once a row exists.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Caches the school's details from get_school.php, one row per school code.
 */
public class DBSchoolDetails extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "school.db";

    public DBSchoolDetails(Context context) {
        // Version 1; raising it runs onUpgrade, which drops the table and every cached school with
        // it and rebuilds it empty.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table school (sname text, saddress text, scity text, scontact text, "
                + "semail text, scode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists school");
        onCreate(db);
    }

    public void insertContact(String sname, String saddress, String scity, String scontact,
                              String semail, String scode) {
        ContentValues values = new ContentValues();
        values.put("sname", sname);
        values.put("saddress", saddress);
        values.put("scity", scity);
        values.put("scontact", scontact);
        values.put("semail", semail);
        values.put("scode", scode);
        getWritableDatabase().insert("school", null, values);
    }

    public void updateContact(String sname, String saddress, String scity, String scontact,
                              String semail, String scode) {
        // scode is left out of the values because it only selects the rows to change; a code with
        // no stored row is neither changed nor added.
        ContentValues values = new ContentValues();
        values.put("sname", sname);
        values.put("saddress", saddress);
        values.put("scity", scity);
        values.put("scontact", scontact);
        values.put("semail", semail);
        getWritableDatabase().update("school", values, "scode=?", new String[]{scode});
    }

    /**
     * The school's name, address, city, contact and email, or an empty list when not cached.
     */
    public ArrayList<String> getAllCotacts(String scode) {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select sname, saddress, scity, scontact, semail from school where scode=?",
                new String[]{scode});
        // With no match the list stays empty; with several rows for the code, only the first one
        // the cursor gives is read.
        if (res.moveToFirst()) {
            for (int i = 0; i < 5; i++) {
                list.add(res.getString(i));
            }
        }
        res.close();
        return list;
    }
}
