/*
 * Lists the server endpoints with an HTTP method and a path. The RESERVE and VERIFY paths take the
 * market id through %s, while the other two paths are appended to the host as they are.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.net.HttpMethod;

enum InAppApi {
    RESERVE(HttpMethod.POST, "/reserve/%s"),
    VERIFY(HttpMethod.POST, "/verify/%s"),
    QUERY_PURCHASES(HttpMethod.POST, "/consumable/list"),
    CONSUME(HttpMethod.POST, "/inapp/v1/consume");

    private HttpMethod method;
    private String uri;

    InAppApi(HttpMethod method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    HttpMethod getMethod() {
        return method;
    }

    String getUri() {
        return uri;
    }
}
