/*
 * Holds a request description filled from a Builder. Subclasses read the url, method, body mode
 * and parameters as protected final fields, so none of them change after construction.
 */
package com.milevo.mobill.net;

import org.json.JSONObject;

/**
 * A request to the IAP server: url, method, parameters, and whether they go as a JSON body.
 */
public abstract class AbstractRequest {
    protected final String url;
    protected final HttpMethod method;
    protected final boolean jsonBody;
    protected final JSONObject params;

    protected AbstractRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.jsonBody = builder.jsonBody;
        this.params = builder.params;
    }

    public static class Builder {
        private final String url;
        /**
         * With these defaults, a Builder given only a url yields a GET with form encoding and an
         * empty JSON object.
         */
        private HttpMethod method = HttpMethod.GET;
        private boolean jsonBody = false;
        private JSONObject params = new JSONObject();

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder enableJsonBody(boolean jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        /**
         * The object is stored as given, so later changes the caller makes to it show up in the
         * request.
         */
        public Builder params(JSONObject params) {
            this.params = params;
            return this;
        }
    }
}
