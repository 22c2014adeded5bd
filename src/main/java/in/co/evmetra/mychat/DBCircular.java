package in.co.evmetra.mychat;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;

/**
 * Caches every circular fetched from get_circular.php, one row per circular number of a school
 * (the school's highest stored one is where the next fetch starts); a student is shown
 * only those for their own class and section, as circular.java filters them.
 */
public class DBCircular extends DBHwork {

    public DBCircular(Context context) {
        super(context, "circular");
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
        // "and" binds tighter than "or", so these are three alternatives. sclass is bound twice.
        return rows("scode=? and (nclass=? and nsection=? or nclass=? and nsection='All Sections' "
                + "or nclass='All Classes' and nsection='All Sections')", scode, sclass, ssection, sclass);
    }

    /**
     * The highest stored circular number of the school, 0 when none is stored: every fetched
     * circular is stored, whatever its class.
     */
    @Override
    public int maxcno(String regno, String scode) {
        // regno is not used: the number is per school.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "select max(cnum) from " + table + " where scode=?", new String[]{scode});
    }
}
