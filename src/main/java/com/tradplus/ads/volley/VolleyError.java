package com.tradplus.ads.volley;

/**
 * Why an ad unit's config could not be had.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
