/*
 * Lists the signed-in user's notifications. onCreate builds a session from the "userLogin"
 * preferences, sends it to getTotalNotification through ApiRequests, and gives the reply's list to
 * NotificationAdapter. The adapter fills one item_notification row per entry. onDestroy cancels
 * the pending request before the activity is torn down.
 */
package com.garlevio.mrahotel.ui.notification

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.ApiRequests
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.model.GetNotificationResponse
import org.json.JSONObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The signed-in user's notifications, from the same list whose "default" (unread) entries
 * BookFragment counts for its badge; unread ones are shown in bold.
 */
class NotificationActivity : BaseActivity() {
    private val requests = ApiRequests()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_notification)
        findViewById<ImageView>(R.id.btnBackNotification).setOnClickListener { onBackPressed() }
        val rvNotification = findViewById<RecyclerView>(R.id.rvNotification)
        rvNotification.layoutManager = LinearLayoutManager(this)

        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val session = JSONObject()
        session.put("userId", userLogin.getString("userId", ""))
        // The timestamp is in UTC and uses the "yyyy-MM-dd HH:mm:ss" form, whatever the device's
        // time zone.
        session.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now()))
        // A missing token gives " " rather than the "" used for userId above, and the call is
        // still sent.
        val accessToken = userLogin.getString("accessToken", " ").toString()
        requests.launch({ ApiFactory.getApiService().getTotalNotification(jsonBody("session" to session), accessToken) }) { response ->
            val list = if (response?.isSuccessful == true) response.body().orEmpty() else emptyList()
            rvNotification.adapter = NotificationAdapter(list)
            findViewById<TextView>(R.id.txtNoNotification).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        requests.cancel()
        super.onDestroy()
    }

    class NotificationAdapter(private val list: List<GetNotificationResponse>) :
        RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val notification = list[position]
            holder.txtTitle.text = notification.title
            // The typeface is set in both branches because a recycled row keeps the typeface of
            // the entry it showed before.
            holder.txtTitle.typeface = if (notification.status == "default") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            holder.txtMessage.text = notification.message
        }

        /**
         * Both text views are looked up once per row, so binding does no view searches.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle: TextView = itemView.findViewById(R.id.txtNotificationTitle)
            val txtMessage: TextView = itemView.findViewById(R.id.txtNotificationMessage)
        }
    }
}
