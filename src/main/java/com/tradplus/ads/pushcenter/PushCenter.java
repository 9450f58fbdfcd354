/*
 * sendMessageToCenter turns the request into UTF-8 JSON bytes on the calling thread, then queues a
 * task that POSTs those bytes to /event on the connection that RequestUtils opens.
 */
package com.tradplus.ads.pushcenter;

import android.content.Context;

import com.tradplus.ads.common.logging.MoPubLog;
import com.tradplus.ads.pushcenter.reqeust.BaseRequest;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each event to the mediation server as JSON, in order, off the caller's thread; a failure
 * is logged and never reaches the caller.
 */
public class PushCenter {
    private static final PushCenter instance = new PushCenter();
    /**
     * There is only one worker thread, so a slow or timing-out POST delays every event queued
     * after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PushCenter getInstance() {
        return instance;
    }

    public void sendMessageToCenter(Context context, final BaseRequest request) {
        try {
            // The request is serialized now, before queuing, so changing it after this call does
            // not change what is sent; a JSONException here is caught below and the event is
            // dropped.
            final byte[] body = request.toJson().toString().getBytes("UTF-8");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = RequestUtils.getInstance().openServer("/event");
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                        // Reading the status makes the connection send the request and wait for
                        // the reply; the status itself is not checked, so a non-2xx reply is not
                        // logged.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        MoPubLog.e("Event not sent: " + e);
                    }
                }
            });
        } catch (Exception e) {
            MoPubLog.e("Event not sent: " + e);
        }
    }
}
