// Stand-in for the Facebook SDK's FacebookSdk. The stand-in sends no requests to Facebook, so there is nothing to log.
package com.facebook

object FacebookSdk {
    fun addLoggingBehavior(behavior: LoggingBehavior) {}
}
