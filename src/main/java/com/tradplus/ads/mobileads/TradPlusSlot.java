/*
 * Carries the settings of one ad slot: a unit id, an ad count and three layout names. The nested
 * Builder gathers the same values through chained setters that each return the builder, and
 * build() copies them into a new slot through the slot's own setters. Any value never set stays
 * null, or 0 for the count.
 */
package com.tradplus.ads.mobileads;

public class TradPlusSlot {

    private int adCount;
    private String layoutName;
    private String layoutBannerName;
    private String unitId;
    private String layoutNameEx;


    public int getAdCount() {
        return adCount;
    }

    public String getLayoutBannerName() {
        return layoutBannerName;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getLayoutNameEX() {
        return layoutNameEx;
    }

    public String getUnitID() {
        return unitId;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setLayoutBannerName(String layoutBannerName) {
        this.layoutBannerName = layoutBannerName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public void setLayoutNameEX(String layoutNameEX) {
        this.layoutNameEx = layoutNameEX;
    }

    public void setUnitID(String unitID) {
        this.unitId = unitID;
    }

    /**
     * Each build() call makes a fresh TradPlusSlot, so one builder can produce several slots, and
     * later changes to the builder leave slots already built untouched.
     */
    public static class Builder {
        private String layoutName;
        private String layoutNameEX;
        private int adCount;
        private String layoutBannerName;


        private String unitID;

        public TradPlusSlot build() {
            TradPlusSlot tradPlusSlot = new TradPlusSlot();
            tradPlusSlot.setUnitID(unitID);
            tradPlusSlot.setLayoutName(layoutName);
            tradPlusSlot.setLayoutNameEX(layoutNameEX);
            tradPlusSlot.setAdCount(adCount);
            tradPlusSlot.setLayoutBannerName(layoutBannerName);
            return tradPlusSlot;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setLayoutBannerName(String layoutBannerName) {
            this.layoutBannerName = layoutBannerName;
            return this;
        }

        public Builder setLayoutName(String layoutName) {
            this.layoutName = layoutName;
            return this;
        }

        /**
         * Feeds the value read back by getLayoutNameEX on the built slot; this builder method ends
         * in Ex while the slot's accessors end in EX.
         */
        public Builder setLayoutNameEx(String layoutNameEX) {
            this.layoutNameEX = layoutNameEX;
            return this;
        }

        public Builder setUnitId(String unitID) {
            this.unitID = unitID;
            return this;
        }
    }
}
