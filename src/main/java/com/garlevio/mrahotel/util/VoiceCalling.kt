package com.garlevio.mrahotel.util

import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.pjsip_inv_state

/**
 * A call to the hotel's IP phone. The chat screen's popup starts its timer when the call is
 * answered and closes when the call ends.
 */
class VoiceCalling(acc: VoiceAccount) : Call(acc) {
    override fun onCallState(prm: OnCallStateParam) {
        when (getInfo().state) {
            pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> ChatSocketIOActivity.instanceChat.acceptCall()
            pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED -> ChatSocketIOActivity.instanceChat.closeOnCallingPopUp()
        }
    }
}
