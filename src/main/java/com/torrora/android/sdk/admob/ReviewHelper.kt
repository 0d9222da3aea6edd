package com.torrora.android.sdk.admob

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.torrora.android.sdk.listener.CallBackListener

internal object ReviewHelper {
    /**
     * Runs once the ReviewInfo request finishes; the listener gets exactly one onFinish whether
     * the request fails here or the flow later completes.
     */
    private fun launchReviewFlowAndNotify(manager: ReviewManager, activity: Activity, listener: CallBackListener?, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            val reviewInfo = task.result!!
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { onReviewFlowComplete(listener, it) }
        } else {
            // A failed request may carry a ReviewException; its error code is read but does not
            // change what happens next.
            val reviewErrorCode = (task.exception as? ReviewException)?.errorCode
            // An error occurred when requesting a ReviewInfo object. Continue the app flow as usual.
            if (listener != null) {
                listener.onFinish()
            }
        }
    }

    /**
     * The flow result is ignored: whether or not a review dialog appeared, the caller is simply
     * released through onFinish.
     */
    private fun onReviewFlowComplete(listener: CallBackListener?, flow: Task<Void>) {
        // No matter the result, continue the app flow as usual.
        Log.d("QGGooglePlayReview", "OnComplete")
        if (listener != null) {
            listener.onFinish()
        }
    }

    /**
     * Review is two asynchronous steps: request a ReviewInfo, then launch the flow with it inside
     * the completion callback, so the activity must still be usable by then.
     */
    fun requestReview(activity: Activity, listener: CallBackListener?) {
        val manager: ReviewManager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener {
            launchReviewFlowAndNotify(manager, activity, listener, it)
        }
    }

}
