/*
 * Plain holder of a title and a body text, both nullable.
 */
package com.garlevio.mrahotel.model

class testPostsResponse {
    var title: String? = null
    var body: String? = null
}
