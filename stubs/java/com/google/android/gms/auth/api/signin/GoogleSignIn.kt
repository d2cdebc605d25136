// Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin), which this build can't
// have. The account chosen for the sign-in comes back as two extras of the Intent that reaches onActivityResult.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN"
    const val EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL"
    const val EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME"

    /** Status code of a sign-in that was cancelled or brought back no account. */
    const val SIGN_IN_CANCELLED = 12501

    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL)
            ?: return Task(null, ApiException(SIGN_IN_CANCELLED))
        return Task(GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME)), null)
    }
}
