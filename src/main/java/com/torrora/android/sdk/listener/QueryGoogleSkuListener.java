package com.torrora.android.sdk.listener;

import com.android.billingclient.api.SkuDetails;
import java.util.List;

/** Gets the store details of the queried goods (those the store knows). */
public interface QueryGoogleSkuListener {
    /**
     * SdkManager calls this only when the listener passed in is non-null.
     */
    void onResult(List<SkuDetails> skuDetailsList);
}
