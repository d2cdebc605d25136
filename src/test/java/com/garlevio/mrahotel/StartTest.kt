/*
 * Drives the app's start through Robolectric against the shared server that StandInServer starts:
 * the splash screen, the home screen and the routes of notification payloads. Each test builds
 * SplashScreenActivity with an optional "payload" extra. It then advances the main looper so that
 * the splash's delayed work runs, and reads the started intent with nextStartedActivity. That call
 * pops the intent, so a later call sees only what was started after it. Signed-in cases first call
 * signIn, so the screens find a stored session.
 */
package com.garlevio.mrahotel

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.garlevio.mrahotel.register.RegisterActivity
import com.garlevio.mrahotel.signin.SignInActivity
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.mrahotel.ui.trips.active.ActiveTripsFragment
import com.garlevio.mrahotel.ui.trips.service.myrequest.MyRequestActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: the splash with the server's config, the notification routes, and home signed out. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reading StandInServer.url starts the server once per JVM and sets mrahotel.server before any
     * activity is built. The splash's config request then goes to that server.
     */
    @Before
    fun server() {
        StandInServer.url
    }

    /**
     * setup() runs the activity through create, start and resume. A null payload leaves the extra
     * out altogether rather than storing a null.
     */
    private fun splash(payload: String? = null) = Robolectric.buildActivity(
        SplashScreenActivity::class.java,
        Intent(app, SplashScreenActivity::class.java).apply { if (payload != null) putExtra("payload", payload) }
    ).setup().get()

    /**
     * Moves the main looper's clock forward, so that delayed posts such as the splash timer fire
     * without real waiting.
     */
    private fun idleSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Setting selectedItemId fires the tab's listener. The idle then runs the fragment transaction
     * it posts, so that the texts read afterwards belong to the new tab.
     */
    private fun tab(main: MainActivity, id: Int): List<String> {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        shadowOf(Looper.getMainLooper()).idle()
        return visibleTexts(main)
    }

    @Test
    fun launchShowsTheHotelsConfigThenHomeSignedOut() {
        val splash = splash()
        assertTrue(idleUntil { "Mra Hotel Jakarta" in visibleTexts(splash) })
        assertTrue(visibleTexts(splash).containsAll(listOf("Preparing your stay", "Experience the city")))
        // The server's colour reaches the stored config as the hex string under colorPrimary in
        // the mobileConfig preferences.
        assertEquals("FF1E88E5", app.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE).getString("colorPrimary", ""))

        // Seven seconds of looper time is enough for the splash's delayed start of the home
        // screen.
        idleSeconds(7)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The home screen is built from the very intent the splash sent, so any extras in it carry
        // over.
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        assertTrue(visibleTexts(main).containsAll(listOf("Guest", "Welcome", "Book", "Trips", "Promotion", "Account")))
        for ((id, invitation) in listOf(R.id.navigationTrips to "Sign in to see your trips", R.id.navigationAccount to "Sign in to see your account")) {
            assertTrue(tab(main, id).containsAll(listOf(invitation, "Sign In", "Join")))
            // the hotel colour of the stored config
            assertEquals(0xFF1E88E5.toInt(), main.findViewById<Button>(R.id.btnJoin).currentTextColor)
        }
        // These buttons belong to the tab that was shown last in the loop above.
        main.findViewById<Button>(R.id.btnSignIn).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<Button>(R.id.btnJoin).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun notificationPayloadsOpenTheirScreenAndTheSplashTimerLeavesItThere() {
        // Each payload starts its screen at once, with no idling. The later idle checks that the
        // splash timer then starts nothing more. assertNull carries the payload as its message, so
        // a failure names the payload that caused it.
        for ((payload, screen) in listOf("3" to MyRequestActivity::class.java, "chat" to ChatSocketIOActivity::class.java, "10" to MainActivity::class.java)) {
            val splash = splash(payload)
            assertEquals(screen.name, shadowOf(splash).nextStartedActivity.component!!.className)
            idleSeconds(8)
            assertNull(payload, shadowOf(splash).nextStartedActivity)
        }
    }

    @Test
    fun aTripsPayloadOpensHomeOnTheActiveTripsOnce() {
        // The payload needs a signed-in user here, so the stored session comes first.
        signIn()
        val main = next<MainActivity>(splash("2"))
        assertEquals(R.id.navigationTrips, main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is ActiveTripsFragment)
        // A plain start afterwards lands on Book again, so the payload's tab choice is not kept.
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.navigationBook, later.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
    }
}
