/*
 * Carries a numeric code and message for a failed API request; two instances are equal when both
 * match, the hash is 31 × code + message hash, and code 500 with message "x" prints as
 * code:500,msg;x.
 */
package com.torrora.android.sdk.network

class ApiException(val errorCode: Int, val errorMessage: String) : Exception(errorMessage) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiException) return false

        if (errorCode != other.errorCode) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode
        result = 31 * result + errorMessage.hashCode()
        return result
    }

    override fun toString(): String {
        return "code:${errorCode},msg;${errorMessage}"
    }
}
