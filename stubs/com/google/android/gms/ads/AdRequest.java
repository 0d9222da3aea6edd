// Stand-in for the Google Mobile Ads SDK's AdRequest (see MobileAds): carries no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
