/*
 * loadAd either fetches the unit's config through ConfigLoader or, in ext mode, uses a response
 * and ad position set by the caller. loadEntry records the index in use and asks the TradPlusView
 * to load that entry's adapter. The view reports a failure back through loadFailUrl, which moves
 * to the next entry. A success reaches setAdContentView, which puts the network's view in place
 * and posts refreshRunnable on the main looper. The pause, autorefresh and destroy flags decide
 * whether that post happens. The report getters read the same adResponse, entryIndex and
 * adPosition that loading sets.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tradplus.ads.common.logging.MoPubLog;
import com.tradplus.ads.mobileads.util.ConfigLoader;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.FSNetWorkSetting;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Walks one TradPlusView's waterfall: gets the unit's config, hands each entry's adapter class and
 * config to the view, moves to the next entry when one fails, and reloads a loaded view every
 * REFRESH_INTERVAL_MS while auto-refresh is on and its window is visible.
 */
public class AdViewController {
    /**
     * Counted from the moment a loaded view is put in place, not from the request.
     */
    static final int REFRESH_INTERVAL_MS = 30000;

    private final Context context;
    private final TradPlusView tradPlusView;
    /**
     * Bound to the main looper, so the refresh reload runs on the UI thread whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that every removeCallbacks call can cancel whichever refresh
     * is pending.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    private String adUnitId;
    private String keywords;
    private Location location;
    private boolean testing;
    /**
     * Kept sorted by key; setLocalExtras replaces it with a copy.
     */
    private Map<String, Object> localExtras = new TreeMap<>();
    private int adWidth;
    private int adHeight;
    private String adLayoutName;
    private String adLayoutNameEx;
    private String adLayoutNativeBannerName;

    private FSAdResponse adResponse;
    private boolean fromExt;
    private int adPosition;
    private String placementId;
    /**
     * Stays -1 until the first loadEntry; while it does, getEntry finds nothing and the source
     * getters return "".
     */
    private int entryIndex = -1;

    private boolean autorefreshEnabled = true;
    private boolean refreshPaused;
    private boolean destroyed;

    public AdViewController(Context context, TradPlusView tradPlusView) {
        this.context = context;
        this.tradPlusView = tradPlusView;
    }

    /**
     * From the ext (setFromExt(true)) only the entry at the ad position of the given response is
     * loaded; otherwise the unit's config is fetched and its waterfall walked from the first entry.
     */
    public void loadAd() {
        // Cancels any pending timed refresh, so a manual load and a scheduled one cannot both
        // start.
        handler.removeCallbacks(refreshRunnable);
        if (fromExt) {
            // In ext mode no config is fetched. With a waterfall of 3, positions 0 to 2 load and
            // position 3 fails with NO_CONFIG.
            if (adResponse == null || adPosition < 0 || adPosition >= adResponse.getWaterfall().size()) {
                tradPlusView.adFailed(TradPlusErrorCode.NO_CONFIG);
            } else {
                loadEntry(adPosition);
            }
            return;
        }
        ConfigLoader configLoader = new ConfigLoader(context, adUnitId);
        configLoader.setOnConfigListener(new OnConfigListener() {
            @Override
            public void onSuccess(FSAdResponse fsAdResponse) {
                // The config can arrive after destroy(); it is then dropped without touching the
                // view.
                if (destroyed) {
                    return;
                }
                adResponse = fsAdResponse;
                // A config that arrives with no entries fails as NO_FILL; only a failed fetch
                // gives NO_CONFIG.
                if (adResponse.getWaterfall().isEmpty()) {
                    tradPlusView.adFailed(TradPlusErrorCode.NO_FILL);
                } else {
                    loadEntry(0);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                MoPubLog.d("No config for " + adUnitId + ": " + error.getMessage());
                if (!destroyed) {
                    tradPlusView.adFailed(TradPlusErrorCode.NO_CONFIG);
                }
            }
        });
        configLoader.load(true);
    }

    private void loadEntry(int index) {
        entryIndex = index;
        FSNetWorkSetting entry = adResponse.getWaterfall().get(index);
        // The entry's config is copied, so an adapter that changes its server extras leaves the
        // stored response as it was.
        tradPlusView.loadCustomEvent(entry.getClassName(), new HashMap<>(entry.getConfig()));
    }

    /**
     * Loads the next waterfall entry and returns true; after the last entry, or from the ext,
     * the view fails with errorCode and this returns false.
     */
    boolean loadFailUrl(TradPlusErrorCode errorCode) {
        // Example: with 3 entries and entryIndex 1, entry 2 loads and this returns true. With
        // entryIndex 2 the view fails with errorCode. Ext mode, or a missing response, fails at
        // once.
        if (!fromExt && adResponse != null && entryIndex + 1 < adResponse.getWaterfall().size()) {
            loadEntry(entryIndex + 1);
            return true;
        }
        tradPlusView.adFailed(errorCode);
        return false;
    }

    public void refresh() {
        loadAd();
    }

    /**
     * Shows the network's view inside the TradPlusView and schedules the next refresh.
     */
    void setAdContentView(View view) {
        // A view that already has a parent cannot be added again on Android, so it is detached
        // from its old parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clears the previous network's view, so the newly served one is the only child.
        tradPlusView.removeAllViews();
        tradPlusView.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Only a successful display schedules a refresh, so a failed waterfall never reloads on
        // the timer.
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        if (autorefreshEnabled && !refreshPaused && !destroyed) {
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Cancels the pending refresh rather than saving how much of the 30 s was left.
     */
    void pauseRefresh() {
        refreshPaused = true;
        handler.removeCallbacks(refreshRunnable);
    }

    void resumeRefresh() {
        refreshPaused = false;
        // Resuming starts a full new interval, and only while tradPlusView.isReady() is true.
        if (tradPlusView.isReady()) {
            scheduleRefresh();
        }
    }

    /**
     * Turning refresh back on schedules nothing by itself; the next refresh is posted when the
     * next view is shown.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
        if (!enabled) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    /**
     * Stops later config results and refresh posts; an adapter load already under way is not
     * cancelled here.
     */
    void destroy() {
        destroyed = true;
        handler.removeCallbacks(refreshRunnable);
    }

    // The entry in use: the one at the ad position from the ext, else the waterfall's current one.
    private FSNetWorkSetting getEntry() {
        // In ext mode the fixed ad position is used, otherwise the waterfall entry currently in
        // use; an index out of range gives null.
        int index = fromExt ? adPosition : entryIndex;
        if (adResponse == null || index < 0 || index >= adResponse.getWaterfall().size()) {
            return null;
        }
        return adResponse.getWaterfall().get(index);
    }

    public String getAdSourceId() {
        FSNetWorkSetting entry = getEntry();
        return entry != null ? entry.getId() : "";
    }

    public String getAdSourceName() {
        FSNetWorkSetting entry = getEntry();
        return entry != null ? entry.getName() : "";
    }

    /**
     * A placement id set by setPlacementId takes precedence over the "placementId" key in the
     * entry's config.
     */
    public String getAdSourcePlacementId() {
        if (placementId != null) {
            return placementId;
        }
        FSNetWorkSetting entry = getEntry();
        return entry != null ? entry.getConfig().get("placementId") : "";
    }

    public String getAdType() {
        return adResponse != null ? adResponse.getAdType() : "";
    }

    /**
     * The view served; its getAdFormat() is the format of the ad.
     */
    public TradPlusView getAdConfig() {
        return tradPlusView;
    }

    public String getBroadcastIdentifier() {
        return adUnitId;
    }

    public FSAdResponse getAdReport() {
        return adResponse;
    }

    /**
     * Returns the same live map as getLocalExtras, not a copy.
     */
    public Map<String, Object> getAdSettings() {
        return localExtras;
    }

    /**
     * The view's own local extras for its adapter: size in dp, layout name and ad unit id.
     */
    public Map<String, Object> getAdSettingsEx() {
        // A new map on each call. Width and height are boxed as Integer, and the layout name and
        // unit id may be null if never set.
        Map<String, Object> settings = new HashMap<>();
        settings.put("com_mopub_ad_width", adWidth);
        settings.put("com_mopub_ad_height", adHeight);
        settings.put("com_mopub_ad_layout_name", adLayoutName);
        settings.put("com_mopub_ad_unit_id", adUnitId);
        return settings;
    }

    /**
     * Always null.
     */
    public Integer getAdTimeoutDelay() {
        return null;
    }

    /**
     * The four track and register methods below only write debug lines naming the unit and the
     * current source.
     */
    void trackImpression() {
        MoPubLog.d("Impression of " + adUnitId + " from " + getAdSourceName());
    }

    void trackRequest() {
        MoPubLog.d("Request of " + adUnitId + " to " + getAdSourceName());
    }

    void registerClick() {
        MoPubLog.d("Click on " + adUnitId + " from " + getAdSourceName());
    }

    void registerVideoFin() {
        MoPubLog.d("Video of " + adUnitId + " from " + getAdSourceName() + " finished");
    }

    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdLayoutName(String adLayoutName) {
        this.adLayoutName = adLayoutName;
    }

    public void setAdLayoutName(String adLayoutName, String adLayoutNameEx, String adLayoutNativeBannerName) {
        this.adLayoutName = adLayoutName;
        this.adLayoutNameEx = adLayoutNameEx;
        this.adLayoutNativeBannerName = adLayoutNativeBannerName;
    }

    public String getAdLayoutName() {
        return adLayoutName;
    }

    public String getAdLayoutNameEx() {
        return adLayoutNameEx;
    }

    public String getAdLayoutNativeBannerName() {
        return adLayoutNativeBannerName;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public boolean getTesting() {
        return testing;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        // A null argument gives an empty map; anything else is copied, so later changes to the
        // caller's map have no effect here.
        this.localExtras = localExtras != null ? new TreeMap<>(localExtras) : new TreeMap<String, Object>();
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    public void setFromExt(boolean fromExt) {
        this.fromExt = fromExt;
    }

    /**
     * Used together with setFromExt(true) and setAdPosition; loadAd ignores the response in ext
     * mode only if the position is out of range.
     */
    public void setAdResponse(FSAdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
