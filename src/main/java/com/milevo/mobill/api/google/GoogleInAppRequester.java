/*
 * Singleton that sends purchase and consume verification requests by POSTing the given JSON as the
 * body to VERIFY_API and routing the response to the caller's callback through
 * InAppResponseListener.
 */
package com.milevo.mobill.api.google;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

final class GoogleInAppRequester extends AbstractInAppRequester {

    /**
     * Class initialization runs once, so the instance is created on the first getInstance call and
     * every caller shares it.
     */
    private static final class GoogleInAppRequesterHolder {
        public static final GoogleInAppRequester instance = new GoogleInAppRequester();
    }

    static GoogleInAppRequester getInstance() {
        return GoogleInAppRequesterHolder.instance;
    }

    private GoogleInAppRequester() {
    }

    @Override
    public void requestVerification(JSONObject purchase, InAppCallback<JsonElement> callback) {
        // The JSON comes from verifySignature or verifyReceipt and is sent whole as the request
        // body.
        RequestRunner<JSONObject> runner = new JSONRequestRunner(new AbstractRequest.Builder(VERIFY_API)
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(purchase));

        runner.call(new InAppResponseListener(callback));
    }
}
