/*
 * Sends purchase verification data to the server as a JSON POST, through one shared requester
 * instance.
 */
package com.milevo.mobill.api.local;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

class LocalInAppRequester extends AbstractInAppRequester {

    private LocalInAppRequester() {
    }

    /**
     * The holder class creates the instance when getInstance first touches it. Class
     * initialization makes that creation happen once, even across threads.
     */
    private static final class LocalInAppRequesterHolder {
        public static final LocalInAppRequester instance = new LocalInAppRequester();
    }

    static LocalInAppRequester getInstance() {
        return LocalInAppRequesterHolder.instance;
    }

    @Override
    public void requestVerification(JSONObject purchase, final InAppCallback<JsonElement> aCallback) {

        // The purchase object becomes the JSON body sent to VERIFY_API, and InAppResponseListener
        // adapts the runner's response to aCallback.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(VERIFY_API)
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(purchase);

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);

        runner.call(new InAppResponseListener(aCallback));
    }
}
