/*
 * Posts a byte body to a URI and delivers the response bytes through the callback.
 */
package com.briredex.authentication.sdk.facade;

import com.briredex.cloudpay.async.Callback;

public interface ServerProxy {

    void post(String uri, byte[] body, Callback<byte[]> cb);

}
