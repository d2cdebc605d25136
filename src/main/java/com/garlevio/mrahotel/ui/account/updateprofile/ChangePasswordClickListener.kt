/*
 * Opens a dialog that asks for an email or phone number to start a password change. On verify, a
 * non-empty entry is stored on the activity, passed to the presenter's sendVerify, and the dialog
 * closes. An empty entry shows an error and keeps the dialog open. The user id from "userLogin" is
 * copied onto the activity on every tap.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garlevio.mrahotel.R
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal class ChangePasswordClickListener(
    private val activity: UpdateProfileActivity,
    private val colorPrimary: String?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialogView: View = LayoutInflater.from(activity).inflate(R.layout.change_password_dialog, null)
        val dialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(activity).setView(dialogView).setTitle(R.string.TX_CHANGE_YOUR_PASSWORD)
        // Shown first, because the dialog's findViewById only finds the inflated buttons once the
        // dialog has been created by show.
        val dialog: AlertDialog = dialogBuilder.show()
        // A non-default theme color, for example FF112233, recolors the verify button as
        // "#FF112233".
        if (!colorPrimary.equals("FF40C4FF")) {
            val btnVerify: Button = dialog.findViewById<View>(R.id.btnVerify) as Button
            btnVerify.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        val btnVerify: Button = dialog.findViewById<View>(R.id.btnVerify) as Button
        btnVerify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pref = activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val accessToken: String? = pref.getString("accessToken", " ")
                // The stored user id is copied onto the activity each time verify is tapped, so it
                // reflects the current login preferences.
                activity.userId = pref.getString("userId", " ").toString()
                val formatter: DateTimeFormatter =
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                val timestamp: String = formatter.format(Instant.now())
                val txtEmailOrPhoneNumber: EditText = dialogView.findViewById(R.id.txtEmailOrPhoneNumber)
                val emailOrPhoneNumber = txtEmailOrPhoneNumber.text.toString()

                // Only empty text is rejected, so an entry of spaces is still sent.
                if (emailOrPhoneNumber.isNotEmpty()) {
                    // Kept on the activity so later steps of the password change can reuse the
                    // number entered here.
                    activity.phoneNumberChangePassword = emailOrPhoneNumber
                    if (activity.mPresenter != null) {
                        activity.mPresenter!!.sendVerify(emailOrPhoneNumber)
                    }
                    dialog.dismiss()
                } else {
                    activity.dialogError("Email Or Phone Number is Empty")
                }

            }
        })
    }
}
