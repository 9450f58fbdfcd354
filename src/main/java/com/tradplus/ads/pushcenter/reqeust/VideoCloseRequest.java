/*
 * Adds no fields or behaviour to BaseRequest; the event value still comes from the ev argument.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

public class VideoCloseRequest extends BaseRequest {
    public VideoCloseRequest(Context context, String ev) {
        super(context, ev);
    }
}
