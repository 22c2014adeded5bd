/*
 * Opens the gallery list from the menu and checks its rows, then taps the second gallery and opens
 * showGallery from the intent that tap starts. The tap's get_photo.php request carries the
 * gallery's number, and showGallery's adapter items are the picture paths returned for it. A
 * branch without galleries gets both the no-data dialog and a toast.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Menu → gallery lists get_gallery.php; a tapped gallery's get_photo.php pictures in showGallery. */
public class GalleryTest extends JobScreens {

    @Test
    public void galleriesListedAndATappedGalleryShowsItsPictures() throws Exception {
        signedIn("1001", "pass1001");
        photogallery gallery = fromMenu(m -> m.showgal(null), photogallery.class);

        assertEquals(List.of("Annual Day 2025|Created on : 20-12-2025\nPhotos : 3|",
                "Sports Meet 2026|Created on : 28-11-2026\nPhotos : 2|"), rows(gallery, R.id.matelist, 2));
        ListView list = gallery.findViewById(R.id.matelist);
        // Position 1 is the second gallery, Sports Meet 2026, whose gno the request then carries
        // as 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The test waits for the started activity, since it does not start at once on the tap.
        await(() -> shadowOf(gallery).peekNextStartedActivity() != null);

        assertEquals("2", last("get_photo.php").get("gno"));
        showGallery pictures = start(nextStarted(gallery), showGallery.class);
        ListView shown = pictures.findViewById(R.id.matelist);
        assertEquals(2, shown.getAdapter().getCount());
        assertEquals("gallery/2/race.jpg", shown.getAdapter().getItem(0));
        shown.getAdapter().getView(1, null, shown); // Picasso fetches the picture from the school host
        await(() -> !server.received("relay.jpg").isEmpty());
    }

    @Test
    public void aBranchWithoutGalleriesGetsTheNoDataDialog() throws Exception {
        signedIn("MAPLELEAF", "1001", "maple1001");
        fromMenu(m -> m.showgal(null), photogallery.class);

        assertEquals("Currently No Data is Available.\nPlease Visit Again !", awaitDialog());
        // A no-data toast is shown as well as the dialog.
        assertEquals("No Data Available !", ShadowToast.getTextOfLatestToast());
    }
}
