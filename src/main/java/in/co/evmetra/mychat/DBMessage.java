package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the messages a student wrote to the school (write_to_us), one row per message number,
 * with the school's answer once get_answer.php returns it.
 */
public class DBMessage extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "message.db";

    public DBMessage(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Answer and adate default to '' so an unanswered message reads "" rather than null in
        // getAllnotice. Nothing keeps cno unique, so one number can be stored twice.
        db.execSQL("create table message (regno text, cno integer, msg text, answer text default '', "
                + "adate text default '', scode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every sent message and its answer.
        db.execSQL("drop table if exists message");
        onCreate(db);
    }

    /**
     * Stores a sent message, not answered yet.
     */
    public void insertnotice(String msg, String regno, int cno, String scode) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("regno", regno);
        values.put("cno", cno);
        values.put("scode", scode);
        getWritableDatabase().insert("message", null, values);
    }

    /**
     * Updates every row with this student, number and school; when none is stored, no row changes
     * and nothing is added.
     */
    public void setanswer(String regno, int cno, String answer, String adate, String scode) {
        ContentValues values = new ContentValues();
        values.put("answer", answer);
        values.put("adate", adate);
        getWritableDatabase().update("message", values, "regno=? and cno=? and scode=?",
                new String[]{regno, String.valueOf(cno), scode});
    }

    /**
     * Two entries a message, by message number: the message, then its answer or "" while
     * unanswered, as MessageAdapter pairs them.
     */
    public ArrayList<String> getAllnotice(String regno, String scode) {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select msg, answer from message where regno=? and scode=? order by cno",
                new String[]{regno, scode});
        while (res.moveToNext()) {
            list.add(res.getString(0));
            list.add(res.getString(1));
        }
        res.close();
        return list;
    }

    /**
     * Counts the student's messages, which differs from maxcno - mincno + 1 when numbers are
     * skipped or repeated.
     */
    public int cnoctr(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(*) from message where regno=? and scode=?", new String[]{regno, scode});
    }

    /**
     * The lowest stored message number, 0 when none is stored.
     */
    public int mincno(String regno, String scode) {
        // min over no rows is null, which longForQuery returns as 0.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select min(cno) from message where regno=? and scode=?", new String[]{regno, scode});
    }

    /**
     * The highest stored message number, 0 when none is stored.
     */
    public int maxcno(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select max(cno) from message where regno=? and scode=?", new String[]{regno, scode});
    }
}
