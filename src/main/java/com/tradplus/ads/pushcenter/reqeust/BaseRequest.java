/*
 * Fixes ev, app and the create time at construction and takes the optional fields through setters;
 * toJson copies all of them into one flat JSON object under short keys, with ct for the create
 * time.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event for the mediation server: its event value (ev), the app, the create time and the
 * fields that the caller sets; a field left unset is not sent.
 */
public class BaseRequest {
    private final String ev;
    private final String app;
    /**
     * Taken when the request is built, not when it is sent, so ct keeps the event's own time even
     * when sending is delayed.
     */
    private final long createTime;
    private String luid;
    private String as;
    private String asu;
    private String ec;
    private String iar;
    private String ic;
    private String tt;
    private String pt;
    private String pr;

    public BaseRequest(Context context, String ev) {
        this.ev = ev;
        // The app field is the package name of the context that is passed in.
        this.app = context.getPackageName();
        this.createTime = System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
        // With org.json, put with a null value removes the name, which is how each unset field is
        // left out rather than sent as null.
        return new JSONObject().put("ev", ev).put("app", app).put("ct", createTime)
                .put("luid", luid).put("as", as).put("asu", asu).put("ec", ec).put("iar", iar)
                .put("ic", ic).put("tt", tt).put("pt", pt).put("pr", pr);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getIc() {
        return ic;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public void setIar(String iar) {
        this.iar = iar;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }
}
