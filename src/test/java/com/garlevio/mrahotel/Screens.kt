package com.garlevio.mrahotel

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** A view and every view inside it, top to bottom. */
fun viewTree(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { viewTree(root.getChildAt(it)) } else emptyList()

/** The texts of the shown text views under [root], top to bottom. */
fun shownTexts(root: View): List<String> =
    viewTree(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

/** What a person sees on a screen: the texts of its shown views, top to bottom. */
fun visibleTexts(activity: Activity): List<String> = shownTexts(activity.window.decorView).map { it.trim() }

/** The texts of the dialog shown last, once the main looper has run; none if no dialog shows. */
fun dialogTexts(): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
    return if (dialog.isShowing) shownTexts(dialog.window!!.decorView) else emptyList()
}

/** Runs the main looper (and so the replies the server's answers post to it) until [done] holds. */
fun idleUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The next activity the given one started, past the permission requests. */
fun started(from: Activity): Intent? =
    generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

/** The next activity [from] started, waiting up to [seconds] for it, checked to be a [T]. */
inline fun <reified T : Activity> startedIntent(from: Activity, seconds: Long = 0): Intent {
    var intent = started(from)
    if (intent == null) idleUntil(seconds) { started(from)?.also { intent = it } != null }
    val name = intent?.component?.className
    assertTrue("${from.javaClass.simpleName} started ${name ?: "nothing"}, not a ${T::class.java.simpleName}",
        name != null && T::class.java.isAssignableFrom(Class.forName(name)))
    return intent!!
}

/** Builds, as Android would, the [T] the given activity started next (waiting up to [seconds] for it); its controller. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Activity> nextScreen(from: Activity, seconds: Long = 0): ActivityController<T> {
    val intent = startedIntent<T>(from, seconds)
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
}

/** Builds, as Android would, the [T] the given activity started next (waiting up to [seconds] for it). */
inline fun <reified T : Activity> next(from: Activity, seconds: Long = 0): T = nextScreen<T>(from, seconds).get()
