/*
 * Checks the promotion screens through Robolectric and StandInServer. Each test first builds home
 * and waits until its book tab has stored the hotel's API key in the Promotion preferences, before
 * any promotion screen is built. detailScreen clicks the first row of a given list and returns the
 * controller of the DetailPromotionActivity it started, so a test can recreate it. openDetail
 * returns just the activity.
 */
package com.garlevio.mrahotel.ui.promotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.nextScreen
import com.garlevio.mrahotel.ui.account.promotion.DetailPromotionActivity
import com.garlevio.mrahotel.ui.account.promotion.PromotionActivity
import com.garlevio.mrahotel.visibleTexts
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The promotions: the list behind the book tab's banner texts, the promotion tab, and a promotion's detail. */
@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    @Before
    fun server() {
        // Touches the StandInServer object so the server is initialised before home is built.
        StandInServer.url
    }

    /** Home, once its book tab has loaded the hotel list (and so the hotel's API key). */
    private fun home(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls until the Promotion preferences hold the key of the first hotel in the list.
        assertTrue(idleUntil { main.getSharedPreferences("Promotion", Context.MODE_PRIVATE).getString("apiKey", "") == "key-jakarta" })
        return main
    }

    private fun openDetail(from: Activity, list: RecyclerView): Activity = detailScreen(from, list).get()

    private fun detailScreen(from: Activity, list: RecyclerView): ActivityController<DetailPromotionActivity> {
        // The holder at position 0 exists only after the list has laid out. The !! fails the test
        // otherwise.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return nextScreen<DetailPromotionActivity>(from)
    }

    @Test
    fun theBannerOpensTheHotelsCurrentPromotionsAndOneOpensItsDetail() {
        val main = home()
        // Both banner texts start PromotionActivity.
        for (banner in listOf(R.id.txtDesc2, R.id.txtDesc3)) {
            main.findViewById<TextView>(banner).performClick()
            assertEquals(PromotionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // Built without the started intent, so what it lists does not depend on extras from home.
        val promotions = Robolectric.buildActivity(PromotionActivity::class.java).setup().get()
        assertTrue(idleUntil { "Weekend Getaway" in visibleTexts(promotions) })
        // Early Bird is not among the hotel's current promotions and is left out.
        assertFalse("Early Bird" in visibleTexts(promotions))

        val detail = detailScreen(promotions, promotions.findViewById(R.id.rvPromotion))
        val texts = visibleTexts(detail.get())
        // The detail shows the title and a line containing " sd ". The message lists every visible
        // text if this fails.
        assertTrue(texts.toString(), "Weekend Getaway" in texts && texts.any { " sd " in it })
        // A rotation shows the same promotion.
        assertEquals(texts, visibleTexts(detail.recreate().get()))
    }

    @Test
    fun thePromotionTabShowsExclusiveOffersAndTheHotelsPromotions() {
        val main = home()
        // Setting the selected item runs the same listener a tap would.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationPromotion
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(idleUntil { visibleTexts(main).containsAll(listOf("Members: late checkout", "Weekend Getaway")) })
        assertFalse("No promotions yet" in visibleTexts(main))
        // Back from another screen on the back stack, the tab shows them again.
        main.supportFragmentManager.beginTransaction().replace(R.id.mainContainer, Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        main.supportFragmentManager.popBackStack()
        assertTrue(idleUntil { visibleTexts(main).containsAll(listOf("Members: late checkout", "Weekend Getaway")) })

        // The first exclusive offer opens a detail screen with its title.
        val detail = openDetail(main, main.findViewById(R.id.rvExclusiveOffer))
        assertTrue("Members: late checkout" in visibleTexts(detail))
    }
}
