/*
 * Same entry flow as the other auth fragment, but inflated from fragment_auth_trips. Creating the
 * view clears all authLoginBooking preferences and binds join and sign-in to RegisterActivity and
 * SignInActivity. It recolors the buttons from the mobileConfig colorPrimary value whenever that
 * value is not the default string.
 */
package com.garlevio.mrahotel.auth

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.register.RegisterActivity
import com.garlevio.mrahotel.signin.SignInActivity

class AuthFragmentTrips : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_auth_trips, container, false)
        val btnJoin = rootView.findViewById<Button>(R.id.btnJoin)
        val btnSignIn = rootView.findViewById<Button>(R.id.btnSignIn)

        // clear login first
        val preferences = context!!.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        // A synchronous commit guarantees the stored login is empty before any navigation; it runs
        // each time the view is recreated.
        preferences.edit().clear().commit()

        btnJoin.setOnClickListener {
            goToJoin()
        }

        btnSignIn.setOnClickListener {
            goToSignIn()
        }

        //================ CUSTOMIZE COLOR PER HOTEL ==================//
        val sharedPreferences =
            context!!.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // Hex digits without #, in AARRGGBB form; for example 80FF0000 is parsed as #80FF0000, a
        // half-transparent red.
        val colorPrimary = sharedPreferences.getString("colorPrimary", "FF40C4FF")
        val colorAccent = sharedPreferences.getString("colorAccent", "FF40C4FF")
        // Only a saved value that differs from the default triggers recoloring; a missing key
        // returns the default and leaves the layout untouched.
        if (colorPrimary != "FF40C4FF") {
            // Malformed hex makes Color.parseColor throw, so a bad stored value breaks inflation
            // of this screen.
            btnSignIn.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnJoin.setTextColor(Color.parseColor("#$colorPrimary"))
            // Outlined style for join: white body, 5-pixel stroke in the primary color, overriding
            // the XML background.
            val shape = GradientDrawable()
            shape.setColor(Color.parseColor("#FFFFFFFF"))
            shape.setStroke(5, Color.parseColor("#$colorPrimary"))
            btnJoin.background = shape
        }
        //================ CUSTOMIZE COLOR PER HOTEL ==================//
        return rootView
    }

    fun goToJoin() {
        // No host activity means no navigation, so taps on a detached fragment do nothing.
        activity?.let {
            val intent = Intent(it, RegisterActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goToSignIn() {
        activity?.let {
            val intent = Intent(it, SignInActivity::class.java)
            it.startActivity(intent)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AuthFragmentTrips.
         */
        fun newInstance(param1: String, param2: String) =
            AuthFragmentTrips().apply {
                // The arguments bundle is set but left empty.
                arguments = Bundle().apply {

                }
            }
    }
}
