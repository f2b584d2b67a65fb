/*
 * Stand-in for the game's own backend (gcm/register.php, toast_iap/save_payload.php,
 * toast_iap/provide.php, toast_ga/mission.php), which tests cannot reach. Tests and the example
 * start it in the same JVM and hand url() to the extension as its server URLs. It decrypts the
 * "data" form field with the AES key and IV the game's server_info call gives the client, records
 * the fields, and answers "ok" (or "fail"). It is not the real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GameServer {
    private final byte[] key;
    private final byte[] iv;
    private final Object lock = new Object();
    /** path (no leading slash) -> the field maps recorded for it, in arrival order. Guarded by lock. */
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    /** path -> how many more requests answer "fail" (Integer.MAX_VALUE = always). Guarded by lock. */
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private HttpServer server;

    public GameServer(String key, String iv) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.iv = iv.getBytes(StandardCharsets.UTF_8);
        int k = this.key.length;
        if ((k != 16 && k != 24 && k != 32) || this.iv.length != 16) {
            throw new IllegalArgumentException("AES needs a 16/24/32-byte key and a 16-byte IV");
        }
    }

    /** Starts on an ephemeral port of 127.0.0.1. Recorded requests survive stop/start. */
    public synchronized void start() throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = StandInHttp.start(0, "text/plain; charset=UTF-8", new StandInHttp.Answerer() {
            @Override
            public String answer(String method, String path, String body) {
                try {
                    return handlePost(method, strip(path), body) + "\n";
                } catch (Exception e) {
                    return "fail\n";
                }
            }
        });
    }

    /** "http://127.0.0.1:<port>/", with the trailing slash the client appends paths to. */
    public synchronized String url() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Field maps recorded for path (e.g. "toast_iap/provide.php"), oldest first; a copy. */
    public List<Map<String, String>> received(String path) {
        synchronized (lock) {
            List<Map<String, String>> list = received.get(strip(path));
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
        }
    }

    /** From now on path answers "fail" and records nothing. */
    public void failOn(String path) {
        failOn(path, Integer.MAX_VALUE);
    }

    /** The next `times` requests to path answer "fail" and record nothing (0 clears the switch). */
    public void failOn(String path, int times) {
        synchronized (lock) {
            failures.put(strip(path), times);
        }
    }

    private String handlePost(String method, String path, String body) throws IOException {
        if (!"POST".equals(method)) return "fail";
        synchronized (lock) {
            Integer left = failures.get(path);
            if (left != null && left > 0) {
                if (left != Integer.MAX_VALUE) failures.put(path, left - 1);
                return "fail";
            }
        }
        Map<String, String> fields = parseForm(body);
        if (fields.containsKey("data")) {
            String plain;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] encrypted = Base64.getDecoder().decode(fields.get("data").replaceAll("\\s", ""));
                plain = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "fail";
            }
            fields = parsePairs(plain);
        }
        synchronized (lock) {
            List<Map<String, String>> list = received.get(path);
            if (list == null) received.put(path, list = new ArrayList<Map<String, String>>());
            list.add(Collections.unmodifiableMap(fields));
        }
        return "ok";
    }

    /** Parses "k1=v1, k2=v2" (List<NameValuePair>.toString() without brackets), keeping order. */
    static Map<String, String> parsePairs(String plain) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String lastKey = null;
        for (String part : plain.isEmpty() ? new String[0] : plain.split(", ")) {
            int eq = part.indexOf('=');
            if (eq < 0 && lastKey != null) {
                // no "=": the previous value itself contained ", "
                fields.put(lastKey, fields.get(lastKey) + ", " + part);
            } else {
                lastKey = eq < 0 ? part : part.substring(0, eq);
                fields.put(lastKey, eq < 0 ? "" : part.substring(eq + 1));
            }
        }
        return fields;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String part : body.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
