package com.garlevio.mrahotel.ui.chat.socketIO

/** A chat message; tipe is "image" when message is an image address. */
class MessageFormat(val username: String, val message: String, val tipe: String, val time: String)
