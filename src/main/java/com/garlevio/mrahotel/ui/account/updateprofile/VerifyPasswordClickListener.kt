/*
 * Handles the password dialog's verify button. It reads the token and user id from "userLogin" and
 * stamps the current UTC time. When the typed password is non-empty, it sends it through the
 * presenter's verifyPassword and closes the dialog. An empty password leaves the dialog open and
 * shows an error.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.content.Context
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class VerifyPasswordClickListener(private val parent: PasswordDialogClickListener, private val mDialogView: View, private val mAlertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Preferences and the timestamp are read before the empty check, so they are fetched even
        // when the input is rejected.
        val spUser = this.parent.activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken: String? = spUser.getString("accessToken"," ")
        val userId = spUser.getString("userId"," ")
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timestamp: String = formatter.format(Instant.now())
        val txtPassword = mDialogView.findViewById<EditText>(R.id.txtPassword)
        val password = txtPassword.text.toString()

        // Only an empty string is refused; whitespace counts as a password.
        if (password.isNotEmpty()) {
            val sessionModel = SessionResponse()
            sessionModel.userId = userId
            sessionModel.timestamp = timestamp

            val payloadModel = PayloadResponse()
            payloadModel.password = password

            // A null presenter skips the request, but the dialog still closes.
            this.parent.activity.mPresenter?.verifyPassword(payloadModel, accessToken.toString(), sessionModel)
            mAlertDialog.dismiss()
        } else {
            this.parent.activity.dialogError("Password is empty")
        }
    }
}
