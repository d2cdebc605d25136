// Stand-in for the Facebook SDK's LoginButton, for layouts. There is no Facebook here: a click logs the account of
// AccessToken.currentAccessToken in at once, granting the permissions asked for, and reports that through the callback
// given to registerCallback (an error when no account is signed in to Facebook on the device).
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

class LoginButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    private var permissions = listOf<String>()
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        if (text.isNullOrEmpty()) text = "Log in with Facebook"
        setOnClickListener {
            val token = AccessToken.currentAccessToken
            if (token == null) callback?.onError(FacebookException("No Facebook account on this device"))
            else callback?.onSuccess(LoginResult(token, permissions.toSet()))
        }
    }

    fun setPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }
}
