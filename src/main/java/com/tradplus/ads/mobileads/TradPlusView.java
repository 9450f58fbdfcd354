/*
 * A FrameLayout that shows one ad and passes most of its settings and getters to an
 * AdViewController built at construction. When that controller is missing, the getters return
 * null, 0, false or an empty map. The ad size comes from the XML layout attributes, from the first
 * layout pass, or from setAdSize. The controller and the custom event adapter call back through
 * the protected hooks. These hooks update the ready and loading flags, send show, ready and click
 * messages to PushCenter, write log lines and pass each event to the single FSAdViewListener.
 * Window visibility changes pause or resume refresh, and destroy releases both the controller and
 * the adapter.
 */
package com.tradplus.ads.mobileads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.logging.MoPubLog;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.Visibility;
import com.tradplus.ads.mobileads.adapters.AdViewControllerFactory;
import com.tradplus.ads.mobileads.adapters.BannerAdapterFactory;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.ClickRequest;
import com.tradplus.ads.pushcenter.reqeust.ReadyRequest;
import com.tradplus.ads.pushcenter.reqeust.ShowRequest;
import com.tradplus.ads.pushcenter.reqeust.ShowStartRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;

import java.util.Map;
import java.util.TreeMap;

public class TradPlusView extends FrameLayout {

    /**
     * Kept from construction. getActivity casts it, so createBannerView needs the view to be built
     * with an Activity context.
     */
    private Context context;
    /**
     * Last window visibility seen. onWindowVisibilityChanged compares against it, so refresh is
     * paused or resumed only on a real change.
     */
    private int visibility;

    /**
     * Null when the WebView database check fails in the constructor, and after destroy. Most
     * methods test it before use.
     */
    @Nullable protected AdViewController mAdViewController;

    /**
     * Pixels per dp, used to convert between the dp sizes given to the controller and the pixel
     * sizes of this view.
     */
    private float density;
    /**
     * While false, adLoaded sends the show and ready messages and then sets it true. Later loads
     * skip those messages unless setFluteViewReady(false) is called.
     */
    private boolean ready;
    /**
     * Set by loadCustomEvent and cleared when the adapter reports a load, a failure or a close.
     */
    private boolean loading;
    private FSAdViewListener bannerAdListener;
    /**
     * BANNER from construction, switched to NATIVE whenever setAdSize reaches a live controller.
     */
    private AdFormat adFormat;
    private boolean feedNative;
    /**
     * Opaque object stored for other code to read back. This class only logs it.
     */
    private Object drawNativeListVideoView;
    /**
     * Built once in the constructor and reused. Its source and unit fields are overwritten before
     * each send.
     */
    private ClickRequest clickRequest;
    private ShowRequest showRequest;
    /**
     * One container per view, reused across its createBannerView calls.
     */
    private RelativeLayout bannerContainer;

    /**
     * Adapter for the current custom event. It is invalidated before it is replaced, on
     * forceRefresh and on destroy.
     */
    protected CustomEventBannerAdapter mCustomEventBannerAdapter;

    /**
     * Callbacks for the ad lifecycle. Each one is invoked from one of this view's protected hooks.
     */
    public interface FSAdViewListener {
        public void onAdViewLoaded(TradPlusView view);
        public void onAdViewFailed(TradPlusView view, TradPlusErrorCode error);
        public void onAdViewClicked(TradPlusView view);
        public void onAdViewExpanded(TradPlusView view);
        public void onAdViewCollapsed(TradPlusView view);
        public void onAdsSourceLoaded(Object result);
    }


    public TradPlusView(Context context){
        this(context, null);
    }
    /**
     * If the WebView database is unavailable, the constructor returns early. The controller,
     * density, format and request objects are then left unset, and the forwarding methods do
     * nothing.
     */
    public TradPlusView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        visibility = getVisibility();
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        if (WebViewDatabase.getInstance(context) == null) {
            MoPubLog.e("Disabling TradPlus. Local cache file is inaccessible so TradPlus will"
                    + " fail if we try to create a WebView. Details of this Android bug found at:"
                    + "https://code.google.com/p/android/issues/detail?id=10789"
            );
            return;
        }
        mAdViewController = AdViewControllerFactory.create(context, this);

        density = context.getResources().getDisplayMetrics().density;
        // Set before the XML sizes, whose setAdSize switches the format to NATIVE.
        adFormat = AdFormat.BANNER;
        // A view built in code has no attributes, so no size is set here and setAdSize must supply
        // one.
        if (attr!=null){
            try {
                String width=attr.getAttributeValue("http://schemas.android.com/apk/res/android","layout_width");
                String height=attr.getAttributeValue("http://schemas.android.com/apk/res/android","layout_height");
                // A dimension resource reference ("@" and the resource id) is resolved and taken in dp.
                if (width.startsWith("@")) {
                    width = String.valueOf(getResources().getDimension(attr.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout_width", 0)) / density);
                }
                if (height.startsWith("@")) {
                    height = String.valueOf(getResources().getDimension(attr.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout_height", 0)) / density);
                }

                // Stripping everything but digits, '.' and '-' turns "50.0dip" into "50.0", so h =
                // 50. A missing width or height has thrown above and falls through to the layout-pass path.
                int h= (int)Float.parseFloat(height.replaceAll("[^-.0-9]", ""));
                // Android stores match_parent as "-1", so the real width is known only after
                // layout. wrap_content ("-2") goes to the else branch and is passed on as -2.
                if ("-1".equalsIgnoreCase(width)){
                    getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                }else {
                    // Example: width "320.0dip" becomes "320.0", then 320, and with the height 50
                    // this calls setAdSize(320, 50).
                    int newWidth = (int) Float.parseFloat(width.replaceAll("[^-.0-9]", ""));
                    setAdSize(newWidth,h);
                }
            }catch (Exception e){
                // Size could not be read from the layout attributes; take it from the first layout pass.
                getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }

        ready = false;

        // Both request objects are created after the size handling, so they exist only when the
        // early return was not taken.
        clickRequest = new ClickRequest(context, PushMessageUtils.PushStatus.EV_CLICK_AD.getValue());
        showRequest = new ShowRequest(context, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
    }
    /**
     * Initialized before the constructor body runs, so the constructor can register it. It
     * converts the measured pixels to dp: 1080 x 150 px at density 3.0 gives setAdSize(360, 50).
     * It then unregisters itself, so it runs once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setAdSize((int)(getWidth()/density), (int)(getHeight()/density));
            removeOnGlobalLayoutListener(globalLayoutListener);
        }
    };
    /**
     * The ViewTreeObserver method used here exists from API level 16, which the annotation
     * records.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
    /**
     * Resumes the controller's auto-refresh when the window is visible and pauses it otherwise.
     */
    private void setAdVisibility(final int windowVisibility) {
        if (mAdViewController == null) {
            return;
        }

        if (com.tradplus.ads.common.util.Visibility.isScreenVisible(windowVisibility)) {
            mAdViewController.resumeRefresh();
        } else {
            mAdViewController.pauseRefresh();
        }
    }

    /**
     * Runs when an ad finishes loading. Only on a load made while ready is false does it send the
     * show message (ec "1") and a ready message (iar "2"), each tagged with the unit id and the
     * current source id and placement id. It then marks the view ready, clears loading and
     * notifies the listener.
     */
    protected void adLoaded() {

        // Only this log line is guarded. The first-load branch below calls the controller without
        // a check.
        if (getAdViewController()!=null){
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_SUCCESS, getAdViewController().getAdSourceName()+" "+getAdUnitId());
        }
        if (!isReady()){
            showRequest.setLuid(getAdUnitId());
            showRequest.setAs(getAdViewController().getAdSourceId());
            showRequest.setAsu(getAdViewController().getAdSourcePlacementId());
            showRequest.setEc("1");
            PushCenter.getInstance().sendMessageToCenter(this.getContext(), showRequest);
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.SHOW_NETWORK, getChannelName() + "  " + getAdUnitId());

            final ReadyRequest readyRequest = new ReadyRequest(context, PushMessageUtils.PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue());
            readyRequest.setIar("2");
            readyRequest.setAs(getAdViewController().getAdSourceId());
            readyRequest.setLuid(getAdUnitId());
            readyRequest.setAsu(getAdViewController().getAdSourcePlacementId());
            PushCenter.getInstance().sendMessageToCenter(context,readyRequest);
        }
        setFluteViewReady(true);
        setLoading(false);
        if (bannerAdListener != null) {
            bannerAdListener.onAdViewLoaded(this);
        }
    }
    /**
     * Native loads take exactly the banner path, including the first-load messages.
     */
    protected void nativeAdLoaded() {
        adLoaded();
    }

    /**
     * Clears loading but leaves ready unchanged, so a failure after an earlier success does not
     * make the view unready.
     */
    protected void adFailed(TradPlusErrorCode errorCode) {
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_FAILED, getChannelName() + "  " + getAdUnitId());
        setLoading(false);
        if (bannerAdListener != null) {
            bannerAdListener.onAdViewFailed(this, errorCode);
        }
    }

    /**
     * The click message and the click log go out only when a listener is set. Source ids are read
     * fresh on each click because the request object is reused.
     */
    protected void adClicked() {
        if (bannerAdListener != null) {
            bannerAdListener.onAdViewClicked(this);
            clickRequest.setAs(getAdViewController().getAdSourceId());
            clickRequest.setAsu(getAdViewController().getAdSourcePlacementId());
            clickRequest.setLuid(getAdUnitId());
            PushCenter.getInstance().sendMessageToCenter(getContext(), clickRequest);
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLICK_NETWORK, getChannelName() + "  " + getAdUnitId());
        }
    }

    protected void adPresentedOverlay() {
        if (bannerAdListener != null) {
            bannerAdListener.onAdViewExpanded(this);
        }
    }

    /**
     * Clears loading, notifies collapse, then logs. Ready keeps its value.
     */
    protected void adClosed() {
        setLoading(false);
        if (bannerAdListener != null) {
            bannerAdListener.onAdViewCollapsed(this);
        }
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLOSED_NETWORK, getChannelName() + "  " + getAdUnitId());
    }

    /**
     * False without a controller. Otherwise it returns whatever the controller reports for this
     * error.
     */
    protected boolean loadFailUrl(@NonNull TradPlusErrorCode errorCode) {
        return mAdViewController != null && mAdViewController.loadFailUrl(errorCode);
    }

    protected void trackNativeImpression() {
        MoPubLog.d("Tracking impression for native adapter.");
        if (mAdViewController != null) {
            mAdViewController.trackImpression();
        }
    }

    protected void trackReq(){
        if(mAdViewController!=null){
            mAdViewController.trackRequest();
        }
    }

    protected void registerVideoFin(){

        if (mAdViewController!=null){
            mAdViewController.registerVideoFin();
        }
    }
    /**
     * Records the click in the controller first, then runs adClicked. Nothing happens without a
     * controller.
     */
    protected void registerClick() {

        if (mAdViewController!=null){
            mAdViewController.registerClick();
            adClicked();
        }
    }
    /**
     * Replaces the adapter with one for the named custom event class. An empty name reports
     * ADAPTER_NOT_FOUND and keeps the old adapter. Otherwise the old adapter is invalidated so it
     * stops reporting, and the new one is built from the controller's two settings objects.
     */
    protected void loadCustomEvent(String customEventClassName, Map<String, String> classData) {
        if (mAdViewController == null) {
            return;
        }

        if (TextUtils.isEmpty(customEventClassName)) {
            MoPubLog.d("Couldn't invoke custom event because the server did not specify one.");
            loadFailUrl(TradPlusErrorCode.ADAPTER_NOT_FOUND);
            return;
        }

        if (mCustomEventBannerAdapter != null) {
            mCustomEventBannerAdapter.invalidate();
        }

        MoPubLog.d("Loading custom event adapter.");

        mCustomEventBannerAdapter = BannerAdapterFactory.create(
                this,
                customEventClassName,
                classData,
                mAdViewController.getAdSettings(),
                mAdViewController.getAdSettingsEx());
        // Loading is set before loadAd. An adapter that reports synchronously can then clear it
        // without being overwritten afterwards.
        setLoading(true);
        mCustomEventBannerAdapter.loadAd();
    }

    /*
     * Cleanup
     */
    public void destroy() {
        // After this, the getters fall back to null, 0, false or an empty map, and loadAd does
        // nothing.
        removeAllViews();
        if (mAdViewController!=null){
            mAdViewController.destroy();
            mAdViewController = null;
        }
        if (mCustomEventBannerAdapter!=null){
            mCustomEventBannerAdapter.invalidate();
            mCustomEventBannerAdapter = null;
        }
    }

    /**
     * Discards the current adapter and refreshes the ad immediately.
     */
    public void forceRefresh() {
        // Dropping the adapter first keeps the old ad's callbacks from arriving during the
        // refresh.
        if (mCustomEventBannerAdapter!=null){
            mCustomEventBannerAdapter.invalidate();
            mCustomEventBannerAdapter = null;
        }

        if (mAdViewController != null) {
            mAdViewController.refresh();
        }
    }

    /**
     * Sizes are in dp, and layout constants such as -1 or -2 pass through unchanged. Without a
     * controller the call has no effect, so the format stays BANNER.
     */
    public void setAdSize(int w,int h) {
        if (mAdViewController != null) {
            mAdViewController.setAdSize(w,h);
            adFormat = AdFormat.NATIVE;
            removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /*
     * Fetch and load new ad assets.
     */
    public void loadAd() {
        // The show-start message and the start log depend on the controller's configured format,
        // not on this view's adFormat field. The load itself is requested for every format.
        if (mAdViewController != null) {
            if (mAdViewController.getAdConfig().getAdFormat() == AdFormat.BANNER || mAdViewController.getAdConfig().getAdFormat() == AdFormat.NATIVE){
                ShowStartRequest showStartRequest = new ShowStartRequest(context, PushMessageUtils.PushStatus.EV_SHOW_AD_START.getValue());
                showStartRequest.setLuid(getAdUnitId());
                PushCenter.getInstance().sendMessageToCenter(context,showStartRequest);
                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_START, mAdViewController.getAdUnitId());
            }
            mAdViewController.loadAd();
        }
    }

    /*
     * Getters and setters
     */

    public boolean isFeedNative() {
        // Stored only. This class never reads it.
        return feedNative;
    }

    public void setFeedNative(boolean feedNative) {
        this.feedNative = feedNative;
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdViewController != null) {
            mAdViewController.setAdUnitId(adUnitId);
        }
    }

    public String getAdType() {
        return mAdViewController != null ? mAdViewController.getAdType() : null;
    }

    /**
     * Returns an empty string rather than null without a controller, so log lines get an empty
     * name.
     */
    public String getChannelName() {
        return getAdViewController()!=null?getAdViewController().getAdSourceName():"";
    }

    public String getAdUnitId() {
        return mAdViewController != null ? mAdViewController.getAdUnitId() : null;
    }

    public int getAdWidth() {
        return mAdViewController != null ? mAdViewController.getAdWidth() : 0;
    }

    public void setAdContentView(final View view) {
        if (mAdViewController != null) {
            mAdViewController.setAdContentView(view);
        }
    }

    public int getAdHeight() {
        return mAdViewController != null ? mAdViewController.getAdHeight() : 0;
    }

    public void setAdViewListener(FSAdViewListener listener) {
        this.bannerAdListener = listener;
    }

    public FSAdViewListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setKeywords(String keywords) {
        if (mAdViewController != null) {
            mAdViewController.setKeywords(keywords);
        }
    }

    public String getKeywords() {
        return mAdViewController != null ? mAdViewController.getKeywords() : null;
    }

    public void setLocation(Location location) {
        if (mAdViewController != null) {
            mAdViewController.setLocation(location);
        }
    }

    public Location getLocation() {
        return mAdViewController != null ? mAdViewController.getLocation() : null;
    }

    @Deprecated
    public void setTimeout(final int milliseconds) {
        // no-op
    }

    /**
     * Package-private. Returns null once the controller is gone.
     */
    Integer getAdTimeoutDelay() {
        return mAdViewController != null ? mAdViewController.getAdTimeoutDelay() : null;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        if (mAdViewController != null) {
            mAdViewController.setAutorefreshEnabled(enabled);
        }
    }

    public boolean getAutorefreshEnabled() {
        if (mAdViewController != null) {
            return mAdViewController.getAutorefreshEnabled();
        }

        MoPubLog.d("Can't get autorefresh status for destroyed MoPubView. Returning false.");
        return false;
    }

    @Deprecated
    public String getClickTrackingUrl() {
        return null;
    }

    @Deprecated
    public String getResponseString() {
        return null;
    }

    /**
     * Without a controller it returns a new empty map each time, so entries put into it are not
     * kept.
     */
    public Map<String, Object> getLocalExtras() {
        if (mAdViewController != null) {
            return mAdViewController.getLocalExtras();
        }

        return new TreeMap<String, Object>();
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        if (mAdViewController != null) {
            mAdViewController.setLocalExtras(localExtras);
        }
    }

    public String getAdLayoutName() {
        return mAdViewController != null ? mAdViewController.getAdLayoutName() : null;
    }
    public String getAdLayoutNativeBannerName() {
        return mAdViewController != null ? mAdViewController.getAdLayoutNativeBannerName() : null;
    }
    /**
     * Passes all three layout names. The one-argument overload below passes only one.
     */
    public void setAdLayoutName(String adLayoutName,String adLayoutNameEx,String adLayoutNativeBannerName) {
        if (mAdViewController != null) {
            mAdViewController.setAdLayoutName(adLayoutName,adLayoutNameEx,adLayoutNativeBannerName);
        }
    }


    public String getAdLayoutNameEx() {
        return mAdViewController != null ? mAdViewController.getAdLayoutNameEx() : null;
    }
    public void setAdLayoutName(String adLayoutName) {
        if (mAdViewController != null) {
            mAdViewController.setAdLayoutName(adLayoutName);
        }
    }

    public boolean getTesting() {
        if (mAdViewController != null) {
            return mAdViewController.getTesting();
        }

        MoPubLog.d("Can't get testing status for destroyed MoPubView. Returning false.");
        return false;
    }

    public void setTesting(boolean testing) {
        if (mAdViewController != null) {
            mAdViewController.setTesting(testing);
        }
    }

    AdViewController getAdViewController() {
        return mAdViewController;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        // Visibility decides whether the old and new values differ in whether the screen is
        // visible. Repeated calls with the same state leave refresh alone.
        if (com.tradplus.ads.common.util.Visibility.hasScreenVisibilityChanged(this.visibility, visibility)) {
            this.visibility = visibility;
            setAdVisibility(this.visibility);
        }
    }

    public Activity getActivity(){
        // Throws ClassCastException when the view was built with a non-Activity context.
        return (Activity)context;
    }
    /**
     * Puts this view in a full-screen RelativeLayout added to the activity's content. Gravity
     * codes 0 to 6 map to top left, top center, top right, center, bottom left, bottom center and
     * bottom right. Note the argument order h, then w. Example: h 50 and w 320 at density 2.0 give
     * 100 x 640 px.
     */
    public void createBannerView(int gravity, int h, int w) {
        if (bannerContainer==null){
            bannerContainer = new RelativeLayout(getActivity());
        }else {
            // On a repeat call, the reused container is detached from its previous parent, which
            // the cast takes to be a FrameLayout.
            FrameLayout parent = (FrameLayout)bannerContainer.getParent() ;
            if (parent != null) {
                parent.removeView(bannerContainer);
            }
        }

        // Codes outside 0 to 6 leave the gravity at 0.
        int containerGravity = 0;
        switch (gravity) {
            case 0:
                containerGravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1:
                containerGravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 2:
                containerGravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                containerGravity = Gravity.CENTER;
                break;
            case 4:
                containerGravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 5:
                containerGravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case 6:
                containerGravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        bannerContainer.setGravity(containerGravity);
        // A view placed before, in this container or in a layout, is moved out of it first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        bannerContainer.addView(this);
        // Each call adds the container on top of the existing content again.
        getActivity().addContentView(bannerContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        density = context.getResources().getDisplayMetrics().density;
        // The cast holds because adding the view to the RelativeLayout converted its layout params
        // to RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        layoutParams.width =(int)(w * density);
        layoutParams.height = (int)(h * density);
        setLayoutParams(layoutParams);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Passing false makes the next adLoaded send the first-load show and ready messages again.
     */
    public void setFluteViewReady(boolean ready) {
        this.ready = ready;
    }

    public AdFormat getAdFormat(){
        return adFormat;
    }

    public Object getDrawNativeListVideoViewListener(){
        Log.i("drawview","getDrawNativeListVideoViewListener 999: "+drawNativeListVideoView);
        return drawNativeListVideoView;
    }

    public void setDrawNativeListVideoView(Object drawNativeListVideoView) {
        this.drawNativeListVideoView = drawNativeListVideoView;
        Log.i("drawview","setDrawNativeListVideoView 999: "+this.drawNativeListVideoView);
    }

    /**
     * Passes the source result straight to the listener without changing any state.
     */
    public void onAdsSourceLoaded(Object result) {
        if (bannerAdListener != null) {
            bannerAdListener.onAdsSourceLoaded(result);
        }
    }
}
