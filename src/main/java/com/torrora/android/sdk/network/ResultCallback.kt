/*
 * Receives an API request's outcome: the parsed result on success, or an ApiException on failure.
 */
package com.torrora.android.sdk.network

interface ResultCallback<T> {

    fun onSuccess(result: T)

    fun onFailed(error: ApiException)
}
