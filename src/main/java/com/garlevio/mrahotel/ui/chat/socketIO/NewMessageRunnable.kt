package com.garlevio.mrahotel.ui.chat.socketIO

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import android.view.View
import org.json.JSONObject

/**
 * Handles one incoming message on the UI thread. It cancels all of the app's notifications, then
 * builds a MessageFormat from sender, content, tipe and dtm and appends it to the activity's
 * adapter.
 */
internal class NewMessageRunnable(private val outer: NewMessageListener, val args: Array<out Any?>) :
    Runnable {
    override fun run() {
        Log.e("TAG", "onNewMessage - PESAN BARU DATANG")
        val data = args[0] as JSONObject

        // A payload with more than one key counts as a message and hides the no-message view. A
        // two-key object qualifies; a one-key object does not.
        if (data.length() > 1) {
            outer.activity.rlNoMessage.visibility = View.INVISIBLE
            outer.activity.noData = false
        }

        val notificationManager = outer.activity.applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        val username: String
        val tipe: String
        try {
            username = data.getString("sender")
            val message = data.getString("content")
            tipe = data.getString("tipe");
            val dtm = data.getString("dtm");
            Log.e(outer.activity.TAG, "TIME : " + dtm)


            val format = MessageFormat(username, message, tipe, dtm);
            outer.activity.messageAdapter!!.add(format)
        } catch (e: Exception) {

        }

    }
}
