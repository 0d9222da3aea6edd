/*
 * Sends an online heartbeat request about once a minute on the main thread's Handler. start
 * schedules the first run 60 seconds later; each run sends the request unless paused, then
 * reschedules itself for another 60 seconds. pause and resume only skip or restore the request
 * while the timer keeps running, and stop removes every pending run.
 */
package com.torrora.android.sdk.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

object HeartBeatHelper {

    val handler = Handler(Looper.getMainLooper())

    private var paused = false

    // 每分钟发送一次在线心跳
    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            sendHeartBeat()
            handler.postDelayed(this, (60 * 1000).toLong())
        }
    }

    private fun sendHeartBeat() {
        if (paused) return
        ApiRequest.post("/v1/auth/asyUonline", null, HeartBeatCallback())
    }

    fun start() {
        // Each call queues its own repeating chain of runs.
        handler.postDelayed(heartBeatRunnable, 60 * 1000)
    }

    fun stop() {
        handler.removeCallbacks(heartBeatRunnable)
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    private class HeartBeatCallback : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            Log.d("QGHeartBeatHelper", "success")
        }

        override fun onFailed(error: ApiException) {
            Log.w("QGHeartBeatHelper", error.message ?: "onFailed")
        }
    }
}
