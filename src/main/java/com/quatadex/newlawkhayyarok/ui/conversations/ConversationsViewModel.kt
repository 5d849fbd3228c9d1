/*
 * Loads the current user's conversations into a list, with the most recently updated first; the
 * fragment's adapter reads this list directly.
 */
package com.quatadex.newlawkhayyarok.ui.conversations

import androidx.lifecycle.ViewModel
import com.quatadex.newlawkhayyarok.model.Conversation
import com.parse.ParseQuery
import com.parse.ParseUser

class ConversationsViewModel : ViewModel() {
    val conversationList = arrayListOf<Conversation>()

    fun getConversations(done: () -> Unit){
        val query = ParseQuery(Conversation::class.java)
        query.whereEqualTo(Conversation.KEY_USERS, ParseUser.getCurrentUser()?.objectId)
        // Keeps only conversations whose last sender is set, which the chat screen writes after a
        // message is saved.
        query.whereExists(Conversation.KEY_LAST_SENDER)

        //load all the user data
        query.include(Conversation.KEY_USERS_OBJECTS)

        //show the last update on top
        query.orderByDescending("updatedAt")

        query.findInBackground{ conversationList, error ->
            if (error == null) {
                // On error the previous contents stay; on success the list is refilled in place,
                // not reassigned, because the adapter holds this instance.
                this.conversationList.clear()
                if (conversationList != null) {
                    this.conversationList.addAll(conversationList)
                }
            }
            done()
        }
    }
}
