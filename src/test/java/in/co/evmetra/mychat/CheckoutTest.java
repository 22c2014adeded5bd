/*
 * Checks the checkout module's pay screen and its generated view bindings under Robolectric, using
 * the app context that AppTest provides. One test builds PayActivity through its lifecycle and
 * inspects its web view and result code. Another inflates each binding class and compares its
 * fields with the ids in R. The last binds layouts that lack a required view and checks that the
 * NullPointerException message names the missing id.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.garrebex.ndpsaipaycheckout.PayActivity;
import com.garrebex.ndpsaipaycheckout.databinding.ActivityPayBinding;
import com.garrebex.ndpsaipaycheckout.databinding.ContentPayBinding;
import com.garrebex.ndpsaipaycheckout.databinding.FragmentFirstBinding;
import com.garrebex.ndpsaipaycheckout.databinding.FragmentSecondBinding;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The checkout module's screen and bindings, through the ids its own R pins. */
public class CheckoutTest extends AppTest {

    @Test
    public void payActivityShowsThePayLayoutAndAnswersUnpaid() {
        // setup() runs create, start and resume before get(), so the result code read below is the
        // one the screen sets on its own.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        WebView web = pay.findViewById(com.garrebex.ndpsaipaycheckout.R.id.webview_AIPAY_ID);
        // The exact class of the parent is compared, so the web view must sit directly in a
        // ConstraintLayout, not a subclass of it.
        assertEquals(ConstraintLayout.class, web.getParent().getClass());
        // A screen left without any payment is expected to report result code 2.
        assertEquals(2, shadowOf(pay).getResultCode());
    }

    @Test
    public void bindingsInflateThroughThePinnedIds() {
        LayoutInflater inflater = LayoutInflater.from(app);
        ActivityPayBinding pay = ActivityPayBinding.inflate(inflater);
        // R here is the app's own R, so assertSame passes only when that id finds the very view
        // the binding holds as webviewAIPAYID.
        assertSame(pay.webviewAIPAYID, pay.getRoot().findViewById(R.id.webview_AIPAY_ID));
        // content_pay inflates to a root with no children.
        assertEquals(0, ContentPayBinding.inflate(inflater).getRoot().getChildCount());
        FragmentFirstBinding first = FragmentFirstBinding.inflate(inflater);
        assertEquals(R.id.button_first, first.buttonFirst.getId());
        assertEquals(R.id.textview_first, first.textviewFirst.getId());
        FragmentSecondBinding second = FragmentSecondBinding.inflate(inflater);
        assertEquals(R.id.button_second, second.buttonSecond.getId());
        assertEquals(R.id.textview_second, second.textviewSecond.getId());
    }

    @Test
    public void aLayoutMissingAViewFailsWithItsIdName() {
        try {
            // An empty ConstraintLayout has no webview_AIPAY_ID child, so bind throws, and the
            // message gives the id's resource name under the app's package.
            ActivityPayBinding.bind(new ConstraintLayout(app));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: in.co.evmetra.mychat:id/webview_AIPAY_ID", e.getMessage());
        }
        // The scroll view holds only button_second, so binding gets past the button and fails on
        // the missing text view.
        NestedScrollView onlyButton = new NestedScrollView(app);
        Button button = new Button(app);
        button.setId(com.garrebex.ndpsaipaycheckout.R.id.button_second);
        onlyButton.addView(button);
        try {
            FragmentSecondBinding.bind(onlyButton);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: in.co.evmetra.mychat:id/textview_second", e.getMessage());
        }
    }
}
