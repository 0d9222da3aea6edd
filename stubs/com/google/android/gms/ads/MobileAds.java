// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ads are fetched.
// A caller controls the fill: only ad unit ids given to serveAdUnit(id) load (a stand-in ad);
// any other id fails with LoadAdError code 3. Init and loads answer on the main looper, as the
// real SDK does; shows answer at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class MobileAds {
    private static final Set<String> servedAdUnits = new HashSet<>();
    private static boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> {
            initialized = true;
            listener.onInitializationComplete(Collections::emptyMap); // no mediation adapters
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void serveAdUnit(String adUnitId) {
        servedAdUnits.add(adUnitId);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers a load on the main looper: loaded for a served ad unit, else a no-fill error. */
    public static void answerLoad(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        post(() -> {
            if (servedAdUnits.contains(adUnitId)) loaded.run();
            else failed.accept(new LoadAdError(3, "No fill for ad unit " + adUnitId));
        });
    }
}
