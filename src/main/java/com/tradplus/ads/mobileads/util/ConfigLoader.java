/*
 * load reads the preferences file and either answers from it or falls through to refresh; refresh
 * does the HTTP fetch, parses and stores the JSON with its fetch time, and both paths end in
 * deliver, which posts one onSuccess or onFailed to the main looper. deliver reads the listener
 * only when its posted task runs, so a listener that is null at that moment hears nothing.
 */
package com.tradplus.ads.mobileads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Gets an ad unit's config from the mediation server and caches it per unit with the time it was
 * fetched. The fetch runs off the main thread; the listener hears the result on the main thread.
 */
public class ConfigLoader {
    private static final String PREFS = "tradplus_config";
    private final Context context;
    private final String unitId;
    /**
     * Bound to the main looper, so listener calls run on the main thread whichever thread calls
     * deliver.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConfigListener listener;

    public ConfigLoader(Context context, String unitId) {
        this.context = context.getApplicationContext();
        this.unitId = unitId;
    }

    public void setOnConfigListener(OnConfigListener listener) {
        this.listener = listener;
    }

    /**
     * With useCache, answers from the unit's cached config when there is one, expired or not;
     * otherwise fetches it.
     */
    public void load(boolean useCache) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cached = prefs.getString(unitId, null);
        if (useCache && cached != null) {
            try {
                // The fetch time is stored beside the JSON under the unit id plus _time, and a
                // missing time reads as 0; a JSON that FSAdResponse cannot parse throws here and
                // is caught below.
                deliver(new FSAdResponse(cached, prefs.getLong(unitId + "_time", 0)), null);
                return;
            } catch (Exception e) {
                // an unreadable cache is fetched anew
            }
        }
        refresh();
    }

    /**
     * Fetches the config anew and caches it.
     */
    public void refresh() {
        // Each call starts its own thread, so two refreshes run in parallel and each delivers
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The unit id is URL-encoded into the query; openServer throws IOException
                    // when no server property is set, and that reaches the listener wrapped in a
                    // VolleyError.
                    HttpURLConnection connection = RequestUtils.getInstance().openServer("/config?unit=" + URLEncoder.encode(unitId, "UTF-8"));
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Caught by the VolleyError clause below and delivered as it is, not
                        // wrapped.
                        throw new VolleyError("HTTP " + code + " for the config of " + unitId);
                    }
                    String json = read(connection.getInputStream());
                    long createTime = System.currentTimeMillis();
                    FSAdResponse response = new FSAdResponse(json, createTime);
                    // Written only after parsing on the line above has succeeded, so a JSON that
                    // fails to parse never replaces the cached one; apply saves in the background.
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(unitId, json).putLong(unitId + "_time", createTime).apply();
                    deliver(response, null);
                } catch (VolleyError e) {
                    deliver(null, e);
                } catch (Exception e) {
                    // Any other failure, such as an IOException or a JSONException, is wrapped, so
                    // the listener always gets a VolleyError.
                    deliver(null, new VolleyError(e));
                }
            }
        }).start();
    }

    private void deliver(final FSAdResponse response, final VolleyError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailed(error);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded once, after all of them are collected, so a multibyte UTF-8
        // character split across two reads still decodes whole.
        return out.toString("UTF-8");
    }
}
