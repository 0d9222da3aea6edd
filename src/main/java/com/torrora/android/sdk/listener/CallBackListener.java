package com.torrora.android.sdk.listener;

/** Told once when a flow the game waits on (e.g. the review flow) has ended. */
public interface CallBackListener {
    /**
     * It carries no result: the game learns only that the flow ended.
     */
    void onFinish();
}
