// Stand-in for the Facebook SDK's LoginResult: the token of the log-in and the permissions the person granted.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)
