/*
 * Fetches a list of posts through RetrofitClient's testGetPosts call once per creation and shows
 * them in a RecyclerView. It writes the HTTP status code, or the failure message, to a text view.
 * The request runs asynchronously, and its callback fills the shared list before attaching a new
 * adapter over it.
 */
package com.garlevio.mrahotel

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.data.api.RetrofitClient
import com.garlevio.mrahotel.model.testPostsResponse
import com.garlevio.mrahotel.util.testPostsAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class testPostsActivity : AppCompatActivity() {

    /**
     * Filled only from the response body, and handed as this same object to the adapter.
     */
    private val list = ArrayList<testPostsResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_posts)

        findViewById<RecyclerView>(R.id.rvPost).setHasFixedSize(true)
        // LinearLayoutManager gives a vertical, single-column list.
        findViewById<RecyclerView>(R.id.rvPost).layoutManager = LinearLayoutManager(this)

        val client = RetrofitClient.getInstance().testGetPosts()

        client.enqueue(object : Callback<ArrayList<testPostsResponse>> {
            override fun onResponse(
                call: Call<ArrayList<testPostsResponse>>,
                response: Response<ArrayList<testPostsResponse>>
            ) {
                // onResponse fires for any HTTP reply, including 404 or 500, so the code shown can
                // be an error status; in that case body() is null and the list stays empty.
                val stringBuilder: String = response.code().toString()
                findViewById<TextView>(R.id.tvResponse).text = stringBuilder
                response.body()?.let { list.addAll(it) }

                //set the adapter
                val adapter = testPostsAdapter(list)
                findViewById<RecyclerView>(R.id.rvPost).adapter = adapter
            }

            override fun onFailure(call: Call<ArrayList<testPostsResponse>>, t: Throwable) {
                // No reply: the failure is shown where the status code would be.
                findViewById<TextView>(R.id.tvResponse).text = t.message
            }

        })

    }
}
