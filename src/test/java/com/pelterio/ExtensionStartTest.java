/*
 * Checks that server_info stores the game server URL, user id and database index in AneExtension's
 * static fields. It then checks that get_hash returns the Base64 SHA-256 of AirHost's signing
 * certificate string, and that get_uuid returns the same non-empty id on repeated calls.
 */
package com.pelterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.pelterio.example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ExtensionStartTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void serverInfoThenHashAndUuid() throws Exception {
        host.call("server_info", "@server", "@server", "google", "42", 3, false, "@key", "@iv", "@server");
        assertEquals(host.gameServer.url(), AneExtension.SERVER_URL);
        assertEquals("42", AneExtension.USER_ID);
        assertEquals(3, AneExtension.DB_INDEX);

        // Base64.DEFAULT ends the text with a newline, so the expected value must be built with
        // the same flag for the strings to match.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(AirHost.SIGNING_CERTIFICATE.getBytes("UTF-8"));
        assertEquals(Base64.encodeToString(digest, Base64.DEFAULT), host.call("get_hash").getAsString());

        String uuid = host.call("get_uuid").getAsString();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, host.call("get_uuid").getAsString());
    }
}
