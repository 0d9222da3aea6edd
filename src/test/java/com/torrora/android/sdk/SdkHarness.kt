/*
 * Acts as both the host game and its SDK listener in Robolectric tests. It owns a
 * LoopbackSdkServer, a plain game Activity and a record of each listener callback. Tests create
 * it, then call init, which starts the server on first use and waits for onInitFinished. They then
 * open SDK screens with login or started and drive them with the companion's view helpers. click
 * and type idle the main looper after acting, and waitFor polls in real time so that background
 * requests can finish while the looper keeps running. stop shuts the server down and may be called
 * more than once.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.http.bean.BindInfo
import com.torrora.android.sdk.listener.SdkEventListener
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.network.HeartBeatHelper
import com.torrora.server.LoopbackSdkServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File
import java.lang.reflect.Proxy

/** Plays the game and the SDK's server for the launcher and the tests. */
class SdkHarness(vararg loginTypes: String) : SdkEventListener {
    /**
     * The login types passed to the constructor are added to the server's list; tests can change
     * that list later through server.loginTypes.
     */
    val server = LoopbackSdkServer().apply { this.loginTypes += loginTypes }
    val game: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * null while an init is pending, then the success flag delivered by onInitFinished.
     */
    var inited: Boolean? = null
    /**
     * Each onLoginResult, in arrival order; tests wait on its size.
     */
    val logins = mutableListOf<QGUserHolder>()
    var logouts = 0
    var bindInfo: BindInfo? = null

    /**
     * Each config flag is set to false, the user is cleared, and the heartbeat is stopped and then
     * resumed. This way a new harness starts from known values whatever an earlier test left in
     * the objects returned by getInstance.
     */
    init {
        SdkConfig.getInstance().apply {
            showLogo = false; accountLoginDisabled = false; disableCompactLayout = false; useMainLogin = false
            useAltLogin = false; menuEnabled = false; servicesAndPrivacyPolicy = false; facebookLargeBtn = false
            crashlyticsDisabled = false
        }
        SdkManager.getInstance().setUser(null)
        HeartBeatHelper.stop()
        HeartBeatHelper.resume()
    }

    /**
     * The server starts on the first use of url, that is on the first init; a harness that never
     * inits never starts it.
     */
    private val url by lazy { server.start() }

    fun init(): SdkHarness {
        // Cleared first so that waitFor sees the callback of this init, not one left over from an
        // earlier init on the same harness.
        inited = null
        SdkManager.getInstance().init(game, url, this)
        waitFor { inited != null }
        return this
    }

    override fun onInitFinished(success: Boolean, message: String) { inited = success }
    override fun onLoginResult(holder: QGUserHolder) { logins += holder }
    override fun onLogout() { logouts++ }
    override fun onBindInfoChanged(uid: String, success: Boolean, bindInfo: BindInfo) { this.bindInfo = bindInfo }

    /** Builds the activity the game (or an SDK screen) started last. */
    fun <T : Activity> started(from: Activity = game): T {
        // Takes the newest intent started from `from` and removes it from the queue. If nothing
        // was started, the intent is null and the call fails.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        // setup runs create, start and resume with the started intent; idle then lets queued UI
        // work finish.
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun login(): FragmentActivity {
        // SdkManager.login starts the SDK's first screen from game; started builds it, and the
        // caller gets it as a FragmentActivity.
        SdkManager.getInstance().login(game)
        return started()
    }

    /** Opens the login screen and logs in with e-mail and password on it. */
    fun emailLogin(email: String, pwd: String): FragmentActivity = login().apply {
        // Needs the login screen to show the e-mail form, which login type 13 brings. click
        // advances the clock before clicking so the click guard lets the click through.
        type(R.id.et_email, email); type(R.id.et_password, pwd); click(R.id.btn_login)
    }

    /**
     * runCatching swallows errors from server.stop, so a test may stop the server itself and
     * tearDown can stop it again.
     */
    fun stop() { runCatching { server.stop() } }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** The host app's meta-data (ad and attribution keys); replaces what was set before. */
        fun hostMeta(vararg kv: Pair<String, Any>) {
            // Replaces the whole application meta-data Bundle. Boolean values are stored with
            // putBoolean and every other value as its toString, so true stays a boolean while 5
            // becomes "5".
            RuntimeEnvironment.getApplication().applicationInfo.metaData = Bundle().apply {
                kv.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v.toString()) }
            }
        }

        /** A listener of the interface that notes each call in [log] (name, plain arguments), all arguments in [args]. */
        fun <T> recorder(cls: Class<T>, log: MutableList<String>, args: MutableList<Any?> = mutableListOf()): T = cls.cast(
            Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, m, a ->
                if (m.name == "toString") "recorder"
                else null.also {
                    // Each proxied call other than toString returns null. Its arguments are all
                    // added to args, but only String and Number arguments go into the log line:
                    // onX("a", 3, obj) logs "onX a 3".
                    args.addAll(a.orEmpty())
                    log += (listOf(m.name) + a.orEmpty().filter { it is String || it is Number }).joinToString(" ")
                }
            })

        fun waitFor(cond: () -> Boolean) {
            // Polls cond against a five-second real-time deadline, idling the main looper and
            // sleeping 10 ms between tries so that background threads and posted work can
            // progress. Past the deadline, check throws IllegalStateException with "timed out".
            val end = System.currentTimeMillis() + 5000
            while (!cond()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                idle()
                Thread.sleep(10)
            }
            // A last idle runs whatever the work behind the now-true condition posted to the
            // looper.
            idle()
        }

        fun <T : View> Activity.v(id: Int): T = findViewById(id)
        /**
         * The clock advance comes first so the SDK's click guard accepts this click. A bare
         * performClick right after it, as in doubleClickSendsOneLogin, still falls inside the
         * guard.
         */
        fun Activity.click(id: Int) { tick(); v<View>(id).performClick(); idle() }

        /** Lets the click guard's 500 ms pass. */
        fun tick() = ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        /**
         * Sets the text directly, so text watchers fire but no key events are sent; then idles.
         */
        fun Activity.type(id: Int, text: String) { v<TextView>(id).text = text; idle() }

        /**
         * Reads the message TextView of the latest toast. Returns null when no toast was shown or
         * its view has no message view.
         */
        fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

        /** Texts of the visible views (icons by their description), in layout order. */
        fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
            // A view that is not shown is skipped together with all its children.
            if (!v.isShown) return out
            when {
                v is ImageButton -> out += "[${v.contentDescription}]"
                // An empty field with a hint is listed as its hint in parentheses, for example
                // "(E-mail)". A TextView with neither text nor hint adds nothing. Buttons are
                // TextViews, so their labels are listed here.
                v is TextView && (v.text.isNotEmpty() || !v.hint.isNullOrEmpty()) -> out += v.text.ifEmpty { "(${v.hint})" }.toString()
                v is ViewGroup -> for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
            }
            return out
        }

        fun screenshot(activity: Activity, name: String): File {
            val root = activity.window.decorView
            // Each side is at least 1 pixel because createBitmap rejects a zero size, which a view
            // that has not been laid out reports.
            val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            // The path is relative to the working directory, and an existing file of that name is
            // overwritten.
            val file = File("target/$name.png")
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
