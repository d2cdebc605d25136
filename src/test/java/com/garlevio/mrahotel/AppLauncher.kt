package com.garlevio.mrahotel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as Android's launcher would, with Robolectric as its host: the stand-in server (or the one
 * named by -Dmrahotel.server), then the MAIN/LAUNCHER activity of the manifest; the clock runs so the
 * splash moves on, and each screen the app opens is followed and its visible texts printed.
 * Run with: mvn -q surefire:test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        println("server: ${StandInServer.url}")
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screens = 0
        while (intent != null && screens++ < 3) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            idleUntil(10) { visibleTexts(activity).isNotEmpty() }
            idleUntil(3) { false }
            println("== ${type.simpleName} ==")
            visibleTexts(activity).forEach { println("  $it") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
