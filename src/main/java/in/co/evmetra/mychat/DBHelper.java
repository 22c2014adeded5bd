package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the signed-in students, one row per registration number and school code, with the
 * profile fields from logon.php and whether the push token was registered for them.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Rows are addressed by regno and scode together throughout.
     */
    public static final String DATABASE_NAME = "students.db";
    /**
     * The text columns in table order; the reg status column follows them.
     */
    private static final String[] COLUMNS = {"regno", "name", "fname", "mname", "gender", "sclass",
            "ssection", "sdob", "contact1", "contact2", "addr", "photop", "fphotop", "mphotop",
            "scode"};
    /**
     * Labels of the first eleven columns (regno to addr) as the profile lists them.
     */
    private static final String[] LABELS = {"Regn. Number : ", "Student Name : ", "Father Name : ",
            "Mother Name : ", "Gender : ", "Class : ", "Section : ", "Date of Birth : ",
            "Contact No. 1 : ", "Contact No. 2 : ", "Address : "};

    public DBHelper(Context context) {
        // Version 1: any version change goes through onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key: the table does not stop a second row with the same regno and scode.
        db.execSQL("create table students (regno text, name text, fname text, mname text, gender text, "
                + "sclass text, ssection text, sdob text, contact1 text, contact2 text, addr text, "
                + "photop text, fphotop text, mphotop text, scode text, regstatus integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored student, including reg status.
        db.execSQL("drop table if exists students");
        onCreate(db);
    }

    public void insertContact(String regno, String name, String fname, String mname, String gender,
                              String sclass, String ssection, String sdob, String contact1,
                              String contact2, String addr, String photop, String fphotop,
                              String mphotop, String scode) {
        // Must stay in COLUMNS order, value for value.
        String[] v = {regno, name, fname, mname, gender, sclass, ssection, sdob, contact1, contact2,
                addr, photop, fphotop, mphotop, scode};
        ContentValues values = new ContentValues();
        for (int i = 0; i < v.length; i++) {
            values.put(COLUMNS[i], v[i]);
        }
        getWritableDatabase().insert("students", null, values);
    }

    /**
     * Rewrites every field of the row picked by regno and scode; nothing happens when it is not
     * stored.
     */
    public void updateContact(String regno, String name, String fname, String mname, String gender,
                              String sclass, String ssection, String sdob, String contact1,
                              String contact2, String addr, String photop, String fphotop,
                              String mphotop, String scode) {
        String[] v = {regno, name, fname, mname, gender, sclass, ssection, sdob, contact1, contact2,
                addr, photop, fphotop, mphotop, scode};
        ContentValues values = new ContentValues();
        for (int i = 0; i < v.length; i++) {
            values.put(COLUMNS[i], v[i]);
        }
        // regstatus is not in COLUMNS, so an update keeps it.
        getWritableDatabase().update("students", values, "regno=? and scode=?",
                new String[]{regno, scode});
    }

    /**
     * One registration number per stored student.
     */
    public ArrayList<String> getAllCotacts() {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery("select regno from students order by rowid", null);
        while (res.moveToNext()) {
            list.add(res.getString(0));
        }
        res.close();
        return list;
    }

    /**
     * One text per stored student; addStudent splits it back by lines and by the first ':' of
     * each line, so the three labels and their order must stay as they are.
     */
    public ArrayList<String> getAllCotacts2() {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select regno, name, scode from students order by rowid", null);
        while (res.moveToNext()) {
            // These labels have two spaces before the colon, unlike LABELS.
            list.add("Regn. Number  : " + res.getString(0) + "\nStudent Name  : " + res.getString(1)
                    + "\nStudent Code  : " + res.getString(2));
        }
        res.close();
        return list;
    }

    /**
     * The student's text fields as "label : value" lines, then the student, father and mother
     * photo paths as the last three entries; empty when the student is not stored.
     */
    public ArrayList<String> getAllCotacts1(String regno, String scode) {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery("select * from students where regno=? and scode=?",
                new String[]{regno, scode});
        if (res.moveToFirst()) {
            // Relies on select * order: LABELS[i] belongs to column i.
            for (int i = 0; i < LABELS.length; i++) {
                list.add(LABELS[i] + res.getString(i));
            }
            // Columns 11 to 13: photop, fphotop, mphotop.
            list.add(res.getString(11));
            list.add(res.getString(12));
            list.add(res.getString(13));
        }
        res.close();
        return list;
    }

    /**
     * The stored values of one student in column order (0 regno, 1 name, 5 sclass, 6 ssection,
     * 11 photop, ..., 14 scode, 15 reg status); empty when the student is not stored.
     */
    public ArrayList<String> getAllCotactsnew(String regno, String scode) {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery("select * from students where regno=? and scode=?",
                new String[]{regno, scode});
        if (res.moveToFirst()) {
            for (int i = 0; i < res.getColumnCount(); i++) {
                // regstatus comes back as the text "0" or "1".
                list.add(res.getString(i));
            }
        }
        res.close();
        return list;
    }

    /**
     * 1 when the student is stored, else 0.
     */
    public int search(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select exists(select 1 from students where regno=? and scode=?)",
                new String[]{regno, scode});
    }

    /**
     * 1 once setregstatus has marked the student's push token as registered, else 0 (also for a
     * student not stored).
     */
    public int getregstatus(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select exists(select 1 from students where regno=? and scode=? and regstatus=1)",
                new String[]{regno, scode});
    }

    public void setregstatus(String regno, String scode) {
        ContentValues values = new ContentValues();
        // Once set it stays 1. Only removing and re-inserting the student brings back the default
        // 0.
        values.put("regstatus", 1);
        getWritableDatabase().update("students", values, "regno=? and scode=?",
                new String[]{regno, scode});
    }

    public void removeuser(String regno, String scode) {
        // Removes every row with that regno and scode.
        getWritableDatabase().delete("students", "regno=? and scode=?", new String[]{regno, scode});
    }
}
