// Stand-in for the SIP library's Call (a PJSUA2-like API, see Endpoint.kt). makeCall reports CALLING, then EARLY
// (ringing), and after Exchange.RING_MILLIS CONFIRMED (answered); hangup, or Exchange.hangUp from the far end,
// ends the call with DISCONNECTED. Each change calls onCallState, on the main thread.
package org.pjsip.pjsua2

import android.os.Handler
import android.os.Looper

class CallOpParam(var statusCode: Int = 0)

class OnCallStateParam

class CallInfo(val state: Int, val stateText: String, val remoteUri: String)

@Suppress("ClassName")
object pjsip_inv_state {
    const val PJSIP_INV_STATE_CALLING = 1
    const val PJSIP_INV_STATE_EARLY = 3
    const val PJSIP_INV_STATE_CONFIRMED = 5
    const val PJSIP_INV_STATE_DISCONNECTED = 6
}

open class Call(acc: Account, callId: Int = -1) {
    internal val account = acc
    private val handler = Handler(Looper.getMainLooper())
    private val answer = Runnable { changeState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, "CONFIRMED") }
    private var state = 0
    private var stateText = "NULL"
    private var remoteUri = ""

    fun makeCall(dstUri: String, prm: CallOpParam) {
        remoteUri = dstUri
        Exchange.calls.add(this)
        changeState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, "CALLING")
        handler.post { changeState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, "EARLY") }
        handler.postDelayed(answer, Exchange.RING_MILLIS)
    }

    fun hangup(prm: CallOpParam) {
        end()
    }

    fun getInfo() = CallInfo(state, stateText, remoteUri)

    open fun onCallState(prm: OnCallStateParam) {}

    internal fun end() {
        if (!Exchange.calls.remove(this)) return
        handler.removeCallbacksAndMessages(null)
        changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "DISCONNECTED")
    }

    private fun changeState(state: Int, stateText: String) {
        this.state = state
        this.stateText = stateText
        onCallState(OnCallStateParam())
    }
}
