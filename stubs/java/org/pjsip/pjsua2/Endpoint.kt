// Stand-in for the SIP library (a PJSUA2-like API in org.pjsip.pjsua2): the hotel's IP telephone exchange and a native
// SIP stack can't be had here. There is no audio. Endpoint starts and stops the SIP library; Exchange is the far side
// of every call.
package org.pjsip.pjsua2

class Endpoint {
    /** Nothing native to load. */
    fun libCreate() {}

    fun libStart() {}

    /** Ends every call still going, as shutting the library down does. */
    fun libDestroy() {
        Exchange.calls.toList().forEach { it.end() }
    }
}

/** The stand-in exchange: it answers every call after a short ring, and its side can hang up (for launchers and tests). */
object Exchange {
    /** Ring time before the far end answers, in milliseconds. */
    const val RING_MILLIS = 2000L

    internal val calls = mutableListOf<Call>()

    /** The far end hangs up every call going on. */
    fun hangUp() {
        calls.toList().forEach { it.end() }
    }
}
