/*
 * Receives either a parsed FSAdResponse or a VolleyError; ConfigLoader calls exactly one of them
 * per delivery, on the main thread.
 */
package com.tradplus.ads.network;

import com.tradplus.ads.volley.VolleyError;

public interface OnConfigListener {
    void onSuccess(FSAdResponse fsAdResponse);

    void onFailed(VolleyError error);
}
