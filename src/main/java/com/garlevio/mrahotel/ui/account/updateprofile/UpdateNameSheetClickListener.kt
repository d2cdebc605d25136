package com.garlevio.mrahotel.ui.account.updateprofile

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

/**
 * Save handler for the name bottom sheet. Only the name comes from the input. The other fields are
 * read from their Ref holders at click time.
 */
internal class UpdateNameSheetClickListener(
    private val outer: UpdateNameClickListener,
    private val bottomSheetView: View,
    private val userId: Ref.ObjectRef<*>,
    private val address: Ref.ObjectRef<*>,
    private val birthdayPlace: Ref.ObjectRef<*>,
    private val birthdayDate: Ref.ObjectRef<*>,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // An empty name shows an error and leaves the sheet open.
        if ((bottomSheetView.findViewById<View>(R.id.txtInputNama) as EditText).text.toString()
                .isNotEmpty()
        ) {
            val preferences =
                outer.activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            // A missing token becomes a single space rather than null.
            val accessToken = preferences.getString("accessToken", " ")
            val formatter =
                DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
            val timestamp = formatter.format(Instant.now())
            val sessionResponse = SessionResponse()
            // Cast to String? is required because the holder is untyped. A non-string element
            // throws here.
            sessionResponse.userId = userId.element as String?
            sessionResponse.timestamp = timestamp
            val payloadResponse = PayloadResponse()
            payloadResponse.name =
                (bottomSheetView.findViewById<View>(R.id.txtInputNama) as EditText).text.toString()
            payloadResponse.address = address.element as String?
            payloadResponse.birthdayPlace = birthdayPlace.element as String?
            payloadResponse.birthdayDate = birthdayDate.element as String?
            if (outer.activity.mPresenter != null) {
                outer.activity.mPresenter!!.doUpdateName(
                    payloadResponse,
                    accessToken.toString(),
                    sessionResponse
                )
            }
            (outer.txtName.element as TextView).text =
                (bottomSheetView.findViewById<View>(R.id.txtInputNama) as EditText).text.toString()
            bottomSheetDialog.dismiss()
        } else {
            outer.activity.dialogError("Name is Empty")
        }
    }
}
