/*
 * Turns Firebase Crashlytics collection on or off and logs the outcome under the QGExtendImpl tag.
 */
package com.torrora.android.sdk.admob

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal object CrashlyticsHelper {
    fun setCollectionDisabled(disabled: Boolean) {
        var message = "not include firebase crashlytics"
        try {
            // Probing by name first sends a build without Crashlytics to the
            // ClassNotFoundException branch, so the default message is logged; other exceptions
            // log their message instead.
            Class.forName("""com.google.firebase.crashlytics.FirebaseCrashlytics""")
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!disabled)
            Log.d("QGExtendImpl", "set firebase crashlytics collect "+!disabled)
            return
        } catch (ignored: ClassNotFoundException) {
        } catch (ex: Exception) {
            message = "set firebase crashlytics collect ex "+ex.message
        }
        Log.d("QGExtendImpl", message)

    }
}
