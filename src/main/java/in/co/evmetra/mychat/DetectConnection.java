package in.co.evmetra.mychat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network before a page is loaded.
 */
public class DetectConnection {

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network. isConnected is false while a connection is still
        // being set up.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Says only that a network is connected, not that the school's server can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }
}
