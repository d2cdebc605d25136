package com.garlevio.mrahotel.ui.chat.socketIO

/**
 * One chat row: the sender's name, the text (or the image URL when tipe is "image") and the time
 * as the server sent it.
 */
class MessageFormat(val username: String, val message: String, val tipe: String, val time: String)
