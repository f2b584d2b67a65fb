/*
 * Talks to the development IAP server over plain HTTP as a second client of the user would, so
 * tests can create server-side payments the library did not make. incompletePurchase posts a
 * reservation, takes the paymentSeq from its answer, then posts a PURCHASE verification for it,
 * leaving the payment reserved and verified but not completed.
 */
package com.pridalio.android.iap;

import com.milevo.mobill.api.core.InAppServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Test setup: talks to the IAP server stand-in as another client of the user would. */
public final class ServerPurchases {
    private ServerPurchases() {
    }

    /** Reserves the item for the user and verifies the market purchase only; returns the paymentSeq. */
    public static String incompletePurchase(String userKey, long itemSeq) throws Exception {
        JSONObject reserved = post("/reserve/local", new JSONObject().put("appSeq", 1001).put("itemSeq", itemSeq)
                .put("userKey", userKey).put("userChannel", "GF"));
        // The reservation answer nests the payment under result; if either key is missing
        // getJSONObject or getString throws and the test fails.
        String paymentSeq = reserved.getJSONObject("result").getString("paymentSeq");
        post("/verify/local", new JSONObject().put("verifyType", "PURCHASE").put("paymentSeq", paymentSeq)
                .put("userKey", userKey).put("receipt", "receipt"));
        return paymentSeq;
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(InAppServer.DEVELOPMENT.getHost() + path).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws on an error status here, so a refused request fails the calling
        // test instead of returning an error body.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            answer.write(b);
        }
        return new JSONObject(answer.toString("UTF-8"));
    }
}
