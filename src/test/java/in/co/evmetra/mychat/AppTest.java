package in.co.evmetra.mychat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Base of the job tests: the school server stand-in on a free port, the app's own setting
 * pointed at it, and the host's part (permissions, network, waiting for the app's requests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server on one port serves every test in the run.
     */
    static SchoolServer server;
    Application app;

    @Before
    public void pointAtServer() throws Exception {
        // LocalBroadcastManager keeps the first test's application; each test starts with a new
        // one, as a new process would, so earlier tests' screens get no broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The screens make a DB helper each time and never close it, as apps commonly do; the
        // leak reports of the unclosed connections would fill the log.
        dalvik.system.CloseGuard.setEnabled(false);
        if (server == null) {
            // Port 0 takes any free port; port() reports the one taken.
            server = SchoolServer.start(0);
        }
        // Set before every test because networkOff points url_name at port 1.
        QuickstartPreferences.url_name = "portal.example:" + server.port() + "/";
        QuickstartPreferences.attach_url_name = QuickstartPreferences.url_name;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The state sign-in leaves: the student's logon.php row stored in DBHelper and the prefs set. */
    void signedIn(String regno, String pass) throws Exception {
        signedIn("SBT", regno, pass);
    }

    void signedIn(String scode, String regno, String pass) throws Exception {
        SigninActivity sign = new SigninActivity(app, 1, "https://" + scode + "." + QuickstartPreferences.url_name + "logon.php",
                "rno=" + URLEncoder.encode(regno, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8"));
        // Called directly on the test thread, so webresult holds the reply when it returns.
        sign.doInBackground(regno, pass);
        JSONObject s = new JSONObject(sign.webresult).getJSONArray("result").getJSONObject(0);
        new DBHelper(app).insertContact(regno, s.getString("name"), s.getString("fname"), s.getString("mname"),
                s.getString("gender"), s.getString("sclass"), s.getString("ssection"), s.getString("sdob"),
                s.getString("contact1"), s.getString("contact2"), s.getString("addr"), s.getString("photop"),
                s.getString("fphotop"), s.getString("mphotop"), scode);
        // apply updates the in-memory prefs at once, so screens opened next read them.
        prefs().edit().putString("UNAME", regno).putString("SNAME", s.getString("name")).putString("SCODE", scode).apply();
    }

    <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    <T extends Activity> T open(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds: the app's requests run on real threads. */
    static void await(BooleanSupplier condition) {
        // Fails after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round runs what the request threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final List<Runnable> held = new ArrayList<>();

    /** The app's next requests wait, as on a slow network, until released. */
    void holdRequests() {
        // Requests are collected instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    void releaseRequests() {
        // The default executor is restored first, so requests made after release run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        held.clear();
    }

    /** Waits until a request to the page came after the asked ones and the app's requests have ended,
     *  their results posted (to a paused screen too). */
    static void awaitAnswered(String page, int asked) {
        // The server may record a request before its reply is read, so both conditions are needed.
        // The final idle delivers the posted results.
        await(() -> server.received(page).size() > asked && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the toast the screen shows when its request is answered. */
    static String awaitToast() {
        // Returns the first toast found; callers reset earlier toasts first.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** No network: the device is offline and the app's requests cannot connect. */
    void networkOff() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With no active network the app sees itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Port 1 makes any request that still goes out fail to connect; the next @Before restores
        // url_name.
        QuickstartPreferences.url_name = "portal.example:1/";
    }

    /** The fields of the last request the server got for that page. */
    static Map<String, String> last(String page) {
        List<Map<String, String>> got = server.received(page);
        // Throws if the page got no request.
        return got.get(got.size() - 1);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
