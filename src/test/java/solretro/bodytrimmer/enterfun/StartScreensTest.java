/*
 * Tests the start screens against a local HTTP server. Each test starts the server on a free port
 * and points the JVM's HTTP proxy at it, so plain http requests from the app are answered locally.
 * Before each test the static ad ids and app lists in AppDetail are cleared, because they would
 * otherwise carry over from earlier tests; after each test the server is stopped and the proxy
 * settings are removed. Helpers build Adfirst and wait for its background tasks, and write to the
 * pref file the app uses to cache its grid.
 */
package solretro.bodytrimmer.enterfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * Splash, start screen, app grid, exit screen, privacy policy and the network check, against the
 * stand-in server reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    static final String PACKAGE = "solretro.bodytrimmer.enterfun";
    /**
     * The prefix that the adapter and the rate button put in front of a package name.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    HttpServer server;
    /**
     * The same application instance the activities use, so prefs written here are the ones they
     * read.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and proxyTo then reads the port that was
        // actually used.
        server = AppServer.start(0);
        proxyTo(server);
        // Static fields keep their values between tests in the same JVM, so they are blanked here;
        // the asserts on empty ids depend on this.
        AppDetail.ad_inter = AppDetail.ad_banner = AppDetail.fb_inter = AppDetail.fb_native = "";
        AppDetail.fb_banner = AppDetail.fb_nativebanner = "";
        AppDetail.Appname.clear();
        AppDetail.Appicon.clear();
        AppDetail.Applink.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later tests in the run do not send requests through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void proxyTo(HttpServer server) {
        // HttpURLConnection sends plain http requests through this proxy, so any host name reaches
        // the local server.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    Activity adfirst() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Adfirst.class).setup().get();
        // settle(0) waits for the grid download and the icon tasks without moving the clock.
        StartApp.settle(0);
        return activity;
    }

    void savePref(String key, String value) {
        // commit writes synchronously, so the value is stored before the activity reads it.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void splashStoresItsAdIdsAndOpensAdfirstAfterThreeSeconds() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        StartApp.settle(0);
        assertEquals("inter-trimmer-1", AppDetail.ad_inter);
        assertEquals("banner-trimmer-1", AppDetail.ad_banner);
        assertEquals("fb-nativebanner-trimmer-1", AppDetail.fb_nativebanner);

        splash.onBackPressed();
        // At 2.9 seconds nothing has started yet, even after the back press; 100 ms more reaches
        // the three second mark, at which Adfirst opens.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Adfirst.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithTheServerDownOrBadJsonKeepsNoIdsAndStillOpensAdfirst() throws Exception {
        // A second server that answers every path with status 200 and an 8 byte body that is not
        // JSON.
        HttpServer badJson = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        badJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("not json".getBytes());
            exchange.close();
        });
        badJson.start();
        // Stopping the main server first makes the first round a refused connection and the second
        // round a bad body.
        server.stop(0);
        for (HttpServer answering : Arrays.asList(server, badJson)) {
            proxyTo(answering);
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // Three seconds let the splash timer fire in both rounds, so Adfirst opens either way.
            StartApp.settle(3);
            assertEquals("", AppDetail.ad_inter);
            assertEquals("", AppDetail.fb_nativebanner);
            assertEquals(Adfirst.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
        badJson.stop(0);
    }

    @Test
    public void adfirstShowsTheAppGridAndATapOpensTheStorePage() throws Exception {
        Activity activity = adfirst();
        assertEquals(Arrays.asList("Photo Frames", "Collage Maker", "Face Sticker", "Text On Photo"), AppDetail.Appname);

        RecyclerView grid = activity.findViewById(R.id.recycle_view_exit);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getChildCount());
        View first = grid.getChildAt(0);
        assertEquals("Photo Frames", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        // An icon drawable here means the background download finished within settle.
        assertNotNull(((ImageView) first.findViewById(R.id.app_icon)).getDrawable());

        first.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "example.photo.frames", store.getDataString());

        // The stored date uses the year-month-day form, which the cache check below also writes.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("curr_date", ""));
    }

    @Test
    public void theAppGridIsKeptForTheDay() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A grid with one app, in the JSON shape the app parses: a data array whose entries hold
        // appName, appIcon and appPackageName.
        String cached = "{\"data\":[{\"appName\":\"Cached\",\"appIcon\":\"http://appgrid.example/icons/red.png\",\"appPackageName\":\"example.cached\"}]}";
        savePref("curr_date", today);
        savePref("jsonObject", cached);
        adfirst();
        assertEquals(Arrays.asList("Cached"), AppDetail.Appname);
        assertEquals(Arrays.asList("example.cached"), AppDetail.Applink);

        // A bad cached grid is passed over and leaves the lists as they were.
        savePref("jsonObject", "not json");
        adfirst();
        assertEquals(Arrays.asList("Cached"), AppDetail.Appname);

        // A grid from another day is fetched again.
        savePref("curr_date", "2000-01-01");
        savePref("jsonObject", cached);
        // The stored date is not today's, so the server's four apps replace the cached grid and
        // today's date is stored.
        adfirst();
        assertEquals(4, AppDetail.Appname.size());
        assertEquals(today, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("curr_date", ""));
    }

    @Test
    public void theInstallIsCountedOnTheFirstStartOnly() throws Exception {
        // The count is read first, so the test does not depend on how many installs earlier tests
        // recorded.
        int before = AppServer.installs.getOrDefault(PACKAGE, 0);
        adfirst();
        assertEquals(before + 1, (int) AppServer.installs.get(PACKAGE));
        // A second start of Adfirst must not add to the count.
        adfirst();
        assertEquals(before + 1, (int) AppServer.installs.get(PACKAGE));
    }

    @Test
    public void startOpensTheEditorHome() throws Exception {
        Activity activity = adfirst();
        activity.findViewById(R.id.getStrtedButton).performClick();
        assertEquals(Bodyshape_Editor_Home.class.getName(), nextStarted().getComponent().getClassName());
        // Start finishes Adfirst, so going back from the editor's home screen does not return to
        // it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsAndRateOpenTheirPages() throws Exception {
        Activity activity = adfirst();
        activity.findViewById(R.id.getMoreButton).performClick();
        assertEquals(Const.MoreApp, nextStarted().getDataString());
        activity.findViewById(R.id.getRateButton).performClick();
        assertEquals(STORE + PACKAGE, nextStarted().getDataString());
    }

    @Test
    public void thePrivacyLinkShowsThePolicy() throws Exception {
        adfirst().findViewById(R.id.txt_start_privacy).performClick();
        Intent intent = nextStarted();
        assertEquals(Privacy_Policy_activity.class.getName(), intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(Privacy_Policy_activity.class, intent).setup().get();
        // The root of the policy layout is a scroll container whose first child is the text view.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void backOpensTheExitScreenWhoseButtonsQuitOrReturn() throws Exception {
        Activity activity = adfirst();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent intent = nextStarted();
        assertEquals(AdExitActivity.class.getName(), intent.getComponent().getClassName());

        Activity exit = Robolectric.buildActivity(AdExitActivity.class, intent).setup().get();
        StartApp.settle(0);
        assertEquals(4, ((RecyclerView) exit.findViewById(R.id.recycle_view_exit)).getChildCount());
        exit.findViewById(R.id.btn_exit_no).performClick();
        assertEquals(Adfirst.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        // A new exit screen is built, because the previous one has finished.
        exit = Robolectric.buildActivity(AdExitActivity.class, intent).setup().get();
        exit.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(exit.isFinishing());
        // Quitting starts no other screen.
        assertNull(nextStarted());
    }

    @Test
    public void theNetworkCheckFollowsTheConnection() {
        // Robolectric's default network is connected, so the check passes at first.
        assertTrue(AppDetail.isNetworkAvailable(context));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            // Every network type is marked disconnected, so isNetworkAvailable must find no
            // connected network.
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(AppDetail.isNetworkAvailable(context));
    }
}
