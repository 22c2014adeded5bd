package in.co.evmetra.mychat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the answers to approved class discussion topics, one row per answer number, each under
 * the approval number (apno) of its topic.
 */
public class DBanswer extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "answer.db";
    /**
     * Kept so getonenotice can open DBClassDis.
     */
    private Context context;

    public DBanswer(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint; insertnotice itself skips repeated answer numbers.
        db.execSQL("create table answer (regno text, ansno integer, apno integer, author text, "
                + "answer text, adate text, scode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists answer");
        onCreate(db);
    }

    /**
     * Stores an answer unless its answer number is already stored.
     */
    public void insertnotice(String answer, String regno, int ansno, int apno, String author,
                             String adate, String scode) {
        SQLiteDatabase db = getWritableDatabase();
        // An answer counts as stored by student, school and answer number alone, whatever its
        // apno, so one answer number is taken only once across all topics.
        if (DatabaseUtils.longForQuery(db,
                "select exists(select 1 from answer where regno=? and scode=? and ansno=?)",
                new String[]{regno, scode, String.valueOf(ansno)}) == 1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("answer", answer);
        values.put("regno", regno);
        values.put("ansno", ansno);
        values.put("apno", apno);
        values.put("author", author);
        values.put("adate", adate);
        values.put("scode", scode);
        db.insert("answer", null, values);
    }

    /**
     * The topic itself as one row of three entries (date, started by, topic) from DBClassDis;
     * empty when the topic is not stored.
     */
    public ArrayList<String> getonenotice(int apno, String regno, String scode) {
        DBClassDis discussion = new DBClassDis(context);
        ArrayList<String> topics = discussion.getAllnotice(regno, scode);
        discussion.close();
        ArrayList<String> list = new ArrayList<>();
        // DBClassDis gives six entries a topic, the sixth being its apno compared as text. For
        // example, 12 entries check indexes 5 and 11; a trailing partial topic is skipped.
        for (int i = 0; i + 5 < topics.size(); i += 6) {
            if (topics.get(i + 5).equals(String.valueOf(apno))) {
                list.add(topics.get(i));
                list.add(topics.get(i + 1));
                list.add(topics.get(i + 2));
                // Only the first topic with this apno is returned.
                break;
            }
        }
        return list;
    }

    /**
     * Three entries an answer of the topic, by answer number: date, author, answer.
     */
    public ArrayList<String> getAllnotice(String regno, int apno, String scode) {
        ArrayList<String> list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery(
                "select adate, author, answer from answer where regno=? and apno=? and scode=? order by ansno",
                new String[]{regno, String.valueOf(apno), scode});
        while (res.moveToNext()) {
            list.add(res.getString(0));
            list.add(res.getString(1));
            list.add(res.getString(2));
        }
        res.close();
        return list;
    }

    /**
     * Counts only the answers of this topic.
     */
    public int cnoctr(String regno, int apno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select count(*) from answer where regno=? and apno=? and scode=?",
                new String[]{regno, String.valueOf(apno), scode});
    }

    /**
     * The highest answer number stored for the topic, 0 when none is.
     */
    public int maxano(String regno, int apno, String scode) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select max(ansno) from answer where regno=? and apno=? and scode=?",
                new String[]{regno, String.valueOf(apno), scode});
    }
}
