// Stand-in for the IronSource SDK's AdInfo (see IronSource): names the ad unit it is about.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final Object adUnit;

    public AdInfo(Object adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return "AdInfo(" + adUnit + ")";
    }
}
