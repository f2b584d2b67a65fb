package com.milevo.mobill.net;

/**
 * Sends a request and hands its answer to the listener.
 */
public interface RequestRunner<T> {
    void call(ResponseListener<T> listener);

    interface ResponseListener<T> {
        void onResponse(T response);

        void onFailure(Exception e);
    }
}
