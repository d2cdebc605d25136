package com.garlevio.mrahotel.ui.chat.socketIO

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R

/**
 * The chat list: a text or image row with sender and time. The user's own messages (sent under
 * the activity's Username) sit on the right in another colour than the hotel's.
 */
class MessageAdapter(context: Context, private val resource: Int, objects: MutableList<MessageFormat>) :
    ArrayAdapter<MessageFormat>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val message = getItem(position)!!
        val own = message.username == (context as ChatSocketIOActivity).Username
        view.findViewById<LinearLayout>(R.id.msgRow).gravity = if (own) Gravity.END else Gravity.START
        view.findViewById<View>(R.id.msgBubble)
            .setBackgroundResource(if (own) R.color.chat_own_bubble else R.color.chat_hotel_bubble)
        view.findViewById<TextView>(R.id.txtSenderMessage).text = message.username
        view.findViewById<TextView>(R.id.txtTimeMessage).text = message.time
        // The image URL stays in msg_copy too, so a tap on an image row copies its address.
        val text = view.findViewById<TextView>(R.id.msg_copy)
        val image = view.findViewById<ImageView>(R.id.imgMessage)
        text.text = message.message
        if (message.tipe == "image") {
            text.visibility = View.GONE
            image.visibility = View.VISIBLE
            Glide.with(context).load(message.message).fitCenter().into(image)
        } else {
            text.visibility = View.VISIBLE
            image.visibility = View.GONE
        }
        return view
    }
}
