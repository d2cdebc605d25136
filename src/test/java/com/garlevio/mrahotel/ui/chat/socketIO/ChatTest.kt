/*
 * Drives the chat screen through Robolectric against StandInServer. Each test registers and signs
 * in a new guest, seeds staff replies over HTTP, opens ChatSocketIOActivity, and then checks both
 * what the screen shows and what the server stored. The helpers build on one another. home waits
 * for the chat button, and openChat compares the server's console join lines before and after the
 * click, so it returns only once the socket has joined a room. messagesAt reads the staff-side
 * history to show what actually reached the hotel. The one test that turns chat off on the server
 * turns it back on in a finally block.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.book.BookFragment
import com.garlevio.mrahotel.dialogTexts
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.registeredUser
import com.garlevio.mrahotel.serverGet
import com.garlevio.mrahotel.serverPost
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.staffReply
import com.garlevio.mrahotel.ui.trips.service.bath.BathActivity
import com.garlevio.mrahotel.ui.trips.service.housekeeping.ReviewHouseKeepingActivity
import com.garlevio.mrahotel.visibleTexts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.Exchange
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The chat screen's jobs and calls, from the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * A getter, so RuntimeEnvironment.getApplication is read again on each use and always names
     * the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Registers a new guest on the server and signs them in, as the register screens do; their userId. */
    private fun newGuest(name: String): String {
        // The same password goes to registration and to signIn, so the sign-in matches the account
        // just created.
        signIn(registeredUser("0813", name, "secret1"), "secret1")
        // Reads back the userId that sign-in wrote under userLogin. joinsOf reads the same store
        // to match the server's console lines.
        return app.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("userId", "")!!
    }

    /** The contents of the chat between a guest and a hotel, as the staff see it. */
    private fun messagesAt(userId: String, hotelId: String): List<String> =
        JSONArray(serverGet("staff/messages?userId=$userId&hotelId=$hotelId")).let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("content") }
        }

    /**
     * Builds the home screen through setup and polls, with idleUntil's limit of 5, until btnChat
     * can be found, because findViewById may still return null for it right after setup.
     */
    private fun home(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(5) { home.findViewById<View>(R.id.btnChat) != null }
        return home
    }

    /** Opens the chat with the home screen's chat button and waits until it has joined the hotel's room. */
    private fun openChat(home: MainActivity = home()): ChatSocketIOActivity {
        // Takes the count before the click because the guest may already have joined in an earlier
        // chat. openChat then waits for the count to rise past this value, not just for any join
        // line.
        val joins = joinsOf(home)
        home.findViewById<View>(R.id.btnChat).performClick()
        // Takes the activity the click started. The chat shares the userId preferences with home,
        // so joinsOf counts the same lines for both.
        val chat = next<ChatSocketIOActivity>(home)
        // Fails the test if no new join line appears within idleUntil's default wait.
        assertTrue(idleUntil { joinsOf(chat) > joins })
        return chat
    }

    /**
     * Counts lines that start with "chat: <userId> joins" for the user signed in on this activity.
     * Other guests' joins never match, because their userId differs.
     */
    private fun joinsOf(activity: Activity): Int {
        val userId = activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("userId", "")
        return StandInServer.console.count { it.startsWith("chat: $userId joins") }
    }

    /**
     * Returns whether the text appeared among visibleTexts before idleUntil gave up, so callers
     * wrap it in assertTrue.
     */
    private fun shown(chat: Activity, text: String) = idleUntil { text in visibleTexts(chat) }

    /** Opens or closes the soft keyboard: the visible frame loses or regains a third of the screen. */
    private fun keyboard(chat: Activity, open: Boolean) {
        // The root view's height, taken with the keyboard closed, stands for the full screen.
        val screen = chat.findViewById<View>(R.id.rlRoot).rootView.height
        // Opening shrinks the default display to two thirds, so 1200 becomes 800. Closing restores
        // the full height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(if (open) screen * 2 / 3 else screen)
        // Fires the global-layout callback by hand so the activity's keyboard listener measures
        // the new display height at once.
        chat.findViewById<View>(R.id.rlRoot).viewTreeObserver.dispatchOnGlobalLayout()
    }

    @Test
    fun chatShowsHistorySendsAndShowsReplies() {
        val userId = newGuest("Rina Chat")
        // This reply is stored before the chat opens, so it can only show through the history
        // load, not the live socket.
        staffReply(userId, "H1", "Welcome to Jakarta")
        val chat = openChat()
        assertTrue(shown(chat, "Welcome to Jakarta"))

        // Typing opens the keyboard, which lifts the input bar with one spacer however often it opens.
        val bar = chat.findViewById<LinearLayout>(R.id.llInputChat)
        // The child count with the keyboard closed, which each loop step compares against.
        val views = bar.childCount
        // The sequence is open, close, open. The second open must still add exactly one spacer, so
        // a listener that added one per open without removing it would fail here.
        for (open in listOf(true, false, true)) {
            keyboard(chat, open)
            assertEquals(if (open) views + 1 else views, bar.childCount)
        }
        val field = chat.findViewById<EditText>(R.id.textField)
        // The text is only whitespace.
        field.setText("   ")
        chat.findViewById<View>(R.id.btnSendMessage).performClick()
        // The surrounding spaces are trimmed before sending, as the stored history entry below
        // shows.
        field.setText("  Need two towels  ")
        chat.findViewById<View>(R.id.btnSendMessage).performClick()
        field.setText("And a late checkout")
        chat.findViewById<View>(R.id.btnSendMessage).performClick()
        // Waits for the last send to show, then checks the earlier one directly, since it was sent
        // first.
        assertTrue(shown(chat, "And a late checkout"))
        assertTrue("Need two towels" in visibleTexts(chat))
        // The field is empty after a successful send.
        assertEquals("", field.text.toString())
        // The blank message went nowhere: the hotel got the two real ones.
        assertEquals(listOf("Welcome to Jakarta", "Need two towels", "And a late checkout"), messagesAt(userId, "H1"))

        // Sent while the chat is open, so this reply has to arrive over the live socket.
        staffReply(userId, "H1", "On the way")
        assertTrue(shown(chat, "On the way"))
    }

    @Test
    fun switchingHotelShowsTheOtherHotelsHistory() {
        val userId = newGuest("Dewi Switch")
        staffReply(userId, "H1", "Jakarta here")
        staffReply(userId, "H2", "Bali here")
        val chat = openChat()
        assertTrue(shown(chat, "Jakarta here"))

        // Tapping the hotel row opens a popup menu of the hotels, in the order the server lists
        // them.
        chat.findViewById<View>(R.id.llHotelList).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Mra Hotel Jakarta", "Mra Resort Bali"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        // Calls the menu's click listener directly with the second item, as a tap on it would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        assertTrue(shown(chat, "Bali here"))
        // Switching replaces the list instead of adding the other hotel's history to it.
        assertFalse("Jakarta here" in visibleTexts(chat))
        assertTrue("Mra Resort Bali" in visibleTexts(chat))

        chat.findViewById<EditText>(R.id.textField).setText("Is the pool open?")
        chat.findViewById<View>(R.id.btnSendMessage).performClick()
        assertTrue(shown(chat, "Is the pool open?"))
        // Messages sent after the switch are stored in H2's chat only.
        assertEquals(listOf("Bali here", "Is the pool open?"), messagesAt(userId, "H2"))
        // Each room join names the one hotel chatted with, not the list of all of them.
        assertEquals(listOf("chat: $userId joins H1", "chat: $userId joins H2"),
            StandInServer.console.filter { it.startsWith("chat: $userId joins") })
    }

    /** A picture in the app's files, as a gallery's file Uri names it. */
    private fun picture(): Uri {
        // Each call rewrites the same file name in filesDir.
        val file = File(app.filesDir, "room.png")
        // A solid-colour bitmap, 40 by 30, encoded as PNG. PNG is lossless, so the quality value
        // of 100 has no effect.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 80, 40)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A file scheme Uri, the form a gallery may return.
        return Uri.fromFile(file)
    }

    /** Taps Photo, allows what the screen asks for as the user would, and picks a picture. */
    private fun pickPhoto(chat: ChatSocketIOActivity, picked: Uri = picture()) {
        // Remembers the last request from before the tap, so the loop answers only requests this
        // tap makes.
        var answered = shadowOf(chat).lastRequestedPermission
        chat.findViewById<View>(R.id.btnGallery).performClick()
        // Loops because the screen may ask again after a grant. It stops once the last request is
        // null or the same object already answered, compared by identity.
        while (shadowOf(chat).lastRequestedPermission.let { it != null && it !== answered }) {
            answered = shadowOf(chat).lastRequestedPermission
            // Grants in the shadow application too, so later permission checks also see the grant.
            shadowOf(app).grantPermissions(*answered.requestedPermissions)
            // Reports every requested permission as granted, in the same order as the request.
            chat.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions,
                IntArray(answered.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        // Drains started activities until the chooser appears. generateSequence ends at the first
        // null, so first throws if no chooser was started.
        val chooser = generateSequence { shadowOf(chat).nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_CHOOSER }
        // Delivers the picked Uri as the chooser's result, using the chooser's own intent so the
        // activity matches it to its request code.
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
    }

    @Test
    fun photoIsUploadedShownAndZoomed() {
        val userId = newGuest("Budi Photo")
        val chat = openChat()
        // Storage not granted yet: the app asks, and a refusal says so and opens nothing.
        chat.findViewById<View>(R.id.btnGallery).performClick()
        // The first permission requested is read access to external storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(chat).lastRequestedPermission.requestedPermissions[0])
        chat.onRequestPermissionsResult(shadowOf(chat).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())
        // No chooser was started after the refusal.
        assertTrue(generateSequence { shadowOf(chat).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_CHOOSER })

        // This time pickPhoto grants every permission the screen asks for.
        pickPhoto(chat)
        val list = chat.findViewById<ListView>(R.id.messageListView)
        // The uploaded photo becomes the list's only row.
        assertTrue(idleUntil { list.count == 1 })
        val image = chat.messageAdapter!!.getItem(0)!!
        // tipe marks the row as an image. Its message is the URL under the server's uploads path.
        assertEquals("image", image.tipe)
        assertTrue(image.message.startsWith(StandInServer.url + "uploads/"))
        // The hotel's history holds just that URL.
        assertEquals(listOf(image.message), messagesAt(userId, "H1"))
        // The latest dialog is no longer showing once the upload has been listed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Robolectric's ListView creates no row views until populateItems is called.
        shadowOf(list).populateItems()
        val row = list.getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imgMessage).visibility)
        // A click on the row enlarges the image and shows the sender's name.
        list.performItemClick(row, 0, 0)
        assertTrue(chat.rlImageExpaded.isShown)
        assertEquals("Budi Photo", chat.findViewById<TextView>(R.id.txtNamaExpanded).text.toString())
        // Back closes the enlarged image and stays in the chat.
        chat.onBackPressed()
        assertFalse(chat.rlImageExpaded.isShown)
        // A tap on the enlarged photo shrinks it away too.
        list.performItemClick(row, 0, 0)
        chat.rlImageExpaded.performClick()
        // Runs main-looper tasks due within one second before checking that the view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(chat.rlImageExpaded.isShown)
        // Neither Back nor the tap started the home screen.
        assertTrue(generateSequence { shadowOf(chat).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })

        // A picture from Downloads, which newer providers name "raw:" and its path, is sent too.
        val downloads = "com.android.providers.downloads.documents"
        // Registers a documents provider for that authority, so the package manager resolves it
        // when the screen inspects the Uri.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads; packageName = "com.android.providers.downloads"; name = "Downloads" } })
        // The document id is "raw:" followed by the file's path. picture() rewrites the same file
        // first.
        pickPhoto(chat, DocumentsContract.buildDocumentUri(downloads, "raw:" + picture().path))
        assertTrue(idleUntil { list.count == 2 })
        // The second upload reached the hotel as well, giving two stored messages.
        assertEquals(2, messagesAt(userId, "H1").size)
    }

    @Test
    fun serviceOrderArrivesAsOneMessageOnce() {
        val userId = newGuest("Sinta Order")
        // Preselects H2 in the hotelDescChat preferences. The order is then expected in H2's chat,
        // under that hotel's name.
        app.getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE).edit().putString("hotelId", "H2")
            .putString("hotelName", "Mra Resort Bali").putString("apiKeyHotel", "key-bali")
            .putString("accessToken", "chat-bali").commit()
        val bath = Robolectric.buildActivity(BathActivity::class.java).setup().get()
        val rows = bath.findViewById<LinearLayout>(R.id.llItemsHK)
        // Two taps on the first row and one on the third give the quantities 2 and 1 in the order
        // text below.
        rows.getChildAt(0).findViewById<View>(R.id.btnPlusItem1HK).performClick()
        rows.getChildAt(0).findViewById<View>(R.id.iconPlusItem1).performClick()
        rows.getChildAt(2).findViewById<View>(R.id.btnPlusItem1HK).performClick()
        bath.findViewById<View>(R.id.btnSubmitHK).performClick()
        val review = next<ReviewHouseKeepingActivity>(bath)
        review.findViewById<EditText>(R.id.txtCommentsChat).setText("After 3 pm")
        review.findViewById<View>(R.id.btnSubmitReviewHK).performClick()
        val chat = next<ChatSocketIOActivity>(review)
        // The title, one line per item with its quantity, a blank line, and then the comment.
        val order = "Bath\n- Soap (Qty: 2)\n- Toothbrush (Qty: 1)\n\nAfter 3 pm"
        assertTrue(shown(chat, order))
        assertTrue("Mra Resort Bali" in visibleTexts(chat))

        // Opening the chat again shows the order from the history and sends nothing more.
        val again = openChat()
        again.findViewById<View>(R.id.llHotelList).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        assertTrue(shown(again, order))
        // Idles a full period with a condition that never holds, giving any late duplicate send
        // time to reach the server.
        idleUntil(1) { false }
        assertEquals(listOf(order), messagesAt(userId, "H2"))
    }

    @Test
    fun unreadRepliesShowOnTheHomeChatButton() {
        val userId = newGuest("Agus Unread")
        // One reply in each hotel's chat, so the badge should read 2.
        staffReply(userId, "H1", "Your room is ready")
        staffReply(userId, "H2", "See you in Bali")
        val home = home()
        val badge = home.findViewById<TextView>(R.id.txtTotalChat)
        assertTrue(idleUntil { badge.isShown })
        assertEquals("2", badge.text.toString())
        staffReply(userId, "H1", "Breakfast until 10")
        // A live reply raises the badge while home stays open.
        assertTrue(idleUntil { badge.text.toString() == "3" })

        // Reading Jakarta's chat leaves Bali's reply unread.
        val chat = openChat(home)
        // Opening the chat hides the badge straight away.
        assertFalse(badge.isShown)
        assertTrue(shown(chat, "Breakfast until 10"))
        chat.findViewById<View>(R.id.btnBackChat).performClick()
        // Back starts a new home screen. Its badge counts only the other hotel's reply.
        val back = next<MainActivity>(chat)
        assertTrue(idleUntil { back.findViewById<TextView>(R.id.txtTotalChat)?.isShown == true })
        assertEquals("1", back.findViewById<TextView>(R.id.txtTotalChat).text.toString())

        // A reply that comes before any unread count is counted from none.
        app.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().remove("TOTAL_CHAT").commit()
        // Calls the book tab's socket listener directly with an empty JSON payload.
        back.supportFragmentManager.fragments.filterIsInstance<BookFragment>().single().onNewMessage.call("{}")
        // The count is stored as a string under TOTAL_CHAT, starting from 1 when nothing was
        // stored.
        assertEquals("1", app.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("TOTAL_CHAT", null))
    }

    @Test
    fun callRingsIsAnsweredTogglesAndHangsUp() {
        newGuest("Yuni Call")
        val chat = openChat()
        val main = shadowOf(Looper.getMainLooper())
        // Cancel closes the sheet and calls no one.
        chat.findViewById<View>(R.id.btnCall).performClick()
        var sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.btnCancelCall).performClick()
        assertFalse(sheet.isShowing)
        // mAlertDialog is reached through the class, so the call popup can be checked without an
        // instance.
        assertFalse(ChatSocketIOActivity.mAlertDialog.isShowing)

        chat.findViewById<View>(R.id.btnCall).performClick()
        sheet = ShadowDialog.getLatestDialog()
        val phones = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvIpPhone)
        // The sheet loads two phone entries before a call can be made.
        assertTrue(idleUntil { phones.adapter?.itemCount == 2 })
        sheet.findViewById<View>(R.id.btnToCall).performClick()
        assertFalse(sheet.isShowing)
        val popup = ChatSocketIOActivity.mAlertDialog
        val timer = popup.findViewById<TextView>(R.id.txtTimerOnCalling)!!
        assertTrue(popup.isShowing)
        // Before the call is answered, the status line shows and the timer is hidden.
        assertTrue(popup.findViewById<TextView>(R.id.txtStatusCall)!!.isShown)
        assertFalse(timer.isShown)

        // Two seconds in, the call has been answered and the timer shows.
        main.idleFor(Duration.ofSeconds(2))
        assertTrue(timer.isShown)
        main.idleFor(Duration.ofSeconds(3))
        // Three seconds later the timer reads two or three seconds, depending on when within the
        // interval the answer came.
        assertTrue(timer.text.toString(), Regex("00:00:0[23]").matches(timer.text))

        val audio = chat.getSystemService(AudioManager::class.java)
        // Each button toggles. The first taps turn mute and the speaker on, the second taps turn
        // both off, as the AudioManager reports.
        popup.findViewById<View>(R.id.btnMuteOnCalling)!!.performClick()
        popup.findViewById<View>(R.id.btnLoundSpeaker)!!.performClick()
        assertTrue(audio.isMicrophoneMute && audio.isSpeakerphoneOn)
        popup.findViewById<View>(R.id.btnMuteOnCalling)!!.performClick()
        popup.findViewById<View>(R.id.btnLoundSpeaker)!!.performClick()
        assertFalse(audio.isMicrophoneMute || audio.isSpeakerphoneOn)

        // Ending the call from the other side closes the popup.
        Exchange.hangUp()
        assertFalse(popup.isShowing)

        // A second call, made at once, reads "Calling" until answered; ended from the guest's side, it closes too.
        chat.findViewById<View>(R.id.btnCall).performClick()
        // Pressed again at once, without idling between calls.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnToCall).performClick()
        assertTrue(popup.isShowing)
        main.idleFor(Duration.ofSeconds(1))
        assertEquals("Calling", timer.text.toString())
        // The stop button ends the call from this side.
        popup.findViewById<View>(R.id.stopOnCalling)!!.performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun leavingTheChatGoesHome() {
        newGuest("Eko Leave")
        val chat = openChat()
        chat.findViewById<View>(R.id.btnBackChat).performClick()
        // Back starts home with exactly these two flags, which clear the task.
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        // Built from the captured intent. The new home screen shows the signed-in guest's name.
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(shown(home, "Eko Leave"))
    }

    @Test
    fun leavingBeforeTheChatConnectedDoesNotCrash() {
        newGuest("Fajar Early")
        // Send and Back before the hotel list came back, so before the chat's socket was opened.
        val controller = Robolectric.buildActivity(ChatSocketIOActivity::class.java).create()
        controller.get().findViewById<EditText>(R.id.textField).setText("Hello")
        controller.get().findViewById<View>(R.id.btnSendMessage).performClick()
        // The text stays in the field, showing that nothing was sent.
        assertEquals("Hello", controller.get().findViewById<EditText>(R.id.textField).text.toString())
        controller.get().onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // Finishing and destroying runs the teardown without any socket, and the test expects no
        // exception.
        controller.get().finish()
        controller.destroy()
    }

    @Test
    fun noHotelWithChatShowsSoAndAFailedUploadClosesItsDialog() {
        val userId = newGuest("Lia Nohotel")
        // Turns chat off on the server. The finally block turns it back on so later tests find
        // chat open.
        serverPost("test/chat", JSONObject().put("open", false))
        try {
            val chat = Robolectric.buildActivity(ChatSocketIOActivity::class.java).setup().get()
            assertTrue(shown(chat, "No hotel available for chat"))
            // No hotel name is shown.
            assertEquals("", chat.txtHotelName.text.toString())

            // With no hotel, the guest's own token goes with the photo; once it has expired, the upload fails.
            serverPost("test/expire-token", JSONObject().put("userId", userId))
            // Granted up front, so pickPhoto's loop finds no new request to answer.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            pickPhoto(chat)
            // The dialog shown while the upload runs, which must close on failure.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertTrue(idleUntil { !dialog.isShowing })
            assertTrue("Failed to upload image. Please try again" in dialogTexts())
        } finally {
            serverPost("test/chat", JSONObject().put("open", true))
        }
    }
}
