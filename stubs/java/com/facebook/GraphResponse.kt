// Stand-in for the Facebook SDK's GraphResponse: the answer of a GraphRequest, null when there was none.
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?)
