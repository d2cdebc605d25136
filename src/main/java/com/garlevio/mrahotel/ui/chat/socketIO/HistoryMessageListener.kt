/*
 * Forwards each socket history event's arguments to HistoryMessageRunnable on the activity's UI
 * thread.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import io.socket.emitter.Emitter

internal class HistoryMessageListener(val activity: ChatSocketIOActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        activity.runOnUiThread(HistoryMessageRunnable(this, args))
    }
}
