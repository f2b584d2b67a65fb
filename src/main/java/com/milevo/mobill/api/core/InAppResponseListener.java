/*
 * Adapts a RequestRunner answer to an InAppCallback. A server reply with the success code passes
 * its result on as a Gson element. Any other code, or a transport failure, becomes a failed
 * InAppResult with null data.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

/**
 * Turns the server's {"code", "message", "result"} answer into an InAppCallback call: success
 * with the "result" element, or failure with the code and message.
 */
public class InAppResponseListener implements RequestRunner.ResponseListener<JSONObject> {
    private final InAppCallback<JsonElement> callback;

    public InAppResponseListener(InAppCallback<JsonElement> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // A reply without a code falls back to the default failure code, so it never counts as
        // success.
        int code = response.optInt(AbstractInAppRequester.RESPONSE_CODE_KEY, AbstractInAppRequester.DEFAULT_FAILED_CODE);
        String message = response.optString(AbstractInAppRequester.RESPONSE_MESSAGE, null);

        if (code != AbstractInAppRequester.DEFAULT_SUCCESS_CODE) {
            callback.onCallback(new InAppResult(code, message), null);
            return;
        }

        Object result = response.opt(AbstractInAppRequester.RESPONSE_RESULT_KEY);
        // An absent result becomes JsonNull rather than null, so a successful callback always gets
        // an element. Any other value is printed by org.json and parsed again by Gson.
        JsonElement element = result == null ? JsonNull.INSTANCE : JsonParser.parseString(result.toString());
        callback.onCallback(new InAppResult(true, code, message), element);
    }

    @Override
    public void onFailure(Exception e) {
        // The exception's string form serves as the message; String.valueOf also copes with a null
        // exception.
        callback.onCallback(new InAppResult(AbstractInAppRequester.DEFAULT_FAILED_CODE, String.valueOf(e)), null);
    }
}
