/*
 * Shows the join and sign-in entry screen. Inflating the view first wipes every entry in the
 * authLoginBooking preferences. It then wires the two buttons to open RegisterActivity or
 * SignInActivity through the host activity. Finally it restyles both buttons with a hex color read
 * from the mobileConfig preferences. The restyling runs only when the stored colorPrimary differs
 * from its default, so with no saved value the layout's own styling stays.
 */
package com.garlevio.mrahotel.auth

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.register.RegisterActivity
import com.garlevio.mrahotel.signin.SignInActivity

class AuthFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_auth, container, false)
        val btnJoin = rootView.findViewById<Button>(R.id.btnJoin)
        val btnSignIn = rootView.findViewById<Button>(R.id.btnSignIn)

        // clear login first
        val preferences = context!!.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the cleared login data is stored before either button
        // can be tapped; this repeats on every view inflation, including a return from the back
        // stack.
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
        // Stored without the leading #, as eight hex digits in AARRGGBB order; for example
        // FF0000FF becomes #FF0000FF, which is opaque blue.
        val colorPrimary = sharedPreferences.getString("colorPrimary", "FF40C4FF")
        Log.e("TAG", "colorPrimary : $colorPrimary")

        if (colorPrimary != "FF40C4FF") {
            // Color.parseColor throws IllegalArgumentException for a string that is not 6 or 8 hex
            // digits after the #, which would abort view creation.
            btnSignIn.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnJoin.setTextColor(Color.parseColor("#$colorPrimary"))
            // Join becomes an outlined button: a white fill with a 5-pixel border in the primary
            // color, replacing the layout's background.
            val shape = GradientDrawable()
            shape.setColor(Color.parseColor("#FFFFFFFF"))
            shape.setStroke(5, Color.parseColor("#$colorPrimary"))
            btnJoin.background = shape
        }
        //================ CUSTOMIZE COLOR PER HOTEL ==================//
        return rootView
    }

    fun goToJoin() {
        // activity is null once the fragment is detached, and the click is then ignored.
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
         * @return A new instance of fragment AuthFragment.
         */
        fun newInstance(param1: String, param2: String) =
            AuthFragment().apply {
                // Returns a fresh fragment whose arguments bundle has no entries.
                arguments = Bundle().apply {

                }
            }
    }
}
