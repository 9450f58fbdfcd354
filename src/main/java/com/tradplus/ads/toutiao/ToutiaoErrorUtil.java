/*
 * Turns a network error code and message into the TradPlus UNSPECIFIED error carrying both.
 */
package com.tradplus.ads.toutiao;

import com.tradplus.ads.mobileads.TradPlusErrorCode;

public class ToutiaoErrorUtil {

    public static TradPlusErrorCode getTradPlusErrorCode(TradPlusErrorCode tradPlusErrorCode, int code,String errorMsg){
         tradPlusErrorCode = TradPlusErrorCode.UNSPECIFIED;
         // Concatenating with an empty string gives the decimal text, e.g. -3 becomes "-3".
         tradPlusErrorCode.setCode(""+code);
         tradPlusErrorCode.setErrormessage(errorMsg);
         return tradPlusErrorCode;
    }
}
