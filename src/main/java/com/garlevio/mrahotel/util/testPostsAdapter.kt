/*
 * Binds each post in the list to a row showing its title and body, one row per entry.
 */
package com.garlevio.mrahotel.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.testPostsResponse

/** The posts of testPostsActivity: a title and its text each. */
class testPostsAdapter(private val list: ArrayList<testPostsResponse>) : RecyclerView.Adapter<testPostsAdapter.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row to its parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_post, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtPostTitle.text = list[position].title
        holder.txtPostBody.text = list[position].body
    }

    /**
     * Looks up the two text views once per holder, so binding a reused row only sets their texts.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtPostTitle: TextView = itemView.findViewById(R.id.txtPostTitle)
        val txtPostBody: TextView = itemView.findViewById(R.id.txtPostBody)
    }
}
