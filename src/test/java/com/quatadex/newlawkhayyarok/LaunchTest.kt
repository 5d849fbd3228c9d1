/*
 * Starts the app with no conversations stored and checks that it signs in anonymously and shows
 * the conversations fragment with its empty-state title visible. It then prints what the first
 * screen shows.
 */
package com.quatadex.newlawkhayyarok

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import com.quatadex.newlawkhayyarok.ui.conversations.ConversationsFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : BackendTest() {

    /** Also the README's way to start the app: it prints what the first screen shows. */
    @Test
    fun startsSignedInOnTheConversations() {
        // With no conversations at all, the list ends empty and the no-messages title becomes
        // visible.
        purge("Conversation")
        val main = startApp()

        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
        assertTrue(main.supportFragmentManager.fragments.single() is ConversationsFragment)
        waitFor("the conversations") {
            main.findViewById<View>(R.id.noMessageTitleTextView).visibility == View.VISIBLE
        }

        // Prints the toolbar title and the user's id, then each launcher button's label and the
        // empty-state texts.
        println("${main.supportActionBar?.title} - signed in as ${ParseUser.getCurrentUser().objectId}")
        listOf(R.id.voteButton, R.id.userVoteButton, R.id.sejelButton, R.id.videoButton).forEach {
            println("[${main.findViewById<Button>(it).text}]")
        }
        listOf(R.id.noMessageTitleTextView, R.id.noMessageTextView, R.id.messagesWillAppearTextView).forEach {
            println(main.findViewById<TextView>(it).text)
        }
    }
}
