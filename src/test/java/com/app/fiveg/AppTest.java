/*
 * Robolectric tests that drive the app through Host as a user would, against the servers that
 * Start.startStandIns launches once per JVM. Each test stores the settings it needs, builds its
 * own Host, waits on visible results with Host.await, and stops the service in tearDown. The
 * helpers chain: signedIn stores credentials with network 1 and launches the app, refreshed waits
 * until the account reply has filled that network's server list, and connected also taps the state
 * image and waits for the rating button. The static Application flags are reset in setUp because
 * they outlive each test's activities.
 */
package com.app.fiveg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.fiveg.activity.About;
import com.app.fiveg.activity.DemoActivity;
import com.app.fiveg.activity.LoginActivity;
import com.utils.UserDefaults;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, through its screens, with the host's part done as Start does it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The flags are static, so without this reset a connected state from one test would carry
        // into the next.
        Application.isConnected = Application.isConnectAttempted = Application.isOpenConnect = false;
        // Called before every test; after the first call it starts nothing.
        Start.startStandIns();
    }

    @After
    public void tearDown() {
        // Every test must assign host, or this line throws a NullPointerException.
        host.close();
    }

    private UserDefaults settings() {
        return new UserDefaults(app);
    }

    /**
     * The settings are saved before Host starts the launcher, so LoginActivity sees a signed-in
     * user and opens the main screen directly.
     */
    private void signedIn(String user, String password) throws Exception {
        UserDefaults settings = settings();
        settings.setUserName(user);
        settings.setPassword(password);
        settings.setLoggedIn(true);
        // Network 1 selects the server list that refreshed waits on.
        settings.setNetwork(1);
        settings.save();
        host = new Host();
    }

    private void refreshed() throws Exception {
        signedIn("demo", "demo123");
        // The list is only filled once the account reply has been handled, so this waits up to ten
        // seconds for the refresh to finish.
        assertTrue(host.await(() -> !settings().getDUServerList().isEmpty()));
    }

    /** Connected, and the bandwidth rating that follows at once is shown. */
    private void connected() throws Exception {
        refreshed();
        // Tapping the state image starts the connect, and the rating button becoming visible shows
        // that the VPN came up.
        host.click("img_state");
        assertTrue(host.await(() -> host.view("networkbtn").getVisibility() == View.VISIBLE));
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private boolean hasDisconnect() {
        // A null item means the toolbar menu has no disconnect entry.
        return ((Toolbar) host.view("toolbar")).getMenu().findItem(R.id.menu_disconnect) != null;
    }

    private View content() {
        // About and HtmlActivity each set a single view as their content, so child 0 is that view.
        return ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        host = new Host();
        ((EditText) host.view("et_username")).setText("demo");
        ((EditText) host.view("et_password")).setText("demo123");
        host.click("btn_login");
        // click ends in settle, so the started DemoActivity is already on top without waiting.
        assertTrue(host.top() instanceof DemoActivity);
        assertTrue(settings().isLoggedIn());
        assertEquals("demo123", settings().getPassword());
    }

    @Test
    public void mainScreenShowsTheStoredAccount() throws Exception {
        refreshed();
        assertEquals("FiveG VPN (V1.0)", text("toolbar_title"));
        assertEquals("Expiry: 2099-12-31", text("tv_remaining_days"));
        assertEquals("demo", text("username"));
        assertTrue(((RadioButton) host.view("du")).isChecked());
        assertFalse(((RadioButton) host.view("eti")).isChecked());
        // Both server lists are stored, not only the list of the selected network.
        assertEquals("localhost:4443,localhost:4444", settings().getEtisalatServerList());
    }

    @Test
    public void refusedAccountSignsOut() throws Exception {
        signedIn("expired", "expired123");
        // The refusal arrives asynchronously, so the test waits for it instead of checking once.
        assertTrue(host.await(() -> host.top() instanceof LoginActivity));
        assertEquals("Your account expired on 2024-01-31", ShadowToast.getTextOfLatestToast());
        assertFalse(settings().isLoggedIn());
    }

    @Test
    public void resetSignsOut() throws Exception {
        refreshed();
        host.menu("menu_reset");
        assertTrue(host.await(() -> host.top() instanceof LoginActivity));
    }

    @Test
    public void logoutStopsTheVpnAndSignsOut() throws Exception {
        connected();
        DemoActivity main = (DemoActivity) host.top();
        host.menu("menu_logout");
        // Confirms the logout dialog.
        host.ok();
        assertTrue(host.top() instanceof LoginActivity);
        // The main screen must be destroyed, not just covered by the sign-in screen.
        assertTrue(main.isDestroyed());
        assertFalse(settings().isLoggedIn());
        assertFalse(Application.isConnected);
    }

    @Test
    public void connectNeedsANetwork() throws Exception {
        refreshed();
        ((RadioGroup) host.view("du").getParent()).clearCheck();
        // With the radio group cleared, no network is selected.
        host.click("img_state");
        assertEquals("Please select network", ShadowToast.getTextOfLatestToast());
        // With the group still cleared, the connectivity message wins, so connectivity is checked
        // before the selection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.click("img_state");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Neither refusal counts as a connect attempt.
        assertFalse(Application.isConnectAttempted);
    }

    @Test
    public void connectUsesTheNextServer() throws Exception {
        connected();
        // The first connect picks localhost:4443.
        assertEquals("localhost:4443", settings().getAnyConnectServer());
        assertEquals("Connected", text("tv_status"));
        assertEquals(R.drawable.ic_connected, shadowOf(((ImageView) host.view("img_state")).getDrawable()).getCreatedFromResId());
        assertTrue(hasDisconnect());
    }

    @Test
    public void silentGatewayIsRetriedOnTheNextServer() throws Exception {
        // Port 0 gets a free port. Nothing reads from or writes to its connections, so a connect
        // to it stalls.
        try (ServerSocket silent = new ServerSocket(0)) {
            refreshed();
            UserDefaults settings = settings();
            // The change must be saved to reach the app, which reads through its own UserDefaults.
            settings.setDuServer("localhost:4443,localhost:" + silent.getLocalPort());
            settings.save();
            host.click("img_state");
            assertTrue(host.await(() -> "Connecting VPN".equals(text("tv_status"))));
            // Moves the app's clock ten seconds at once so that its delayed main-thread work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(host.await(() -> Application.isConnected));
            // The server that finally connected is not the silent one.
            assertFalse(settings().getAnyConnectServer().endsWith(":" + silent.getLocalPort()));
        }
    }

    @Test
    public void statsShowTimeSpeedAndVolume() throws Exception {
        connected();
        // Two seconds of ticks give the stats time to update.
        host.pass(2);
        // The patterns accept any small value because traffic and timing vary. "\d+ bit/s" and
        // "\d+ B" match the below-one-unit form of humanReadableByteCount.
        assertTrue(text("tv_session_time").matches("00:0\\d"));
        assertTrue(text("tv_up_speed").matches("\\d+ bit/s"));
        assertTrue(text("tv_down_speed").matches("\\d+ bit/s"));
        assertTrue(text("tv_up_vol").matches("\\d+ B"));
        assertTrue(text("tv_down_vol").matches("\\d+ B"));
    }

    @Test
    public void failedDownloadIsRatedBadAndAFastOneGood() throws Exception {
        connected();
        host.click("networkbtn");
        assertEquals("Bad Network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The test host can't be reached here, so a fast result goes straight to the rating.
        Constructor<?> test = Class.forName(DemoActivity.class.getName() + "$networkTest").getDeclaredConstructor(DemoActivity.class, Context.class);
        // The constructor found above takes the outer DemoActivity first, as every inner-class
        // constructor does. setAccessible allows the call whatever the member's access modifier
        // is.
        test.setAccessible(true);
        Method show = test.getDeclaringClass().getDeclaredMethod("showBandwidth", String.class);
        show.setAccessible(true);
        // "3000" is passed as the result, and the rating shows up as the button's tag.
        show.invoke(test.newInstance(host.top(), app), "3000");
        assertEquals("Good Network", host.view("networkbtn").getTag());
    }

    @Test
    public void disconnectAfterConfirm() throws Exception {
        connected();
        host.click("img_state");
        // Confirms the disconnect dialog that the second tap opened.
        host.ok();
        assertEquals("Disconnected", text("tv_status"));
        // The status changes at once, but the toolbar menu is checked only after a second has
        // passed.
        host.pass(1);
        assertFalse(hasDisconnect());
    }

    @Test
    public void menuOpensAboutAndEachPage() throws Exception {
        refreshed();
        host.menu("menu_about");
        assertTrue(host.top() instanceof About);
        assertEquals("FiveG VPN\nVersion 1.0", ((TextView) content()).getText().toString());
        // Each pair is a menu id and the asset number that HtmlActivity should load.
        String[][] pages = {{"menu_faq", "1005"}, {"menu_policy", "1001"}, {"menu_terms", "1003"}, {"menu_disclaimer", "1002"}};
        for (String[] page : pages) {
            // Finishing the top screen and settling returns to the main screen before the next
            // menu pick.
            host.top().finish();
            host.settle();
            host.menu(page[0]);
            assertEquals("file:///android_asset/" + page[1] + ".html", shadowOf((WebView) content()).getLastLoadedUrl());
        }
    }
}
