/*
 * Swaps the fragment in mainContainer whenever the bottom navigation or the trips tab strip
 * changes, and every path ends in show(), which puts a new instance in place of the current one.
 * The sign-in check runs again on each navigation selection, so the choice follows the stored
 * expiry at that moment. onCreate finds tabTrips before anything can call showTab, which reads it.
 */
package com.garlevio.mrahotel

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.garlevio.mrahotel.auth.AuthFragment
import com.garlevio.mrahotel.auth.AuthFragmentTrips
import com.garlevio.mrahotel.book.BookFragment
import com.garlevio.mrahotel.ui.account.AccountFragment
import com.garlevio.mrahotel.ui.promotion.PromotionFragment
import com.garlevio.mrahotel.ui.trips.active.ActiveTripsFragment
import com.garlevio.mrahotel.ui.trips.history.HistoryTripsFragment
import com.garlevio.mrahotel.ui.trips.service.ServiceTripsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat

/**
 * The home screen, always the root of a fresh task: the Book, Trips, Promotion and Account tabs.
 * Trips and Account show the sign-in page while nobody is signed in. The "activeTrips" direction
 * the splash records for a notification opens the active trips, once.
 */
class MainActivity : BaseActivity() {
    private lateinit var tabTrips: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_main)
        tabTrips = findViewById(R.id.tabTrips)
        // A tab change only swaps the fragment, because the strip is visible only while Trips is
        // selected and the user is signed in.
        tabTrips.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTrips(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Returning true keeps the tapped item highlighted.
        navigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }

        val direction = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        if (direction.getString("direct", "") == "activeTrips") {
            // The direction is cleared before navigating, so a later onCreate falls back to Book,
            // and commit() writes it synchronously.
            direction.edit().clear().commit()
            // This fires the item listener, which runs showTab and shows the strip's selected tab,
            // or the Trips sign-in page.
            navigation.selectedItemId = R.id.navigationTrips
        } else {
            showTab(R.id.navigationBook)
        }
    }

    private fun showTab(itemId: Int) {
        val signedIn = isSignedIn()
        tabTrips.visibility = if (itemId == R.id.navigationTrips && signedIn) View.VISIBLE else View.GONE
        when (itemId) {
            R.id.navigationBook -> show(BookFragment.newInstance())
            // When signed in, the last chosen trips tab comes back, not always Active.
            R.id.navigationTrips -> if (signedIn) showTrips(tabTrips.selectedTabPosition) else show(AuthFragmentTrips())
            R.id.navigationPromotion -> show(PromotionFragment())
            R.id.navigationAccount -> show(if (signedIn) AccountFragment() else AuthFragment())
        }
    }

    /**
     * Position 0, -1 when no tab is selected, or any other value gives ActiveTripsFragment.
     */
    private fun showTrips(position: Int) = show(
        when (position) {
            1 -> ServiceTripsFragment()
            2 -> HistoryTripsFragment()
            else -> ActiveTripsFragment()
        }
    )

    private fun show(fragment: Fragment) {
        // No back stack entry is added, so Back does not return to a previous tab.
        supportFragmentManager.beginTransaction().replace(R.id.mainContainer, fragment).commit()
    }

    /** Signed in while the stored login has not expired, the test BookFragment makes. */
    private fun isSignedIn(): Boolean {
        // A missing key reads as " ", which stands for no stored login.
        val expired = getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("expired", " ")
        if (expired == " " || expired == null) return false
        // The expiry is parsed in the device's time zone, and the user counts as signed in only
        // before that instant.
        return System.currentTimeMillis() < SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expired).time
    }
}
