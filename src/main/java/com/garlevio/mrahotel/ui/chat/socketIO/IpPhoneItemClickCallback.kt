/*
 * Implements ListIpPhoneAdapter's item-click callback. onItemClicked receives the tapped
 * IpphonePayloadResponse and changes no state.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import com.garlevio.mrahotel.model.ipphone.IpphonePayloadResponse
import com.garlevio.mrahotel.ui.adapter.ListIpPhoneAdapter

class IpPhoneItemClickCallback : ListIpPhoneAdapter.OnItemClickCallback {
    override fun onItemClicked(data: IpphonePayloadResponse) {
    }
}
