// Stand-in for the Google Mobile Ads SDK's AdapterStatus (see MobileAds): the stand-in has no
// mediation adapters, so none is ever made.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
