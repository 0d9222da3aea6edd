package com.torrora.android.sdk.login

/**
 * Callbacks for the stages of an account action, from start through cancel, finish or failure.
 */
interface AccountActionsView {
    fun onActionStarted()

    fun onAuthCodeReceived(userId: String, authCode: String)
    fun onAccountUpdated(userId: String, username: String, oldPwd: String, newPwd: String, realName: String)

    fun onActionCancelled()

    fun onAccountRefreshed()

    fun onRegionSelected(region: String)

    fun onAccountCleared()

    fun onActionFinished()

    fun onActionFailed()
}
