// Stand-in for the Facebook SDK's LoginResult: the permissions the person granted at log-in.
package com.facebook.login

class LoginResult(val recentlyGrantedPermissions: Set<String>)
