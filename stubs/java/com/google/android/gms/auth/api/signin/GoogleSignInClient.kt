// Stand-in for Google Play services' GoogleSignInClient. Its sign-in intent asks for an account; whoever answers it
// (a test, or the app's launcher) puts the chosen one into the result as GoogleSignIn.EXTRA_EMAIL and
// EXTRA_DISPLAY_NAME.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    /** Nothing stays signed in between sign-ins here, so there is nothing to forget. */
    fun signOut() {}
}
