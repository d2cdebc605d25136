// Stand-in for the Facebook SDK's GraphResponse: the reply to a GraphRequest. The app reads nothing of it; the
// answer itself reaches the callback as a JSONObject.
package com.facebook

class GraphResponse internal constructor()
