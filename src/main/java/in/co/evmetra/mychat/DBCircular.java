package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Caches every circular fetched from get_circular.php, one row per circular number of a school;
 * a student is shown only those for their own class and section, as circular.java filters them.
 */
public class DBCircular extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "circular.db";
    private Context context;

    public DBCircular(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table circular (nsub text, dtime text, nfile text, nmess text, cnum integer, "
                + "nclass text, nsection text, scode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists circular");
        onCreate(db);
    }

    public void insertnotice(String nsub, String dtime, String nfile, String nmess, int cnum,
                             String nclass, String nsection, String scode) {
        ContentValues values = new ContentValues();
        values.put("nsub", nsub);
        values.put("dtime", dtime);
        values.put("nfile", nfile);
        values.put("nmess", nmess);
        values.put("cnum", cnum);
        values.put("nclass", nclass);
        values.put("nsection", nsection);
        values.put("scode", scode);
        getWritableDatabase().insert("circular", null, values);
    }

    /**
     * The stored circulars for the student's class and section, their class with "All Sections",
     * or "All Classes" with "All Sections", in the order they were fetched; four entries a row as
     * circular adds them: subject with class and section, time, file, message.
     */
    public ArrayList<String> getAllnotice(String regno, String scode) {
        String sclass = get_class(regno, scode);
        String ssection = get_section(regno, scode);
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select nsub, nclass, nsection, dtime, nfile, nmess from circular where scode=? and "
                        + "(nclass=? and nsection=? or nclass=? and nsection='All Sections' "
                        + "or nclass='All Classes' and nsection='All Sections') order by rowid",
                new String[]{scode, sclass, ssection, sclass});
        while (res.moveToNext()) {
            list.add(res.getString(0) + "\nFor " + res.getString(1) + " " + res.getString(2));
            list.add(res.getString(3));
            list.add(res.getString(4));
            list.add(res.getString(5));
        }
        res.close();
        return list;
    }

    /**
     * The highest stored circular number of the school, whatever its class, 0 when none is
     * stored; every fetched circular is stored, so the next fetch starts after all of them.
     */
    public int maxcno(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select max(cnum) from circular where scode=?", new String[]{scode});
    }

    /**
     * The student's class as DBHelper stored it, "" when the student is not stored.
     */
    public String get_class(String regno, String scode) {
        ArrayList<String> student = new DBHelper(context).getAllCotactsnew(regno, scode);
        return student.size() > 5 ? student.get(5) : "";
    }

    /**
     * The student's section as DBHelper stored it, "" when the student is not stored.
     */
    public String get_section(String regno, String scode) {
        ArrayList<String> student = new DBHelper(context).getAllCotactsnew(regno, scode);
        return student.size() > 6 ? student.get(6) : "";
    }
}
