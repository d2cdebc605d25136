/*
 * Receives JSON messages that page scripts post through postMessage and acts on the "act" field.
 * "copy" puts the data on the clipboard and shows a toast. "download" queues the data URL with
 * DownloadManager, and a background thread then polls that download and shows a toast each time
 * its status text changes. "redirect" opens the data as a URI with ACTION_VIEW. Any other act
 * value, or a missing one, does nothing.
 */
package com.garlevio.mrahotel.ui.trips.active.paynow

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.google.android.material.internal.ContextUtils
import org.json.JSONException
import java.io.File

/**
 * this class is to call function from webview
 */
class WebAppInterface(internal val mContext: Context) {
    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(json: String) {
        // JSON that is not an object throws JSONException to the caller. Missing keys are read as
        // empty strings, so a message with no act matches no branch.
        val message = Message(json)
        println(message.act)
        println(message.data)
        // The match is case-sensitive, so "Copy" is ignored.
        if (message.act.equals("copy")) {
            message.data?.let { copyTextToClipboard(it) }
        } else if (message.act.equals("download")) {
            Log.e("TAG", "Download URL: " + message.data)
            if (message.data != null) {
                downloadImage(message.data)
            }
            Log.e("TAG", "Download URL DONE ")
        } else if (message.act.equals("redirect")) {
            val uri = Uri.parse(message.data)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            mContext.startActivity(intent)
        }
    }

    private fun downloadImage(url: String) {

        //1. Download El Archivo
        val direct = File(Environment.DIRECTORY_PICTURES)
        // lastMsg holds the last text shown, so each status is shown once even though the loop
        // reads it many times.
        var lastMsg = ""
        var msg = ""

        if (!direct.exists()) {
            direct.mkdirs()
        }

        val downloadmanager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        // The download may use Wi-Fi or mobile data but not roaming, and the same file name serves
        // as both the title and the destination.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(url.substring(url.lastIndexOf("/") + 1))
                .setDescription("")
                .setDestinationInExternalPublicDir(direct.toString(), url.substring(url.lastIndexOf("/") + 1))

        //4. Comenzamos la descarga del archivo
        val id: Long = downloadmanager.enqueue(request)

        //Opcional. Consultar estado y progreso de la descarga
        var downloading = true
        val query = DownloadManager.Query().setFilterById(id)

        // The loop ends after the pass that sees SUCCESSFUL or FAILED, which still shows that
        // final status, or as soon as the download's row is gone.
        Thread(Runnable {
            while (downloading) {
                val cursor: Cursor = downloadmanager.query(query)
                // A cancelled or removed download has no row left to follow.
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    break
                }
                val currentStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (currentStatus == DownloadManager.STATUS_SUCCESSFUL
                    || currentStatus == DownloadManager.STATUS_FAILED) {
                    // Ya finalizó la descarga
                    downloading = false
                }

                val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                msg = statusMessage(url, direct, status)
                if (msg != lastMsg) {
                    // Accessing some android functionality that is part of only the main thread
                    ContextUtils.getActivity(mContext)!!.runOnUiThread(Runnable {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                    })
                    lastMsg = msg
                }

                // Each pass opens a new cursor and closes it here; the early break closes its own
                // cursor before leaving.
                cursor.close()
            }
        }).start()
    }

    private fun copyTextToClipboard(textToCopy: String) {
        val clipboard: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text", textToCopy)
        clipboard.setPrimaryClip(clipData)
        Toast.makeText(mContext, "Success copied to clipboard", Toast.LENGTH_LONG).show()
    }

    /**
     * Turns a DownloadManager status into toast text, and any code not listed gives the
     * nothing-to-download text. For example, success with the directory "Pictures" and the URL
     * ".../b.png" gives "Image downloaded successfully in Pictures/b.png".
     */
    internal fun statusMessage(url: String, directory: File, status: Int): String {
        var msg = ""

        msg = when (status){
            DownloadManager.STATUS_FAILED -> "Download has been failed, please try again"
            DownloadManager.STATUS_PAUSED -> "Paused"
            DownloadManager.STATUS_PENDING -> "Pending"
            DownloadManager.STATUS_RUNNING -> "Downloading..."
            DownloadManager.STATUS_SUCCESSFUL -> "Image downloaded successfully in $directory" + File.separator + url.substring(url.lastIndexOf("/") + 1)
            else -> "There's nothing to download"
        }

        return msg
    }
}
