package in.co.evmetra.mychat;

import android.content.Context;

import java.util.ArrayList;

/**
 * Caches every circular fetched from get_circular.php, one row per circular number of a school
 * (the highest stored one is where the next fetch starts, as for homework); a student is shown
 * only those for their own class and section, as circular.java filters them.
 */
public class DBCircular extends DBHwork {

    private Context context;

    public DBCircular(Context context) {
        super(context, "circular");
        this.context = context;
    }

    /**
     * The stored circulars for the student's class and section, their class with "All Sections",
     * or "All Classes" with "All Sections", in the order they were fetched; four entries a row as
     * circular adds them: subject with class and section, time, file, message.
     */
    @Override
    public ArrayList<String> getAllnotice(String regno, String scode) {
        String sclass = get_class(regno, scode);
        String ssection = get_section(regno, scode);
        return rows("scode=? and (nclass=? and nsection=? or nclass=? and nsection='All Sections' "
                + "or nclass='All Classes' and nsection='All Sections')", scode, sclass, ssection, sclass);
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
