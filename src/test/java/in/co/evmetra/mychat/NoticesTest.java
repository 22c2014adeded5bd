/*
 * Checks the Push_Notc screen, which lists the stored notices of the student's branch. The notices
 * come from Noti_save, and the screen can also store or act on a message passed in its launch
 * extras. Screens are reached through fromCommunications and opened with open; the store is read
 * back with getAllnotice by school code.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Communications → notifications (Push_Notc). */
public class NoticesTest extends CommunicationsScreens {

    @Test
    public void notificationsListTheSchoolsStoredNotices() throws Exception {
        signedIn("1001", "pass1001");
        Noti_save notices = new Noti_save(app);
        // The second notice is stored under MAPLELEAF, so a list that counts only one row proves
        // the screen filters by the signed-in branch.
        notices.insertnotice("Sports Day\nFor V A", "10-12-2026", "files/sports.pdf", "Sports day on Friday.", "SBT");
        notices.insertnotice("Open House\nFor III A", "11-12-2026", "", "Of the other school.", "MAPLELEAF");

        Push_Notc screen = open(fromCommunications("Notifications", Push_Notc.class), Push_Notc.class);

        ListView list = screen.findViewById(R.id.custom_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sports Day\nFor V A", text(row, R.id.notice_heading));
        assertEquals("10-12-2026", text(row, R.id.notice_time));
        // The file column is not the stored path. The row builds a full link from the branch code,
        // attach_url_name and the path, here "files/sports.pdf".
        assertEquals("https://SBT." + QuickstartPreferences.attach_url_name + "files/sports.pdf", text(row, R.id.notice_file));
        assertEquals("Sports day on Friday.", text(row, R.id.notice_message));
    }

    @Test
    public void launchExtrasStoreANoticeAndTypeRRemovesTheStudent() throws Exception {
        signedIn("1001", "pass1001");
        // These extras mirror a push payload of type N. The stored heading becomes the message
        // plus "\nFor V A", made from sclass and ssection.
        Intent notice = new Intent(app, Push_Notc.class).putExtra("mtype", "N").putExtra("message", "Sports Day")
                .putExtra("sclass", "V").putExtra("ssection", "A").putExtra("title", "10-12-2026")
                .putExtra("subtitle", "").putExtra("tickerText", "Sports day on Friday.").putExtra("scode", "SBT");
        ActivityController<Push_Notc> shown = Robolectric.buildActivity(Push_Notc.class, notice).setup();
        ListView list = shown.get().findViewById(R.id.custom_list);
        // Each notice is stored as four strings in order: heading, time, file and text. The empty
        // subtitle becomes the empty file.
        List<String> stored = List.of("Sports Day\nFor V A", "10-12-2026", "", "Sports day on Friday.");
        assertEquals(stored, new Noti_save(app).getAllnotice("SBT"));
        assertEquals(1, list.getAdapter().getCount());
        // recreate builds a new instance with the same launch intent. An unchanged store shows the
        // extras are not inserted a second time.
        shown.recreate(); // the screen turned: its extras are not stored again
        assertEquals(stored, new Noti_save(app).getAllnotice("SBT"));

        // Type R carries the regno in message and removes that student from DBHelper. It leaves
        // the stored notices untouched.
        open(new Intent(app, Push_Notc.class).putExtra("mtype", "R").putExtra("message", "1001").putExtra("scode", "SBT"),
                Push_Notc.class);
        assertEquals(0, new DBHelper(app).search("1001", "SBT"));
        assertEquals(stored, new Noti_save(app).getAllnotice("SBT"));
    }

    @Test
    public void noNoticeShowsTheNoDataDialogWhoseOkClosesTheScreen() throws Exception {
        signedIn("1001", "pass1001");
        Push_Notc screen = open(fromCommunications("Notifications", Push_Notc.class), Push_Notc.class);

        // With no stored notice for SBT, the screen shows its no-data alert as soon as it opens.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Currently No Data is Available.\nPlease Visit Again !",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing happens inside the button's handler, so the test waits for it instead of
        // checking right away.
        await(screen::isFinishing);
    }
}
