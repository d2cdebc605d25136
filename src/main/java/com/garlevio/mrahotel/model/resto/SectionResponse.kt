/*
 * A menu section, holding its categories and the menu items listed under each.
 */
package com.garlevio.mrahotel.model.resto

class SectionResponse {
    var categories: List<Category>? = null

    class Category {
        var items: List<ItemsResponse>? = null
    }
}
