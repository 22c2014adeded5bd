package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stores the class discussion topics a student sees: their own topics by topic number (qno),
 * pending "P" until the school approves them ("A", with an approval number apno) or rejects them
 * ("R"), and the approved topics of others by approval number.
 */
public class DBClassDis extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "classdis.db";
    private Context context;

    public DBClassDis(Context context) {
        // Version 1: any version change goes through onUpgrade.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table discussion (regno text, qno integer, apno integer default 0, "
                + "msg text, forwhat text, qdate text, status text, scode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored topic; nothing is migrated.
        db.execSQL("drop table if exists discussion");
        onCreate(db);
    }

    /**
     * Stores the student's own topic, sent today and pending approval.
     */
    public void insertnotice(String msg, String regno, int qno, String scode) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("regno", regno);
        values.put("qno", qno);
        values.put("forwhat", "Started by Me");
        // Stored as dd-MM-yyyy text, which does not sort by date. Lists keep fetch order through
        // rowid.
        values.put("qdate", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        // apno stays at its default 0 until the topic is approved.
        values.put("status", "P");
        values.put("scode", scode);
        getWritableDatabase().insert("discussion", null, values);
    }

    /**
     * Stores an approved topic: an approval number already stored is left alone; otherwise the
     * student's own pending topic of that qno becomes approved, or the topic is added.
     */
    public void insertnoticeA(String msg, String regno, int apno, int qno, String forwhat,
                              String qdate, String scode) {
        SQLiteDatabase db = getWritableDatabase();
        // exists gives exactly 0 or 1. Fetching the same approval again changes nothing.
        if (DatabaseUtils.longForQuery(db,
                "select exists(select 1 from discussion where regno=? and scode=? and apno=?)",
                new String[]{regno, scode, String.valueOf(apno)}) == 1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("apno", apno);
        values.put("qno", qno);
        values.put("forwhat", forwhat);
        values.put("qdate", qdate);
        values.put("status", "A");
        // regno and scode are put only after the update, for the insert. The insert happens only
        // when no own pending topic of that qno matched, as with others' topics.
        if (db.update("discussion", values, "regno=? and scode=? and qno=? and status='P'",
                new String[]{regno, scode, String.valueOf(qno)}) == 0) {
            values.put("regno", regno);
            values.put("scode", scode);
            db.insert("discussion", null, values);
        }
    }

    /**
     * Marks the student's topic of that qno rejected.
     */
    public void setstatus(String regno, int apno, int qno, String scode) {
        ContentValues values = new ContentValues();
        values.put("status", "R");
        // Matches the qno whatever its current status.
        getWritableDatabase().update("discussion", values, "regno=? and scode=? and qno=?",
                new String[]{regno, scode, String.valueOf(qno)});
    }

    /**
     * Six entries a topic, in the order stored, as discAdapter reads them: date, started by,
     * topic, answer count (approved topics only, from DBanswer), status, apno.
     */
    public ArrayList<String> getAllnotice(String regno, String scode) {
        // Opened per call and closed once the list is built.
        DBanswer answers = new DBanswer(context);
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select qdate, forwhat, msg, status, apno from discussion where regno=? and scode=? order by rowid",
                new String[]{regno, scode});
        while (res.moveToNext()) {
            list.add(res.getString(0));
            list.add(res.getString(1));
            list.add(res.getString(2));
            list.add(res.getString(3).equals("A")
                    ? "Answers : " + answers.cnoctr(regno, res.getInt(4), scode) : "");
            list.add(res.getString(3));
            // apno as text: "0" for topics not approved.
            list.add(res.getString(4));
        }
        res.close();
        answers.close();
        return list;
    }

    /**
     * The number of approved topics.
     */
    public int cnoctrA(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(*) from discussion where regno=? and scode=? and status='A'",
                new String[]{regno, scode});
    }

    /**
     * The lowest approval number stored, 0 when none is.
     */
    public int mincnoA(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select min(apno) from discussion where regno=? and scode=? and status='A'",
                new String[]{regno, scode});
    }

    /**
     * The number of the student's own topics still pending, the ones a rejection can reach.
     */
    public int cnoctrR(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(*) from discussion where regno=? and scode=? and status='P'",
                new String[]{regno, scode});
    }

    /**
     * The lowest qno of the student's own pending topics, 0 when none is pending.
     */
    public int mincnoR(String regno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select min(qno) from discussion where regno=? and scode=? and status='P'",
                new String[]{regno, scode});
    }
}
