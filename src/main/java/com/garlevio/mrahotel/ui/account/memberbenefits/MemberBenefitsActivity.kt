/*
 * Shows the member benefits layout with the action bar hidden, and its back image returns to the
 * previous screen.
 */
package com.garlevio.mrahotel.ui.account.memberbenefits

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R

class MemberBenefitsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_member_benefits)

        val btnBack = findViewById<ImageView>(R.id.btnBackMemberBenefits)
        btnBack.setOnClickListener {
            super.onBackPressed()
        }
    }


}
