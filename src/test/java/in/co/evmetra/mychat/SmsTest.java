/*
 * Tests the SMS list reached from Communications. Each test opens show_sms and waits for the
 * list's adapter to be set, then reads each row as its date and reporter text joined by a space.
 * The cases are a student with messages, one with none, and the network switched off.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** Communications → SMS (show_sms). */
public class SmsTest extends CommunicationsScreens {

    show_sms openSms() {
        return open(fromCommunications("SMS", show_sms.class), show_sms.class);
    }

    static ListView listed(show_sms screen) {
        ListView list = screen.findViewById(R.id.holi_list);
        // The list is filled after the screen opens, so the test waits for an adapter before
        // reading counts.
        await(() -> list.getAdapter() != null);
        return list;
    }

    static String row(ListView list, int i) {
        // Passing a null convertView builds a fresh row view, so rows can be read without laying
        // the list out.
        View row = list.getAdapter().getView(i, null, list);
        return text(row, R.id.date) + " " + text(row, R.id.reporter);
    }

    @Test
    public void theStudentsSmsAreListed() throws Exception {
        signedIn("1001", "pass1001");

        ListView list = listed(openSms());

        assertEquals("1001", last("get_sms.php").get("regno"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("01-12-2026 Aarav was absent today.", row(list, 0));
        assertEquals("06-12-2026 Parent-teacher meeting on 12-12-2026 at 10 am.", row(list, 1));
    }

    @Test
    public void noSmsOrNoNetwork() throws Exception {
        signedIn("1003", "pass1003");

        ListView none = listed(openSms());
        assertEquals(1, none.getAdapter().getCount());
        // With no SMS the list shows one placeholder row instead of being empty.
        assertEquals("Currently No Data Available Please Try Again", row(none, 0));

        networkOff();
        ListView offline = listed(openSms());
        assertEquals("Internet Connection Not Available ! \n Can not Fetch Data !", awaitToast());
        // Offline, the toast is shown and the list stays empty, with no placeholder row.
        assertEquals(0, offline.getAdapter().getCount());
    }
}
