package com.torrora.android.sdk.mvp.presenter

import com.torrora.android.sdk.network.ApiException
import com.torrora.android.sdk.network.ApiRequest
import com.torrora.android.sdk.network.ResultCallback
import org.json.JSONObject

/** Asks the server to delete the current account (guest or regular). */
class TrashAccountPresenter(private val view: TrashAccountView) {
    interface TrashAccountView {
        fun onTrashSuccess()
        fun onTrashFail(msg: String)
    }

    fun trashAccount() = trash("/v1/user/trash")
    fun trashGuestAccount() = trash("/v1/user/trashGuest")

    private fun trash(path: String) = ApiRequest.post(path, null, object : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) = view.onTrashSuccess()
        override fun onFailed(error: ApiException) = view.onTrashFail(error.errorMessage)
    })
}
