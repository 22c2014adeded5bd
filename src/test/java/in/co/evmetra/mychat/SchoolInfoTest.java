/*
 * Checks the information screens opened from the menu: transport, subjects, achievements,
 * complaints and school details. Each test signs in a student, presses the menu button through
 * fromMenu and reads the list rows as text joined by "|". The last test also checks that school
 * details come from the server once and are then read from DBSchoolDetails.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;

import java.util.List;

/** Menu → vehicle, subjects, achievements / complaints, school. */
public class SchoolInfoTest extends JobScreens {

    @Test
    public void transportShowsDriverConductorAndVehicle() throws Exception {
        signedIn("1001", "pass1001");
        svehicle v = fromMenu(m -> m.svehicle(null), svehicle.class);

        // The single row joins the driver's, the conductor's and the vehicle's texts, each ending
        // in "|".
        assertEquals(List.of("Driver Name            : Ramesh Kumar\nDriver Contact No. : 9845000001|"
                + "Conductor Name            : Suresh Gowda\nConductor Contact No. : 9845000002|"
                + "Vehicle  : Bus 3 (Indiranagar route)\n\nVehicle Number : KA01AB1234|"), rows(v, R.id.holi_list, 1));
        assertEquals("1001", last("get_vehicle.php").get("regno"));
    }

    @Test
    public void aStudentWithoutVehicleGetsTheNoDataRow() throws Exception {
        // Student 1003 has no vehicle, so the screen shows its placeholder row.
        signedIn("1003", "pass1003");
        svehicle v = fromMenu(m -> m.svehicle(null), svehicle.class);

        assertEquals(List.of("Currently|No Data Available|Please Try Again|"), rows(v, R.id.holi_list, 1));
    }

    @Test
    public void subjectsOfTheClassWithTheTimetable() throws Exception {
        signedIn("1001", "pass1001");
        ssubject s = fromMenu(m -> m.ssubject(null), ssubject.class);

        // The subjects are shown as one text, separated by "\n\t", between the class and the
        // label.
        assertEquals(List.of("For Class : V - A|English\n\tHindi\n\tKannada\n\tMathematics\n\tScience\n\tSocial Studies\n\tComputer Science|Applicable Subjects|"),
                rows(s, R.id.holi_list, 1));
        // The timetable text adds the school hours under the link prompt.
        assertEquals("For Time Table Click Here \nMon-Fri 08:00 to 13:30, Sat 08:00 to 11:30", ((TextView) s.findViewById(R.id.timetable)).getText().toString());
    }

    @Test
    public void achievementsListedAndNoComplaintsGetsTheNoDataDialog() throws Exception {
        // Student 1002 has one achievement and no complaints.
        signedIn("1002", "pass1002");
        sachievement a = fromMenu(m -> m.achieve(null), sachievement.class);
        assertEquals(List.of("@ 20-11-2026||Best speaker, English debate|"), rows(a, R.id.holi_list, 1));

        fromMenu(m -> m.scomplain(null), scomplaint.class);
        // The complaints screen answers an empty result with an alert dialog, not a placeholder
        // row.
        assertEquals("Currently No Data is Available.\nPlease Visit Again !", awaitDialog());
        assertEquals("1002", last("get_comp.php").get("regno"));
    }

    @Test
    public void schoolDetailsFetchedOnceThenReadFromTheCache() throws Exception {
        signedIn("1001", "pass1001");
        List<String> school = List.of("12 MG Road\nBengaluru 560001|080-41234567\noffice@greenfield.example|Greenfield Public School|");
        int asked = server.received("get_school.php").size();
        // The first open fetches the school and stores it as name, two address lines, phone and
        // mail.
        assertEquals(school, rows(fromMenu(m -> m.schoold(null), schoolDetails.class), R.id.holi_list, 1));
        assertEquals(List.of("Greenfield Public School", "12 MG Road", "Bengaluru 560001", "080-41234567", "office@greenfield.example"),
                new DBSchoolDetails(app).getAllCotacts("SBT"));

        schoolDetails cached = fromMenu(m -> m.schoold(null), schoolDetails.class);
        assertEquals(school, rows(cached, R.id.holi_list, 1));
        // Only one request was made across both opens, so the second open read the cache.
        assertEquals(asked + 1, server.received("get_school.php").size());
        // Another screen's reply, broadcast while this one is in front, leaves it as it is.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A broadcast of the shared reply action from elsewhere does not change the cached rows.
        assertEquals(school, rows(cached, R.id.holi_list, 1));
    }
}
