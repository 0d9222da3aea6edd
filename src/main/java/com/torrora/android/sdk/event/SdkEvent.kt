package com.torrora.android.sdk.event

/** One EventBus event of the SDK: an action name and an optional message. */
class SdkEvent @JvmOverloads constructor(val action: String, val message: String? = null)
