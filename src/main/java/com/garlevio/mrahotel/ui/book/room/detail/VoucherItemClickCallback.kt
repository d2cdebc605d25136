/*
 * Item-click callback for ListVoucherListAdapter whose onItemClicked ignores the clicked
 * DiscListResponse and does nothing.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import com.garlevio.mrahotel.model.room.DiscListResponse
import com.garlevio.mrahotel.ui.adapter.ListVoucherListAdapter

class VoucherItemClickCallback internal constructor(): ListVoucherListAdapter.OnItemClickCallback {
    override fun onItemClicked(data: DiscListResponse) {

    }
}
