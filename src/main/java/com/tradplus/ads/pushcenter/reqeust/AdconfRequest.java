/*
 * Adds no fields or behaviour to BaseRequest; the event value still comes from the ev argument.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

public class AdconfRequest extends BaseRequest {
    public AdconfRequest(Context context, String ev) {
        super(context, ev);
    }
}
