// Stand-in for the Unity Ads SDK class BannerErrorInfo, written for this project's tests and example; not the real SDK.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorMessage;
    public int errorCode;

    public BannerErrorInfo(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
