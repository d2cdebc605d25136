/*
 * On the UI thread, reads totalUnread from the first event argument and logs it with the whole
 * payload. No activity state changes, and a missing key is ignored.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.util.Log
import org.json.JSONObject

internal class TotalChatRunnable(private val outer: TotalChatListener, val args: Array<out Any?>) :
    Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        Log.e("TAG", "onGetTotalChat run: " + data.toString())

        try {
            val totalUnread: String = data.getString("totalUnread")
            Log.e(outer.activity.TAG, "TIME : " + totalUnread)
        } catch (e: Exception) {
        }
    }

}
