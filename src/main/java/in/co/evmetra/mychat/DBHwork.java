package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Caches the homework fetched from get_hwork.php, one row per homework number of a school; a
 * student is shown and counted only the rows of their own class.
 */
public class DBHwork extends SQLiteOpenHelper {

    /**
     * The table, and its database table + ".db"; DBCircular keeps circulars in the same shape. A
     * number a school already has is not stored again.
     */
    protected final String table;

    /** The student's own class: their section or "All Sections", as the server gives them. */
    private static final String OWN_CLASS = "scode=? and nclass=? and (nsection=? or nsection='All Sections')";

    /**
     * Kept so get_class and get_section can open DBHelper for the student's stored row.
     */
    private final Context context;

    public DBHwork(Context context) {
        this(context, "hwork");
    }

    protected DBHwork(Context context, String table) {
        super(context, table + ".db", null, 1);
        this.table = table;
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique (scode, cnum) clause with on conflict ignore makes a repeated insert of a
        // school's homework number store nothing and raise no error, so fetching the same numbers
        // again adds no duplicates.
        db.execSQL("create table " + table + " (nsub text, dtime text, nfile text, nmess text, cnum integer, "
                + "nclass text, nsection text, scode text, unique (scode, cnum) on conflict ignore)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every stored row; a version change empties the store.
        db.execSQL("drop table if exists " + table);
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
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * The student's stored homework (their class, for their section or "All Sections") in the
     * order it was fetched, four entries a row as hwork adds them: subject with class and
     * section, time, file, message.
     */
    public ArrayList<String> getAllnotice(String regno, String scode) {
        // Class and section each come from a separate DBHelper lookup; an unstored student gives
        // "" for both.
        return rows(OWN_CLASS, scode, get_class(regno, scode), get_section(regno, scode));
    }

    /**
     * The stored rows that match, in the order they were fetched, four entries a row.
     */
    protected ArrayList<String> rows(String where, String... args) {
        ArrayList<String> list = new ArrayList<>();
        // The where clause is joined into the SQL as text and only args are bound, so callers pass
        // a fixed clause with ? placeholders. Rowid order is insertion order.
        Cursor res = getReadableDatabase().rawQuery("select nsub, nclass, nsection, dtime, nfile, nmess from "
                + table + " where " + where + " order by rowid", args);
        while (res.moveToNext()) {
            // For example, subject "Maths", class "5" and section "A" give "Maths\nFor 5 A".
            list.add(res.getString(0) + "\nFor " + res.getString(1) + " " + res.getString(2));
            list.add(res.getString(3));
            list.add(res.getString(4));
            list.add(res.getString(5));
        }
        res.close();
        return list;
    }

    /**
     * The highest stored homework number of the student's class, 0 when none is stored.
     */
    public int maxcno(String regno, String scode) {
        // The same three arguments as getAllnotice, so the count and the list cover the same rows.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "select max(cnum) from " + table
                + " where " + OWN_CLASS, new String[]{scode, get_class(regno, scode), get_section(regno, scode)});
    }

    /**
     * The student's class as DBHelper stored it, "" when the student is not stored.
     */
    public String get_class(String regno, String scode) {
        ArrayList<String> student = new DBHelper(context).getAllCotactsnew(regno, scode);
        // Index 5 of DBHelper's row is the class; the size check turns an empty list into "".
        return student.size() > 5 ? student.get(5) : "";
    }

    /**
     * The student's section as DBHelper stored it, "" when the student is not stored.
     */
    public String get_section(String regno, String scode) {
        ArrayList<String> student = new DBHelper(context).getAllCotactsnew(regno, scode);
        // Index 6 of DBHelper's row is the section.
        return student.size() > 6 ? student.get(6) : "";
    }
}
