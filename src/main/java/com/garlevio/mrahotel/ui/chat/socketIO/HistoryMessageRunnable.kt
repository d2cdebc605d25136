/*
 * Loads chat history on the UI thread. Each entry in the chatHistory array of the first event
 * argument becomes a MessageFormat appended to the activity's adapter. sendServiceChat is called
 * after the last entry.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.util.Log
import android.view.View
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class HistoryMessageRunnable(private val outer: HistoryMessageListener, val args: Array<out Any?>) :
    Runnable {
    override fun run() {
        // args[0] must be a JSONObject. Any other type throws ClassCastException, which the
        // JSONException catch below does not handle.
        val data = args[0] as JSONObject
        val chatHistory: JSONArray

        try {
            chatHistory = data.getJSONArray("chatHistory")
            Log.e(outer.activity.TAG, "chatHistory: " + chatHistory.length())
            // Only a non-empty history hides the no-message view and clears noData. An empty array
            // leaves both unchanged.
            if (chatHistory.length() >= 1) {
                outer.activity.rlNoMessage.visibility = View.INVISIBLE
                outer.activity.noData = false
            }

            for (i in 0 until chatHistory.length()) {
                val entry = chatHistory.getJSONObject(i)
                val username = entry.getString("username")
                val message = entry.getString("message")
                val tipe = entry.getString("tipe")
                val cdate = entry.getString("cdate")
                val format = MessageFormat(username, message, tipe, cdate)
                outer.activity.messageAdapter!!.add(format)

            }
            outer.activity.sendServiceChat()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
