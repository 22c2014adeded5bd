package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the PTM reminders set from push messages, so BootReceiver can set them again after a
 * restart.
 */
public class DBPtm extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ptm.db";

    public DBPtm(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing here is unique, so storing the same reminder twice gives two rows and two alarms
        // to set again.
        db.execSQL("create table alarms (atime text, name text, scode text, schoolname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every reminder, leaving BootReceiver nothing to set again.
        db.execSQL("drop table if exists alarms");
        onCreate(db);
    }

    /**
     * time is the alarm's epoch milliseconds as text.
     */
    public void insert_alarm(String time, String name, String scode, String schoolname) {
        ContentValues values = new ContentValues();
        values.put("atime", time);
        values.put("name", name);
        values.put("scode", scode);
        values.put("schoolname", schoolname);
        getWritableDatabase().insert("alarms", null, values);
    }

    /**
     * Four entries an alarm, in the order stored: time, name, school code, school name.
     */
    public ArrayList<String> getAll_alarms() {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select atime, name, scode, schoolname from alarms order by rowid", null);
        while (res.moveToNext()) {
            list.add(res.getString(0));
            list.add(res.getString(1));
            list.add(res.getString(2));
            list.add(res.getString(3));
        }
        res.close();
        return list;
    }

    public int numberOfRows() {
        // Counts the alarms of every school.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "alarms");
    }
}
