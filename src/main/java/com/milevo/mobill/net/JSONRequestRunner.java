/*
 * Runs one HTTP exchange per call. call starts a new thread that runs send, parses the whole
 * answer as a JSONObject and posts either onResponse or onFailure to the main looper, so listeners
 * run on the UI thread. send builds the body from params as JSON text or form fields, writes it
 * only for POST, and turns any non-2xx status into an IOException. formEncoded joins the
 * parameters into key=value pairs.
 */
package com.milevo.mobill.net;

import android.os.Handler;
import android.os.Looper;

import com.milevo.mobill.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sends the request on a background thread and hands the JSON answer, or the failure, to the
 * listener on the main thread.
 */
public class JSONRequestRunner extends AbstractRequest implements RequestRunner<JSONObject> {
    private static final int TIMEOUT_MILLIS = 15000;

    public JSONRequestRunner(Builder builder) {
        super(builder);
    }

    @Override
    public void call(final ResponseListener<JSONObject> listener) {
        // Created on the calling thread but bound to the main looper, so the posts reach the UI
        // thread whichever thread calls call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A JSON parse error in the answer lands in the same catch as network errors,
                    // so the listener gets onFailure instead of the thread dying.
                    final JSONObject response = new JSONObject(send());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    Logger.e(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private String send() throws Exception {
        // For GET the body is still built and logged but never sent, and the parameters are not
        // added to the url.
        String body = jsonBody ? params.toString() : formEncoded();
        Logger.d("[JSONRequestRunner] %s %s %s", method, url, body);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", jsonBody ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            int status = connection.getResponseCode();
            // Integer division keeps only the hundreds digit. For example, 204 gives 2 and passes,
            // while 302 gives 3 and 404 gives 4, and both of those throw.
            if (status / 100 != 2) {
                throw new java.io.IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int read; (read = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            String answer = buffer.toString("UTF-8");
            Logger.d("[JSONRequestRunner] answer = %s", answer);
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private String formEncoded() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The separator is added only once something is already in the builder. For example,
            // a=1 and b="x y" give a=1&b=x+y, in the order keys returns them; optString turns each
            // value into text.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(params.optString(key), "UTF-8"));
        }
        return form.toString();
    }
}
