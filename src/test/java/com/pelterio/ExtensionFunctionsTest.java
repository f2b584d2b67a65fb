/*
 * Drives the extension's functions through AirHost as the AIR runtime would, with one group of
 * functions per test: vibration and web_show, the input_msg screen, PartyTrack, the Toast GA
 * analytics calls and promotion page, and malformed argument lists. Each test starts with Track
 * and GameAnalytics reset and server_info already sent, so user id 42 and database index 3 are
 * known to every later call. Events the extension sends back are read with host.event, which
 * returns null when none arrives within its wait.
 */
package com.pelterio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;

import com.pelterio.android.R;
import com.pelterio.example.AirHost;
import com.pelterio.input_msg.ActivityInputMsg;
import com.pelterio.toast_ga.ToastGaPromotionActivity;
import com.pridalio.android.analytics.GameAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import it.partytrack.sdk.Track;

@RunWith(RobolectricTestRunner.class)
public class ExtensionFunctionsTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        // Track and GameAnalytics keep static state, so it is cleared before each test.
        Track.reset();
        GameAnalytics.reset();
        host = new AirHost(null);
        // The fourth and fifth arguments set AneExtension.USER_ID to 42 and DB_INDEX to 3, which
        // the mission request later carries as uid and db_idx.
        host.call("server_info", "@server", "@server", "google", "42", 3, true, "@key", "@iv", "@server");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void vibrationAndWebShow() {
        host.call("vibration", 300);
        Vibrator vibrator = (Vibrator) host.application.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of the vibrate request, so 300 checks that the
        // milliseconds argument is passed through unchanged.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // not host.call: its device loop drops intents for other apps (the browser)
        host.call("web_show", "http://example.com/notice");
        // The started intent is read from host.opened rather than from a launched browser; it must
        // be a VIEW intent whose data is the URL unchanged.
        Intent view = host.opened.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/notice", view.getDataString());
    }

    @Test
    public void inputMsgOkCancelAndBack() throws Exception {
        ActivityInputMsg screen = openInputMsg("old name");
        EditText text = screen.findViewById(R.id.editText_input);
        assertEquals("old name", text.getText().toString());
        text.setText("new name");
        // Only OK sends an event, carrying the edited text; Cancel and Back finish the screen
        // without one, which the final assertNull with a zero wait confirms.
        screen.findViewById(R.id.button_input_ok).performClick();
        host.settle();
        assertArrayEquals(new String[]{"input_msg", "new name"}, host.event(1000));
        assertTrue(screen.isFinishing());

        screen = openInputMsg("x");
        screen.findViewById(R.id.button_input_cancel).performClick();
        host.settle();
        assertTrue(screen.isFinishing());

        screen = openInputMsg("x");
        screen.onBackPressed();
        host.settle();
        assertTrue(screen.isFinishing());
        assertNull(host.event(0));
    }

    @Test
    public void partyTrackInitAndStageClear() {
        host.call("partytrack_init");
        host.call("partytrack_stage_clear");
        // After init, a single stage-clear call must record exactly one event id, and Track must
        // be in debug mode.
        assertTrue(Track.isDebugMode());
        assertEquals(Arrays.asList(28577), Track.getEvents());
    }

    @Test
    public void toastGaInitTracesAndPromotionAvailable() {
        host.call("toast_ga_init");
        // Init alone logs one activation trace and sets the user id to the device id that
        // GameAnalytics reports.
        assertEquals(Arrays.asList("activation|Activity"), GameAnalytics.getTraces());
        assertEquals(GameAnalytics.getDeviceInfo("deviceId"), GameAnalytics.getUserId());

        host.call("toast_ga_activation");
        host.call("toast_ga_deactivation");
        host.call("toast_ga_acquisition", "gold", "quest", 100.0, 7);
        host.call("toast_ga_consumption", "gem", "shop", 5.0, 7);
        host.call("toast_ga_levelup", 8);
        host.call("toast_ga_friend", 12);
        host.call("toast_ga_event", "stage", "clear", "s1", "d", 1.5, 8);
        host.call("toast_ga_speed_start", "load");
        host.call("toast_ga_speed_end", "load");
        // The explicit activation call adds a second activation trace after init's. Each trace
        // joins its arguments with '|', and doubles print as 100.0 and 1.5.
        assertEquals(Arrays.asList("activation|Activity", "activation|Activity", "deactivation|Activity",
                "acquisition|gold|quest|100.0|7", "consumption|gem|shop|5.0|7", "levelup|8", "friendcount|12",
                "event|stage|clear|s1|d|1.5|8", "speedstart|load", "speedend|load"), GameAnalytics.getTraces());

        // The promotion flag is read from GameAnalytics on each call, so it is false until the
        // test turns it on.
        assertFalse(host.call("toast_ga_promotion_avaiable").getAsBool());
        GameAnalytics.setPromotionAvailable(true);
        assertTrue(host.call("toast_ga_promotion_avaiable").getAsBool());
    }

    @Test
    public void toastGaPromotionReportsMissionsAndClosesWhenHidden() throws Exception {
        host.call("toast_ga_init");
        host.call("toast_ga_promotion_launch");
        Activity screen = host.screens.get(host.screens.size() - 1).get();
        assertTrue(screen instanceof ToastGaPromotionActivity);

        // One mission request is made to fail, so the first completeMission gives no event; the
        // retry succeeds and only then is promotion_ans ok sent. The request shows user_id as the
        // device id, while uid and db_idx come from server_info.
        host.gameServer.failOn("toast_ga/mission.php", 1);
        GameAnalytics.completeMission(Arrays.asList("m1"));
        assertNull(host.event(0));
        GameAnalytics.completeMission(Arrays.asList("m1"));
        assertArrayEquals(new String[]{"promotion_ans", "ok"}, host.event(1000));
        Map<String, String> sent = host.gameServer.received("toast_ga/mission.php").get(0);
        assertEquals(GameAnalytics.getDeviceInfo("deviceId"), sent.get("user_id"));
        assertEquals("42", sent.get("uid"));
        assertEquals("3", sent.get("db_idx"));

        // The promotion screen stays open until GameAnalytics reports the page hidden, and then it
        // finishes.
        assertFalse(screen.isFinishing());
        GameAnalytics.hidePromotionPage();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toastGaInitErrorSkipsActivationAndUser() throws Exception {
        // A null versionName makes toast_ga_init fail. The failure shows as a toast prefixed with
        // the function name, and neither the activation trace nor the user id is set.
        shadowOf(host.application.getPackageManager()).getInternalMutablePackageInfo(host.application.getPackageName()).versionName = null;
        host.call("toast_ga_init");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[toast_ga_init]Initialize error"));
        assertTrue(GameAnalytics.getTraces().isEmpty());
        assertNull(GameAnalytics.getUserId());
    }

    @Test
    public void badArgumentListsAreIgnored() {
        // A two-argument server_info returns null; SERVER_URL still takes the first argument,
        // while USER_ID keeps the 42 from setUp.
        assertNull(host.call("server_info", "http://other/", "http://other/"));
        assertEquals("http://other/", AneExtension.SERVER_URL);
        assertEquals("42", AneExtension.USER_ID);

        host.call("toast_ga_init");
        // Calls missing required arguments add no trace, so only init's activation remains.
        host.call("toast_ga_acquisition", "gold");
        host.call("toast_ga_levelup");
        assertEquals(Arrays.asList("activation|Activity"), GameAnalytics.getTraces());
    }

    /**
     * Calls input_msg with the text to prefill and returns the newest screen, which the cast
     * requires to be an ActivityInputMsg.
     */
    private ActivityInputMsg openInputMsg(String current) {
        host.call("input_msg", current);
        ActivityController<? extends Activity> last = host.screens.get(host.screens.size() - 1);
        return (ActivityInputMsg) last.get();
    }
}
