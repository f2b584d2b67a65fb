/*
 * Exercises the Kakao functions against the Kakao class's static user, friend lists and
 * sent-message log, reading each result back as a code and level event. setUp clears that state,
 * and by reflection KakaoManager's static client, so each test starts logged out. restart() clears
 * the client again mid-test, so a later autoLogin shows whether the login outlives the client
 * object.
 */
package com.pelterio.kakao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.kakao.api.Kakao;
import com.pelterio.android.R;
import com.pelterio.example.AirHost;
import com.pelterio.kakao.common.KakaoManager;
import com.pelterio.kakao.common.ThirdPartyPostStoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class KakaoFunctionsTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        Kakao.reset();
        restart();
        host = new AirHost(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The app restarts: the process's Kakao client is gone, the next call builds a new one. */
    private static void restart() throws Exception {
        // The field is static, so set(null, null) clears it for the whole process; renaming kakao_
        // makes this lookup throw NoSuchFieldException at run time.
        Field client = KakaoManager.class.getDeclaredField("kakao_");
        client.setAccessible(true);
        client.set(null, null);
    }

    private void assertEvent(String code, String level) throws Exception {
        // Waits up to one second for the next event and requires exactly this code and level, so
        // events must arrive in the order they are asserted.
        assertArrayEquals(new String[]{code, level}, host.event(1000));
    }

    private int autoLogin() {
        // The answer comes back directly: 1 when a stored login can be reused, 0 otherwise.
        return host.call("kakao_auto_login").getAsInt();
    }

    private static JSONObject user(String id, boolean blocked) throws Exception {
        // message_blocked true is reported as 1 and false as 0 in the event strings below.
        return new JSONObject().put("user_id", id).put("nickname", "nick" + id)
                .put("profile_image_url", "http://img/" + id).put("message_blocked", blocked);
    }

    private void login() throws Exception {
        // Kakao.user must be set before kakao_login; without it there is no account, and login
        // fails as in withoutLoginCallsFail.
        Kakao.user = user("7", true);
        host.call("kakao_login");
        assertEvent("login_complete", "ok");
    }

    @Test
    public void loginKeepsTokensForAutoLogin() throws Exception {
        // Before any login there is nothing to reuse; after login, auto login succeeds both with
        // the current client and after restart clears it.
        assertEquals(0, autoLogin());
        login();
        assertEquals(1, host.screens.size()); // the login screen has finished
        assertEquals(1, autoLogin());
        restart();
        assertEquals(1, autoLogin());
    }

    @Test
    public void withoutLoginCallsFail() throws Exception {
        host.call("kakao_login"); // no account
        assertEvent("login_complete", "fail");
        assertEquals(1, host.screens.size());
        assertEquals(0, autoLogin());

        host.call("kakao_get_my_info");
        assertEvent("get_my_info", "fail");
        host.call("kakao_unregister");
        assertEvent("unregister_complete", "fail");
        host.call("kakao_send_msg", "8", "hello");
        // Calls that need a session report fail, and send_msg and post_story add Kakao's
        // not-logged-in status after '|'; post_story opens no screen here, so the count stays 1.
        assertEvent("send_msg", "fail|" + Kakao.STATUS_NOT_LOGGED_IN);
        host.call("kakao_post_story", 1, "hello");
        assertEvent("post_story", "fail|" + Kakao.STATUS_NOT_LOGGED_IN);
        assertEquals(1, host.screens.size());
    }

    @Test
    public void myInfo() throws Exception {
        login();
        host.call("kakao_get_my_info");
        // The level is ok, then user id, nickname, image URL and the blocked flag as 1, all joined
        // with '|'.
        assertEvent("get_my_info", "ok|7|nick7|http://img/7|1");
    }

    @Test
    public void friendsInfoOrEmpty() throws Exception {
        login();
        host.call("kakao_get_friends_info");
        // One call sends two events, app friends first; with empty lists, each level is empty.
        assertEvent("get_app_friends_info", "empty");
        assertEvent("get_friends_info", "empty");

        Kakao.appFriends = new JSONArray().put(user("8", false));
        Kakao.friends = new JSONArray().put(user("9", true).put("supported_device", true)).put(user("10", false));
        host.call("kakao_get_friends_info");
        // Each friend's fields are followed by '|', so a list ends with '|'. General friends carry
        // one more field, supported_device, as 1 or 0, and it is 0 when the key is absent, as for
        // user 10.
        assertEvent("get_app_friends_info", "8|nick8|http://img/8|0|");
        assertEvent("get_friends_info", "9|nick9|http://img/9|1|1|10|nick10|http://img/10|0|0|");
    }

    @Test
    public void logoutForgetsTokens() throws Exception {
        login();
        host.call("kakao_logout");
        // Logout sends an empty level; after restart auto login finds nothing, so the stored login
        // is gone.
        assertEvent("logout_complete", "");
        restart();
        assertEquals(0, autoLogin());
    }

    @Test
    public void unregister() throws Exception {
        login();
        host.call("kakao_unregister");
        assertEvent("unregister_complete", "ok");
        // Unregister also clears the login, with no restart needed.
        assertEquals(0, autoLogin());
    }

    @Test
    public void sendMsg() throws Exception {
        login();
        host.call("kakao_send_msg", "8", "hello");
        assertEvent("send_msg", "ok");
        // Kakao.sent keeps each message as {receiver id, text} in the order sent.
        assertArrayEquals(new String[]{"8", "hello"}, Kakao.sent.get(0));
    }

    @Test
    public void postStoryShowsTheTypesImageAndMessage() throws Exception {
        login();
        // Story type 1 selects the bridge image; the screen shows the message text and that
        // drawable, compared pixel by pixel with sameAs.
        host.call("kakao_post_story", 1, "I built a bridge");
        Activity story = host.screens.get(host.screens.size() - 1).get();
        assertTrue(story instanceof ThirdPartyPostStoryActivity);
        assertEquals("I built a bridge", ((EditText) story.findViewById(android.R.id.message)).getText().toString());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) story.findViewById(android.R.id.icon)).getDrawable();
        assertTrue(image.getBitmap().sameAs(BitmapFactory.decodeResource(story.getResources(), R.drawable.story_item_bridge)));
    }
}
