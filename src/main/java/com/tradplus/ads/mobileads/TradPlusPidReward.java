/*
 * Holds a reward as a currency and an amount, both kept as strings; the constructor sets them and
 * the setters can replace them, with no checking or conversion.
 */
package com.tradplus.ads.mobileads;

public class TradPlusPidReward {
    private String currency;
    private String amount;

    public TradPlusPidReward(String currency, String amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
