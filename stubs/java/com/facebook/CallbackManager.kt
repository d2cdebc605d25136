// Stand-in for the Facebook SDK's CallbackManager. The stand-in LoginButton reports its result straight to its
// callback, so no activity result ever belongs to Facebook here.
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    /** Returns whether the result was Facebook's; here it never is. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    object Factory {
        fun create() = CallbackManager()
    }
}
