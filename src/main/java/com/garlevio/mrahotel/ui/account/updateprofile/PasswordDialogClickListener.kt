/*
 * Asks for the current password in an AlertDialog, behind the same birth-date guard as the other
 * profile listeners. The verify button is wired to VerifyPasswordClickListener, which reads the
 * typed password from this same inflated view and dismisses the dialog.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.garlevio.mrahotel.R

class PasswordDialogClickListener(val activity: UpdateProfileActivity,
                                  private val txtBirthDate: TextView,
                                  private val colorPrimary: String?) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (txtBirthDate.text == "It's empty") {
            activity.dialogError("Sorry, please setting your birth date first")
        } else {
            val mDialogView = LayoutInflater.from(activity).inflate(R.layout.password_dialog, null)
            val mBuilder = AlertDialog.Builder(activity).setView(mDialogView).setTitle(R.string.TX_INSERT_PASSWORD)
            // The dialog is shown before its buttons are looked up, because
            // AlertDialog.findViewById finds the custom view only after show() has created the
            // content; the !! throws if btnVerify is absent.
            val mAlertDialog = mBuilder.show()
            if (colorPrimary != "FF40C4FF") {
                mAlertDialog.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            }

            mAlertDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener(VerifyPasswordClickListener(this, mDialogView, mAlertDialog))
        }
    }
}
