/*
 * Receives JSON messages from page scripts through postMessage. While bridgeEnabled is set, it
 * copies text to the clipboard, enqueues a file download, or opens a URI in another activity. A
 * separate thread polls each download and turns every change in status wording into a toast on the
 * UI thread, with statusMessage supplying the text. The hosting activity sets bridgeEnabled for
 * each page, and messages that arrive while it is false are dropped before parsing.
 */
package com.garlevio.mrahotel.ui.book.room.payment

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.google.android.material.internal.ContextUtils
import java.io.File
import org.json.JSONException

class WebAppInterface(private val mContext: Context) {

    @Volatile
    var bridgeEnabled = false

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(json: String) {
        if (!bridgeEnabled) return
        // Malformed JSON makes the constructor throw JSONException, which is declared rather than
        // caught. An unrecognised act does nothing.
        val message = Message(json)
        println(message.act)
        println(message.data)
        if (message.act == "copy") {
            message.data?.let { copyTextToClipboard(it) }
        } else if (message.act == "download") {
            Log.e("TAG", "Download URL: " + message.data)
            message.data?.let { downloadImage(it) }
            Log.e("TAG", "Download URL DONE ")
        } else if (message.act == "redirect") {
            // The data string goes to ACTION_VIEW unchanged, so whichever app handles its scheme
            // opens it.
            val uri = Uri.parse(message.data)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            mContext.startActivity(intent)
        }
    }

    private fun downloadImage(url: String) {
        val direct = File(Environment.DIRECTORY_PICTURES)

        var loadingIsOn = true
        var msg: String? = ""
        var lastMsg = ""

        if (!direct.exists()) {
            direct.mkdirs()
        }

        val mgr = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val image_url = Uri.parse(url)

        // The file name is the text after the last slash, so a/b/c.png gives c.png. With no slash,
        // lastIndexOf returns -1 and the whole URL is used.
        val request = DownloadManager.Request(image_url)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverRoaming(false)
            .setTitle(url.substring(url.lastIndexOf("/") + 1))
            .setDescription("")
            .setDestinationInExternalPublicDir(
                direct.toString(),
                url.substring(url.lastIndexOf("/") + 1)
            )

        val downloadId = mgr.enqueue(request)

        // Filtered to this download id. Each pass of the loop reruns the query to get a fresh
        // cursor.
        val q = DownloadManager.Query().setFilterById(downloadId)

        // Polls the download status and shows a toast whenever it changes
        val backgroundThread = Thread {
            // The loop stops on SUCCESSFUL or FAILED, and the final status still produces its
            // toast because it is read after the flag is cleared.
            while (loadingIsOn) {
                val cursor = mgr.query(q)
                // A download cancelled or removed from the notification has no row left to poll.
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    break
                }
                val currentStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (currentStatus == DownloadManager.STATUS_SUCCESSFUL || currentStatus == DownloadManager.STATUS_FAILED) {
                    loadingIsOn = false
                }

                // Read from the same row, so it equals currentStatus. A toast appears only when
                // the wording differs from the previous one, so repeated RUNNING rows produce a
                // single Downloading... toast.
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                msg = statusMessage(url, direct, status)
                if (msg != lastMsg) {
                    // getActivity unwraps the context to its Activity. The !! throws on this
                    // polling thread if none is found.
                    ContextUtils.getActivity(mContext)!!.runOnUiThread {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                    }
                    lastMsg = msg ?: ""
                }
                cursor.close()
            }
        }
        backgroundThread.start()
    }

    private fun copyTextToClipboard(textToCopy: String) {
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", textToCopy)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(mContext, "Success copied to clipboard", Toast.LENGTH_LONG).show()

    }

    /**
     * Maps a DownloadManager status to toast text. On success it joins the directory and file
     * name, so url a/b/c.png gives Pictures/c.png. Unknown codes get the fallback text.
     */
    internal fun statusMessage(url: String, directory: File, status: Int): String {
        var msg = ""
        when (status) {
            DownloadManager.STATUS_FAILED -> msg = "Download has been failed, please try again"
            DownloadManager.STATUS_PAUSED -> msg = "Paused"
            DownloadManager.STATUS_PENDING -> msg = "Pending"
            DownloadManager.STATUS_RUNNING -> msg = "Downloading..."
            DownloadManager.STATUS_SUCCESSFUL -> msg = "Image downloaded successfully in " + directory + File.separator + url.substring(
                url.lastIndexOf("/") + 1
            )
            else -> msg = "There's nothing to download"
        }
        return msg
    }

}
