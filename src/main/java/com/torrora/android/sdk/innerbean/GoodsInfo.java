package com.torrora.android.sdk.innerbean;

/** One entry of the server's goods list. */
public class GoodsInfo {
    private String goodsId;

    /**
     * This is null when the field was never set.
     */
    public String getGoodsId() {
        return goodsId;
    }
}
