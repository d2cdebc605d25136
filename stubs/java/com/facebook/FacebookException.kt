// Stand-in for the Facebook SDK's FacebookException.
package com.facebook

class FacebookException(message: String?) : RuntimeException(message)
