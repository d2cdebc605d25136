/*
 * Inflates the account layout, wires its two buttons to open their screens and tints them from the
 * "mobileConfig" colour; the name is filled in later, in onResume, from the "myProfile"
 * preferences.
 */
package com.garlevio.mrahotel.ui.account

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.account.memberbenefits.MemberBenefitsActivity
import com.garlevio.mrahotel.ui.account.updateprofile.UpdateProfileActivity

/** The account page of a signed-in user: the name, and the ways into the profile and the member benefits. */
class AccountFragment : Fragment() {
    /**
     * Set in onCreateView; onResume writes to it, which works because a fragment's view is created
     * before it resumes.
     */
    private lateinit var txtAccountName: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_account, container, false)
        txtAccountName = rootView.findViewById(R.id.txtAccountName)
        val btnUpdateProfile = rootView.findViewById<Button>(R.id.btnUpdateProfile)
        val btnMemberBenefits = rootView.findViewById<Button>(R.id.btnMemberBenefits)
        btnUpdateProfile.setOnClickListener { startActivity(Intent(activity, UpdateProfileActivity::class.java)) }
        btnMemberBenefits.setOnClickListener { startActivity(Intent(activity, MemberBenefitsActivity::class.java)) }

        // The buttons keep their layout colour unless the stored value differs from the default; a
        // stored value that is not valid hex makes Color.parseColor throw.
        val colorPrimary = requireContext().getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
            .getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            btnUpdateProfile.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnMemberBenefits.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }
        return rootView
    }

    /** Read on every return, so a name changed in the profile screen shows at once. */
    override fun onResume() {
        super.onResume()
        // A missing name shows as empty text.
        txtAccountName.text = requireContext().getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("name", "")
    }
}
