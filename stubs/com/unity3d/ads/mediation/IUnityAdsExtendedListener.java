// Stand-in for the Unity Ads SDK interface IUnityAdsExtendedListener, written for this project's tests and example; not the real SDK.
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);
}
