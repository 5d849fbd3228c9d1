/*
 * Tests, against the running backend, the conversation list on the launcher and the chat screen it
 * opens. Each test empties the Conversation and Chat classes and signs in before the app starts,
 * so the app's own user exists first. Other users and their data are created through the REST API
 * with their own session tokens. The tests check row order and text, paging of older messages,
 * live delivery, the conversation's last message after a send, and how many live subscriptions a
 * chat screen keeps.
 */
package com.quatadex.newlawkhayyarok

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseUser
import com.quatadex.newlawkhayyarok.application.Const
import com.quatadex.newlawkhayyarok.ui.chat.ChatViewModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class ConversationsTest : BackendTest() {

    @Before
    fun clear() = purge("Conversation", "Chat")

    /**
     * Saves a conversation as both an id list and user pointers. Given a last message, the second
     * user is recorded as its sender; with none, both fields are left out.
     */
    private fun conversation(first: String, second: String, session: String, lastMessage: String? = null) = create(
        "Conversation", JSONObject().put("users", JSONArray().put(first).put(second))
            .put("usersObjects", JSONArray().put(pointer("_User", first)).put(pointer("_User", second)))
            .putOpt("lastMessage", lastMessage)
            .putOpt("lastSender", lastMessage?.let { pointer("_User", second) }), session
    )

    private fun name(id: String) = rest("GET", "/users/$id").getString("username")

    private fun conversationList(main: MainActivity) = main.findViewById<RecyclerView>(R.id.conversationRecyclerView)

    @Test
    fun listsConversationsWithAMessageNewestFirst() {
        // Signing in first makes startApp find a current user and use it rather than logging in
        // anew.
        val me = signIn()
        val (a, sessionA) = signUp()
        val (b, sessionB) = signUp()
        conversation(me, a, sessionA, "old")
        conversation(me, b, sessionB)
        val newest = conversation(me, b, sessionB, "new")
        // Two rows are expected: the conversation without a message and the one between a and b
        // are not listed, and the one made last comes first.
        conversation(a, b, sessionB, "not mine")

        val main = startApp()
        val list = conversationList(main)
        waitFor("the conversations") { list.adapter?.itemCount == 2 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.noMessageTitleTextView).visibility)
        bind(list, 0)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf(name(b), name(a)), rows.map { text(it, R.id.usernameTextView) })
        assertEquals(listOf("new", "old"), rows.map { text(it, R.id.lastMessageTextView) })

        rows[0].performClick()
        val chat = next<ChatActivity>(main)
        assertEquals(newest, chat.intent.getStringExtra(Const.EXTRAS_TO_CHAT_CONVERSATION_ID))
        assertEquals(name(b), chat.supportActionBar?.title)
    }

    @Test
    fun chatsPagesSendsAndReceivesLive() {
        val me = signIn()
        val mySession = ParseUser.getCurrentUser().sessionToken
        val (other, session) = signUp()
        val id = conversation(me, other, session, "m51")
        // Odd messages come from the other user, so the newest, m51, is theirs and m50 is mine.
        for (i in 1..51) {
            val sender = if (i % 2 == 1) other to session else me to mySession
            create("Chat", JSONObject().put("conversation", pointer("Conversation", id))
                .put("sender", pointer("_User", sender.first)).put("message", "m$i"), sender.second)
        }
        val main = startApp()
        waitFor("the conversation") { conversationList(main).adapter?.itemCount == 1 }
        bind(conversationList(main), 0)
        conversationList(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chat = next<ChatActivity>(main)
        val list = chat.findViewById<RecyclerView>(R.id.chatRecyclerView)
        // The first page holds the 50 newest messages; binding row 49 asks for the one older
        // message left, making 51.
        waitFor("the last 50 messages") { list.adapter?.itemCount == 50 }

        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        bind(list, 0)
        assertEquals("m51", text(row(0), R.id.otherMessageTextView))
        assertEquals(name(other), text(row(0), R.id.usernameTextView))
        assertEquals("m50", text(row(1), R.id.currentMessageTextView))
        bind(list, 49)
        waitFor("the older page") { list.adapter?.itemCount == 51 }

        idle(1500) // the live subscription starts after the first page
        chat.findViewById<EditText>(R.id.messageEditText).setText("salam")
        click(chat, R.id.sendImageView)
        // The sent message must come back through the live subscription, raising the count to 52.
        waitFor("the sent message, live") { list.adapter?.itemCount == 52 }
        waitFor("the conversation's last message") { get("Conversation", id).getString("lastMessage") == "salam" }
        assertEquals(me, get("Conversation", id).getJSONObject("lastSender").getString("objectId"))
        bind(list, 0)
        assertEquals("salam", text(row(0), R.id.currentMessageTextView))

        // A message the other user saves through REST must reach the open screen live, as row 0.
        create("Chat", JSONObject().put("conversation", pointer("Conversation", id))
            .put("sender", pointer("_User", other)).put("message", "ahlan"), session)
        waitFor("the other user's message, live") { list.adapter?.itemCount == 53 }
        bind(list, 0)
        assertEquals("ahlan", text(row(0), R.id.otherMessageTextView))

        // A message that the server refuses leaves the conversation's last message as it was.
        refusingCreate("Chat") {
            chat.findViewById<EditText>(R.id.messageEditText).setText("lost")
            click(chat, R.id.sendImageView)
            // Fifty short idles give the refused save time to fail before create is allowed again.
            repeat(50) { idle(20) }
        }
        assertEquals("salam", get("Conversation", id).getString("lastMessage"))
    }

    @Test
    fun chatKeepsOneLiveSubscriptionWhileOpen() {
        val me = signIn()
        val (other, session) = signUp()
        val id = conversation(me, other, session, "hi")
        // The screen opens straight from an intent carrying only the conversation id.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(Const.EXTRAS_TO_CHAT_CONVERSATION_ID, id)
        // Messages are read from the fragment's ChatViewModel, which survives recreation, so the
        // same list is seen before and after.
        fun messages(chat: ChatActivity) =
            ViewModelProvider(chat.supportFragmentManager.fragments.single()).get(ChatViewModel::class.java).messageList
        fun receive(message: String, on: ChatActivity) {
            create("Chat", JSONObject().put("conversation", pointer("Conversation", id))
                .put("sender", pointer("_User", other)).put("message", message), session)
            waitFor(message) { messages(on).any { it.message == message } }
            // The extra second lets any duplicate delivery reach the other screen's list.
            idle(1000)
        }
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        idle(1500)
        // A rotation recreates the screen on the same messages.
        chat.recreate()
        val recreated = messages(chat.get())
        idle(1500)
        // A second screen on the conversation tells when the server has sent a message.
        val second = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        idle(1500)
        receive("once", second)
        // Exactly one copy means recreation left a single live subscription.
        assertEquals(1, recreated.count { it.message == "once" })

        // A closed screen gets no more messages.
        chat.get().finish()
        // Once destroyed, the old list must not receive the next message.
        chat.pause().stop().destroy()
        receive("after", second)
        assertEquals(0, recreated.count { it.message == "after" })
    }
}
