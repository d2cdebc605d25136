// Stand-in for Google Play services' GoogleSignInAccount: the e-mail and name of the account chosen at sign-in.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val email: String?, val displayName: String?)
