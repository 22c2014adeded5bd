/*
 * Resolves the launcher intent through the package manager and starts the activity it names with
 * Robolectric. It then checks that this is MainActivity, with the branch spinner filled and the
 * login button enabled. Finally it prints the started component and the server address built from
 * QuickstartPreferences.url_name.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app the way the launcher does (the README's start command runs this). */
public class StartAppTest extends AppTest {

    @Test
    public void launcherIntentOpensTheSignInScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Proves that the launcher entry points at MainActivity and not at some other screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Spinner branches = main.findViewById(R.id.spinner);
        assertEquals("Greenfield Public School", branches.getAdapter().getItem(1));
        assertTrue(((Button) main.findViewById(R.id.button)).isEnabled());
        System.out.println("Started " + launch.getComponent().flattenToShortString()
                + " against https://SBT." + QuickstartPreferences.url_name);
    }
}
