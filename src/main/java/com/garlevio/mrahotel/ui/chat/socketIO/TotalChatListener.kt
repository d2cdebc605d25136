/*
 * Forwards each socket total-chat event's arguments to TotalChatRunnable on the activity's UI
 * thread.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import io.socket.emitter.Emitter

internal class TotalChatListener(val activity: ChatSocketIOActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        activity.runOnUiThread(TotalChatRunnable(this, args))
    }
}
