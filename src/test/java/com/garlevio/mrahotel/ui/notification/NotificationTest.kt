/*
 * Checks the notification badge and list through Robolectric and StandInServer. A newly registered
 * and signed-in user sees a badge of one on the home screen. Tapping the button hides the badge
 * and opens NotificationActivity, which lists the welcome notification. A user who has not signed
 * in is sent to SignInActivity instead.
 */
package com.garlevio.mrahotel.ui.notification

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.registeredUser
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.signin.SignInActivity
import com.garlevio.mrahotel.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The notifications of a signed-in user: the badge on the home tab and the list behind it. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Before
    fun server() {
        // Touches the StandInServer object so its initialisation runs before any screen is built.
        StandInServer.url
    }

    @Test
    fun theBadgeCountsTheUnreadAndTheButtonOpensTheList() {
        // A new account has one unread notification, the welcome message.
        val phone = registeredUser("0858", "Nina Notif", "rahasia1")
        signIn(phone, "rahasia1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = main.findViewById<TextView>(R.id.txtTotalNotif)
        // Polls until the count from the server is shown.
        assertTrue(idleUntil { badge.visibility == View.VISIBLE && badge.text == "1" })

        main.findViewById<View>(R.id.btnNotification).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, intent.component!!.className)
        // The badge hides at once, before the list screen is even built.
        assertEquals(View.GONE, badge.visibility)
        // Built from the captured intent so it receives whatever extras home put there.
        val list = Robolectric.buildActivity(NotificationActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { visibleTexts(list).containsAll(listOf("Welcome", "Welcome to Mra Hotels, Nina Notif.")) })
    }

    @Test
    fun aGuestIsSentToSignInInstead() {
        // Nobody is signed in here.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnNotification).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
