/*
 * Runs a one-second countdown when tapped. It turns loading on at each tick, then shows a success
 * message and turns loading off when finished.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.os.CountDownTimer
import android.view.View

internal class UpdateTimerClickListener(private val activity: UpdateProfileActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Total time and interval are both 1000 ms, so the finish step runs about one second after
        // start.
        object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                activity.loadingOn()
            }

            override fun onFinish() {
                activity.dialogSukses("Updating your profile data was successful")
                activity.loadingOff()
            }
        }.start()
    }
}
