// Stand-in for the Unity Ads SDK class WebView, written for this project's tests and example; not the real SDK.
package com.unity3d.services.core.webview;

public class WebView {
    // The stand-in shows no web content, so there is nothing to debug.
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
    }
}
