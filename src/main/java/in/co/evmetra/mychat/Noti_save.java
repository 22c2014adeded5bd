/*
 * Saves each notice that arrives by push under its school code and returns one school's notices as
 * a flat list of strings in arrival order. insertnotice adds a row on every call, and getAllnotice
 * reads those rows back four columns at a time.
 */
package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the notices that arrive as push messages, under the school code they came for.
 */
public class Noti_save extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "notice.db";

    public Noti_save(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is unique, so storing the same notice twice keeps two rows.
        db.execSQL("create table notice (message text, title text, subtitle text, tickertext text, "
                + "scode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every saved notice is lost on an upgrade; the table is rebuilt empty and nothing is
        // carried over.
        db.execSQL("drop table if exists notice");
        onCreate(db);
    }

    public void insertnotice(String message, String title, String subtitle, String tickerText,
                             String scode) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("tickertext", tickerText);
        values.put("scode", scode);
        getWritableDatabase().insert("notice", null, values);
    }

    /**
     * Four entries a notice of the school, oldest first, read by CustomListAdapter as heading,
     * time, file, message: message, title, subtitle, ticker text.
     */
    public ArrayList<String> getAllnotice(String scode) {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select message, title, subtitle, tickertext from notice where scode=? order by rowid",
                new String[]{scode});
        while (res.moveToNext()) {
            list.add(res.getString(0));
            list.add(res.getString(1));
            list.add(res.getString(2));
            list.add(res.getString(3));
        }
        res.close();
        return list;
    }
}
