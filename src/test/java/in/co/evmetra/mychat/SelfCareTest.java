/*
 * Drives the self care screens through Robolectric, starting each test from nextpage and tapping
 * through self_care_main to its child screens with the ScreenSteps helpers. Each test then checks
 * the toasts shown, which views are visible, and the form fields the test server recorded for each
 * page. The document test feeds a generated PNG back through the image picker's result. The
 * contact test reads the OTP back from the server by uid and sends a wrong one first. The refusal
 * test compares request counts taken before and after, to prove nothing was posted.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Self care, documents and contact details. */
public class SelfCareTest extends ScreenSteps {
    /**
     * Built once for the class, because the upload test both serves these bytes as the picked
     * content and compares the posted "image" field with their Base64 form, so both sides must see
     * the same bytes.
     */
    static final byte[] PICTURE = picture();

    /** A small PNG, as the gallery hands it over. */
    static byte[] picture() {
        // Encodes an 8 by 6 RGB image with ImageIO; the pixels are left at their initial value,
        // since only a valid PNG is needed.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            // The checked exception becomes an unchecked one because this runs from a static field
            // initialiser, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens nextpage as the front screen and taps "Self Service"; tapTo fails unless that tap
     * starts self_care_main.
     */
    self_care_main openSelfCare() {
        return tapTo(show(nextpage.class), "Self Service", self_care_main.class);
    }

    /**
     * Casts the found view to EditText, so an id that names another kind of view throws
     * ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Also reads EditText fields, since EditText extends TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDocumentButtonOpensItsUploadAndThePictureIsPosted() throws Exception {
        signedIn("1001", "pass1001");
        up_docu_main kinds = tapTo(openSelfCare(), "Upload Documents", up_docu_main.class);
        List<String> codes = new ArrayList<>();
        // Taps every document button on the same up_docu_main screen without opening what it
        // starts. Each tap must start upload_documents, and its "who" extra is collected in tap
        // order.
        for (String label : new String[]{"Mother Image", "Father Image", "Mother Aadhaar", "Father Aadhaar", "Student Aadhaar",
                "Income Certificate", "Domicile Certificate", "Caste Certificate", "Birth Certificate", "Transfer Certificate"}) {
            tap(kinds, label);
            Intent started = nextStarted(kinds);
            assertEquals(upload_documents.class.getName(), started.getComponent().getClassName());
            codes.add(started.getStringExtra("who"));
        }
        // The ten codes match the ten labels by position, so reordering either array breaks the
        // match.
        assertEquals(List.of("mi", "fi", "ma", "fa", "sa", "ic", "dc", "cc", "bc", "tc"), codes);

        // tapTo first drains the intents left over from the loop, then opens a real upload screen
        // for the student Aadhaar button.
        upload_documents upload = tapTo(kinds, "Student Aadhaar", upload_documents.class);
        tap(upload, "Select Picture");
        Intent pick = nextStarted(upload);
        // The picker must be a GET_CONTENT request for any image type.
        assertEquals(List.of(Intent.ACTION_GET_CONTENT, "image/*"), List.of(pick.getAction(), pick.getType()));
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        // Registers the URI with Robolectric's content resolver so the screen can open a stream on
        // it; the supplier hands out a fresh stream on each open.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(PICTURE));
        // Returns the picked URI as if the gallery answered RESULT_OK to the same intent the
        // screen started.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        tap(upload, "Upload");
        awaitToast("Document Uploaded Successfully !");
        // Map equality makes any extra or missing field fail; the picture must be Base64 without
        // line breaks.
        assertEquals(Map.of("regno", "1001", "who", "sa", "image", Base64.encodeToString(PICTURE, Base64.NO_WRAP)),
                last("selfcare_st_photo.php"));
        assertTrue(upload.isFinishing());
    }

    @Test
    public void contactDetailsUpdatedWithTheOtpOnlyThenShownPending() throws Exception {
        signedIn("1003", "pass1003");
        self_care_main menu = openSelfCare();
        upload_contact_details form = tapTo(menu, "Update Contact Details", upload_contact_details.class);
        // The form is filled after the screen opens, so the test waits for the upload view before
        // it reads any field.
        await(() -> form.findViewById(R.id.uploadview).getVisibility() == View.VISIBLE);
        assertEquals(List.of("19 Hill Road, Jayanagar", "Bengaluru", "560041", "9900112233", "9900445566"),
                List.of(text(form, R.id.address), text(form, R.id.city), text(form, R.id.pin), text(form, R.id.con1), text(form, R.id.con2)));
        // pendingview stays hidden while this student has nothing pending.
        assertEquals(View.GONE, form.findViewById(R.id.pendingview).getVisibility());

        type(form, R.id.address, "4 Rose Garden, JP Nagar");
        type(form, R.id.pin, "560078");
        tap(form, "Get OTP");
        await(() -> form.findViewById(R.id.otpview).getVisibility() == View.VISIBLE);
        // The OTP prompt must show the first contact number masked down to its last four digits.
        assertTrue(text(form, R.id.otptext).contains("XXXXXX2233"));
        Map<String, String> asked = last("selfcare_gen_otp.php");
        assertEquals(List.of("1003", "cd"), List.of(asked.get("regno"), asked.get("forwhat")));
        // The server keeps each OTP under the uid the app sent, so the test reads back the one
        // this request produced.
        String otp = server.otp(asked.get("uid"));

        // Picks a six-digit code that is sure to differ from the real one, so the first Update
        // must be refused.
        type(form, R.id.otp, otp.equals("123456") ? "654321" : "123456");
        tap(form, "Update");
        awaitToast("Invalid or Expired OTP !");
        type(form, R.id.otp, otp);
        tap(form, "Update");
        awaitToast("Details Added / Updated Successfully !");
        assertTrue(form.isFinishing());
        // Contact details go to the same page as document uploads. The uid and OTP must be the
        // ones from the OTP request.
        Map<String, String> sent = last("selfcare_st_photo.php");
        assertEquals(List.of("4 Rose Garden, JP Nagar", "560078", asked.get("uid"), otp),
                List.of(sent.get("add"), sent.get("pin"), sent.get("uid"), sent.get("otp")));

        // Reopening from the same menu must now show the pending view with the new address and
        // pin, instead of the form.
        upload_contact_details again = tapTo(menu, "Update Contact Details", upload_contact_details.class);
        await(() -> again.findViewById(R.id.pendingview).getVisibility() == View.VISIBLE);
        assertEquals(List.of("4 Rose Garden, JP Nagar", "560078"), List.of(text(again, R.id.address1), text(again, R.id.pin1)));
        assertEquals(View.GONE, again.findViewById(R.id.uploadview).getVisibility());
    }

    @Test
    public void shortAddressAndMissingPictureAreRefused() throws Exception {
        signedIn("1002", "pass1002");
        self_care_main menu = openSelfCare();
        upload_contact_details form = tapTo(menu, "Update Contact Details", upload_contact_details.class);
        await(() -> form.findViewById(R.id.uploadview).getVisibility() == View.VISIBLE);
        // Counts taken before the refused actions, so the last two asserts prove neither refusal
        // reached the server.
        int otps = server.received("selfcare_gen_otp.php").size(), posts = server.received("selfcare_st_photo.php").size();
        type(form, R.id.address, "7 Lake Rd");
        tap(form, "Get OTP");
        awaitToast("Invalid Address !");

        upload_documents upload = tapTo(tapTo(menu, "Upload Documents", up_docu_main.class), "Income Certificate", upload_documents.class);
        // Upload is tapped without any picture having been chosen.
        tap(upload, "Upload");
        awaitToast("Please Select a Picture !");
        assertEquals(otps, server.received("selfcare_gen_otp.php").size());
        assertEquals(posts, server.received("selfcare_st_photo.php").size());
    }
}
