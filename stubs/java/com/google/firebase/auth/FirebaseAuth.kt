// Stand-in for Firebase Authentication's FirebaseAuth: nobody ever signs in through Firebase here, so there is no
// current user.
package com.google.firebase.auth

class FirebaseAuth private constructor() {
    val currentUser: Any?
        get() = null

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
