/*
 * Lists the failure reasons handed to ad listeners, each a code string and a message; toString
 * joins them as code, colon, message, so NO_FILL prints as "1: No ads found." until a setter
 * changes it.
 */
package com.tradplus.ads.mobileads;

/**
 * Why an ad failed. An adapter may write a network's own code and message onto a constant.
 */
public enum TradPlusErrorCode {
    NO_FILL("1", "No ads found."),
    NETWORK_NO_FILL("2", "The network failed to provide an ad."),
    ADAPTER_NOT_FOUND("3", "Unable to find the adapter class."),
    ADAPTER_CONFIGURATION_ERROR("4", "The adapter's config is missing a key."),
    SHOW_FAILED("5", "Failed to show the ad."),
    NO_CONFIG("6", "No config for the ad unit."),
    NOTHING("7", "The ad unit has no network."),
    UNSPECIFIED("8", "Unspecified error.");

    /**
     * Not final: setCode and setErrormessage overwrite the value on the enum constant itself,
     * which is one instance shared by every caller, so a value written stays for every later use
     * of that constant.
     */
    private String code;
    private String errormessage;

    TradPlusErrorCode(String code, String errormessage) {
        this.code = code;
        this.errormessage = errormessage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    @Override
    public String toString() {
        return code + ": " + errormessage;
    }
}
