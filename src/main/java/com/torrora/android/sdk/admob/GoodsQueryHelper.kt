/*
 * Looks up store SKU details for the goods the backend lists. querySkuList posts to the goods-list
 * endpoint; GoodsListCallback maps the response's data array to GoodsInfo objects, collects each
 * goodsId in order and passes the IDs and the caller's listener to SdkManager.querySkuDetails. A
 * missing data array or a failed request instead gives the listener an empty list, and a null
 * listener is skipped.
 */
package com.torrora.android.sdk.admob

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.innerbean.GoodsInfo
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrora.android.sdk.network.ApiException
import com.torrora.android.sdk.network.ApiRequest
import com.torrora.android.sdk.network.ResultCallback
import org.json.JSONObject

object GoodsQueryHelper {

    fun querySkuList(listener: QueryGoogleSkuListener?) {
        ApiRequest.post("/v1/system/goodsList", null, GoodsListCallback(listener))
    }

    private class GoodsListCallback(val listener: QueryGoogleSkuListener?) :
        ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            Log.d("QGPayImpl", "onSuccess $result")
            val goodsList = result.optJSONArray("data")
            if (goodsList != null) {
                val queryList = mutableListOf<String>()

                // The array is turned back into text so Gson can bind it, and the TypeToken keeps
                // the generic element type that a plain class literal would lose.
                val goodsJson = goodsList.toString()
                val goodsInfoList: ArrayList<GoodsInfo> = Gson().fromJson(
                    goodsJson,
                    object : TypeToken<List<GoodsInfo?>?>() {}.type
                )
                for (goodsInfo in goodsInfoList) {
                    queryList.add(goodsInfo.goodsId)
                }
                SdkManager.getInstance().querySkuDetails(queryList, listener)
            } else {
                listener?.onResult(emptyList())
            }

        }

        override fun onFailed(error: ApiException) {
            listener?.onResult(emptyList())
        }
    }

}
