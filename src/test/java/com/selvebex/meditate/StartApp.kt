/*
 * Holds shared helpers for the Robolectric tests and a test that starts the launcher activity.
 * launch() builds the main screen, and screen() flattens what is visible on it and on shown
 * dialogs into strings. waitFor() pumps the main looper while other threads finish. startServer()
 * brings up BlacklistServer on the port taken from the app's base_url string.
 */
package com.selvebex.meditate

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.selvebex.meditate.ui.main.MainActivity1
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BlacklistServer
import www.cslxmmo.superlflashbright.R
import java.net.URI

/** The texts of the visible views under view, depth first. */
fun texts(view: View): List<String> = when {
    // A view counts only if it and all its ancestors are visible and some part of it lies on
    // screen, so a hidden or clipped-out group drops its whole subtree.
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    // Buttons and EditTexts are TextViews, so the descent ends at them; a blank text gives an
    // empty list.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** What the screen shows: the activity's texts, then those of each open dialog. */
fun screen(activity: Activity): List<String> {
    // Idling first runs pending posts, so the texts reflect queued layout and fragment work.
    shadowOf(Looper.getMainLooper()).idle()
    return texts(activity.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }
}

/** Launches the app's main screen as the launcher does. */
fun launch(): MainActivity1 = Robolectric.buildActivity(MainActivity1::class.java).setup().get()

/** Runs the main looper until done() holds, for at most 10 s (network answers arrive on other threads). */
fun waitFor(done: () -> Boolean) {
    // 10_000_000_000 ns is the 10 s limit. Once it passes, check throws IllegalStateException with
    // "timed out"; the 20 ms sleep gives background threads time to post their results.
    val end = System.nanoTime() + 10_000_000_000
    while (!done()) {
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * The port is parsed from the base_url resource so the app's requests reach this server; URI.port
 * is -1 when that URL names no port.
 */
fun startServer() = BlacklistServer.start(URI(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)

/** The README's start command: the app's launcher activity under Robolectric, and what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        startServer()
        val app = RuntimeEnvironment.getApplication()
        // The activity class comes from the manifest's launcher intent rather than being named
        // here, and the !! fails if the package has no launcher entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("== ${type.simpleName} ==")
        screen(activity).forEach(::println)
    }
}
