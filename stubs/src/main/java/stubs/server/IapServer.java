/*
 * Stand-in for the in-app-purchase billing server, which tests cannot reach. Tests and the
 * example start it in the same JVM and point the IAP library's development host at
 * http://127.0.0.1:<port>. It handles reservation, verification and the consumable list using
 * only what it was sent and the items the host registered. It is not the real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IapServer {
    /** Shared by all instances, so payment sequences stay unique for the whole JVM. */
    private static final AtomicLong NEXT_PAYMENT_SEQ = new AtomicLong(100001);

    /** One reserved payment. Guarded by the server's lock. */
    private static final class Payment {
        String paymentSeq, marketItemId, userKey, userChannel, market, currency, purchaseToken;
        long appSeq, itemSeq;
        Object price;
        boolean purchaseVerified, consumeVerified;
    }

    private final Object lock = new Object();
    private final Map<Long, String> items = new HashMap<Long, String>();
    private final Map<String, Payment> payments = new LinkedHashMap<String, Payment>();
    private HttpServer server;

    /** Adds an item this server sells. */
    public void registerItem(long itemSeq, String marketItemId) {
        synchronized (lock) {
            items.put(itemSeq, marketItemId);
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). Registered items and payments are kept. */
    public synchronized void start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = StandInHttp.start(port, "application/json; charset=UTF-8", new StandInHttp.Answerer() {
            @Override
            public String answer(String method, String path, String body) {
                try {
                    return dispatch(method, path, body).toString();
                } catch (JSONException e) {
                    return error(400, "bad request: " + e.getMessage()).toString();
                } catch (RuntimeException e) {
                    return error(500, "stub server error: " + e).toString();
                }
            }
        });
    }

    /** Stops listening; state survives, so a later start() simulates the server coming back. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Host-side view: the receipt of every payment, in reservation order (status RESERVED before verification). */
    public List<JSONObject> receipts() throws JSONException {
        synchronized (lock) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Payment p : payments.values()) list.add(receipt(p));
            return list;
        }
    }

    private JSONObject dispatch(String method, String path, String body) throws JSONException {
        if (!"POST".equals(method)) return error(405, "method not allowed: " + method + " " + path);
        if (path.startsWith("/reserve/") && path.length() > 9) return reserve(path.substring(9), new JSONObject(body));
        if (path.startsWith("/verify/") && path.length() > 8) return verify(new JSONObject(body));
        if (path.equals("/consumable/list")) return consumableList(new JSONObject(body));
        return error(404, "not found: " + path);
    }

    private JSONObject reserve(String market, JSONObject req) throws JSONException {
        Long itemSeq = asLong(req.opt("itemSeq"));
        String userKey = req.optString("userKey", "");
        synchronized (lock) {
            if (itemSeq == null || !items.containsKey(itemSeq)) return error(1001, "unknown itemSeq: " + req.opt("itemSeq"));
            if (userKey.isEmpty()) return error(1002, "userKey is empty");
            Payment p = new Payment();
            p.paymentSeq = String.valueOf(NEXT_PAYMENT_SEQ.getAndIncrement());
            p.appSeq = req.optLong("appSeq");
            p.itemSeq = itemSeq;
            p.marketItemId = items.get(itemSeq);
            p.userKey = userKey;
            p.userChannel = req.optString("userChannel", "");
            p.market = market;
            p.currency = req.optString("currency", "");
            p.price = req.has("price") ? req.get("price") : JSONObject.NULL;
            payments.put(p.paymentSeq, p);
            JSONObject result = new JSONObject();
            result.put("paymentSeq", p.paymentSeq);
            result.put("marketItemId", p.marketItemId);
            return success(result);
        }
    }

    private JSONObject verify(JSONObject req) throws JSONException {
        String verifyType = req.optString("verifyType", "CONSUME");
        if (!"PURCHASE".equals(verifyType) && !"CONSUME".equals(verifyType)) return error(2003, "unknown verifyType: " + verifyType);
        synchronized (lock) {
            Payment p = payments.get(req.optString("paymentSeq", ""));
            if (p == null) return error(2001, "unknown paymentSeq: " + req.optString("paymentSeq", ""));
            if (!p.userKey.equals(req.optString("userKey", ""))) return error(2002, "userKey does not match the reservation");
            if ("PURCHASE".equals(verifyType)) p.purchaseVerified = true;
            else p.consumeVerified = true;
            if (req.has("currency")) p.currency = req.optString("currency");
            if (req.has("price")) p.price = req.get("price");
            String token = null;
            try {
                token = new JSONObject(req.optString("receipt", "")).optString("purchaseToken", null);
            } catch (JSONException notJson) {
                // a plain receipt (e.g. the local test market's "receipt"): the server issues a token
            }
            if (token != null && !token.isEmpty()) p.purchaseToken = token;
            else if (p.purchaseToken == null) p.purchaseToken = "token-" + p.paymentSeq + "-" + UUID.randomUUID();
            return success(receipt(p));
        }
    }

    private JSONObject consumableList(JSONObject req) throws JSONException {
        long appSeq = req.optLong("appSeq");
        String userKey = req.optString("userKey", "");
        JSONArray list = new JSONArray();
        synchronized (lock) {
            for (Payment p : payments.values()) {
                if (p.appSeq == appSeq && p.userKey.equals(userKey) && p.purchaseVerified && !p.consumeVerified) {
                    list.put(receipt(p));
                }
            }
        }
        return success(list);
    }

    private static JSONObject receipt(Payment p) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("paymentSeq", p.paymentSeq);
        r.put("itemSeq", p.itemSeq);
        r.put("marketItemId", p.marketItemId);
        r.put("purchaseToken", p.purchaseToken == null ? JSONObject.NULL : p.purchaseToken);
        r.put("userKey", p.userKey);
        r.put("currency", p.currency);
        r.put("price", p.price);
        r.put("status", p.consumeVerified ? "CONSUMED" : p.purchaseVerified ? "PURCHASED" : "RESERVED");
        return r;
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "SUCCESS").put("result", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("result", JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Long asLong(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
