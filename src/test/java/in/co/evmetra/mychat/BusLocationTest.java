package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Menu → bus location lists get_bus_location.php rows and enables Map; Map opens
 * MapsActivity with the vehicle number. No Play services here, so the map never becomes ready:
 * the 5 s poll MapsActivity starts on resume reaches get_location_one.php, and each reply starts the next.
 */
public class BusLocationTest extends JobScreens {

    @Test
    public void busPositionsListedAndMapOpensForTheVehicle() throws Exception {
        signedIn("1001", "pass1001");
        sbuslocation bus = fromMenu(m -> m.busloca(null), sbuslocation.class);

        assertEquals(List.of("Indiranagar 100 Feet Road,\nBengaluru||Time - 12-12-2026 07:10|",
                "Domlur Flyover,\nBengaluru||Time - 12-12-2026 07:20|",
                "MG Road,\nBengaluru||Time - 12-12-2026 07:35|"), rows(bus, R.id.holi_list, 3));
        Button map = bus.findViewById(R.id.button2);
        // Map is enabled only when a vehicle row was returned.
        assertTrue(map.isEnabled());
        map.performClick();
        Intent shown = nextStarted(bus);
        assertEquals("KA01AB1234", shown.getStringExtra("vno"));
        // Compared within 1e-9 because the extra is a double.
        assertEquals(12.9752, shown.getDoubleExtra("lati", 0), 1e-9);

        MapsActivity maps = start(shown, MapsActivity.class);
        // The map fragment exists even though the map never becomes ready.
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        // Counted first so the wait below needs a new request.
        int asked = server.received("get_location_one.php").size();
        // Advancing the clock by 5 s fires the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> server.received("get_location_one.php").size() > asked);
        // Only the vehicle number is sent.
        assertEquals(Map.of("vno", "KA01AB1234"), last("get_location_one.php"));

        // Its reply is read (drawing it fails here, with no map) and the next poll follows 5 s later.
        awaitAnswered("get_location_one.php", asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A second request shows that each reply starts the next poll.
        await(() -> server.received("get_location_one.php").size() > asked + 1);
    }

    @Test
    public void aStudentWithoutBusGetsTheNoDataRowAndNoMap() throws Exception {
        signedIn("1003", "pass1003");
        sbuslocation bus = fromMenu(m -> m.busloca(null), sbuslocation.class);

        assertEquals(List.of("Currently|No Data Available|Please Try Again|"), rows(bus, R.id.holi_list, 1));
        // With only the no-data row there is no vehicle, so Map stays disabled.
        assertFalse(bus.findViewById(R.id.button2).isEnabled());
    }
}
