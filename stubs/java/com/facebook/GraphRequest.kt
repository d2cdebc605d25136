// Stand-in for the Facebook SDK's GraphRequest: the "me" request only, answered from the account of its token with
// the fields named in the "fields" parameter (the id always); like Facebook's answer, it arrives on the main thread.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {
    var parameters: Bundle = Bundle()

    fun executeAsync() {
        val me = accessToken?.let { token ->
            val fields = parameters.getString("fields", "id,name").split(',').map { it.trim() }
            JSONObject().put("id", token.userId).apply {
                if ("name" in fields) put("name", token.name)
                if ("email" in fields && token.email != null) put("email", token.email)
            }
        }
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(me, GraphResponse()) }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) = GraphRequest(accessToken, callback)
    }
}
