package com.wellevex.api;

/**
 * Callbacks each API class implements: getData starts a request, and onSuccess and onError take
 * its reply.
 */
public interface GetDataListener {
    void getData();
    void onError(Object result);
    void onSuccess(Object result);
}
