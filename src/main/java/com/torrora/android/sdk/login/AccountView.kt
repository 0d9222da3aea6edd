/*
 * Callbacks reporting an account request's user details or an error.
 */
package com.torrora.android.sdk.login

interface AccountView {

    fun onSuccess(userId: String, username: String, cardNo: String, bornDate: String)
    fun onError(msg: String, code: Int)

}
