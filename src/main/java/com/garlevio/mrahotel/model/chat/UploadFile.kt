package com.garlevio.mrahotel.model.chat

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of an image upload: the address of the stored image. */
class UploadFile {
    var status: StatusResponse? = null
    var payload: Payload? = null

    class Payload {
        var url: String? = null
    }
}
