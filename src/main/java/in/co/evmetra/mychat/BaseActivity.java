package in.co.evmetra.mychat;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Common base for the app's screens: edge-to-edge drawing, bar colours and dark status bar icons.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable edge-to-edge
        EdgeToEdge.enable(this);

        // Content draws under the system bars, so the insets listener below must pad it.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // A stable layout makes the action bar's layout hand the content insets that include the
        // action bar, so the padding below keeps the content under it.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // All four insets are padded, so content sits below the status bar and action bar and
        // above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the system bar insets as the content's padding
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // The insets are returned without being consumed, so child views can still apply them.
            return insets;
        });

        // Status bar color
        int statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        // On newer platform levels this call may be ignored once the window is edge-to-edge.
        getWindow().setStatusBarColor(statusBarColor);

        // Set app bar background color programmatically
        if (getSupportActionBar() != null) {
            int appBarColor = ContextCompat.getColor(this, R.color.teal_500);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appBarColor));
        }

        // Ensure light status bar text/icons for API 30+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Clearing APPEARANCE_LIGHT_STATUS_BARS gives light icons, which suit the dark status
            // bar colour.
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            // For older versions
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // This clears only the light-status-bar bit and keeps the other visibility flags.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
}
