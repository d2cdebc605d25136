package com.garlevio.mrahotel.util

import org.pjsip.pjsua2.Account

/**
 * The guest's SIP account on the hotel's exchange; calls to the hotel are made from it.
 */
class VoiceAccount : Account()
