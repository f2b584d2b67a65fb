package com.milevo.mobill.net;

/**
 * HTTP methods a request can use.
 */
public enum HttpMethod {
    GET,
    POST
}
