package com.quatadex.newlawkhayyarok.ui.chat

import androidx.lifecycle.ViewModel
import com.quatadex.newlawkhayyarok.model.Chat
import com.quatadex.newlawkhayyarok.model.Conversation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.livequery.ParseLiveQueryClient
import com.parse.livequery.SubscriptionHandling

/**
 * Holds the loaded messages newest first, so index 0 is the latest and the last element is the
 * oldest loaded.
 */
class ChatViewModel : ViewModel(){
    val MESSAGE_PER_PAGE = 50
    var conversationId:String? = null
    var messageList = arrayListOf<Chat>()
    /**
     * False while a page request is in flight or after a page came back shorter than
     * MESSAGE_PER_PAGE. A failed request sets it again, so a later scroll asks again.
     */
    private var canGetMore = true

    private val parseLiveQueryClient: ParseLiveQueryClient =
        ParseLiveQueryClient.Factory.getClient()
    private var liveQuery: ParseQuery<Chat>? = null


    fun getConversationMessages(done: () -> Unit) {
        val query = ParseQuery(Chat::class.java)

        //query to get the conversation selected
        val conversationObject: Conversation = ParseObject.createWithoutData(Conversation::class.java, conversationId)
        query.whereEqualTo(Chat.KEY_CONVERSATION, conversationObject)

        query.orderByDescending("createdAt")

        //load all the user data
        query.include(Chat.KEY_SENDER)

        //limite number to messages setted
        query.limit = MESSAGE_PER_PAGE

        query.findInBackground{chatList, error ->
            if (error == null) {
                //get more messages if there are mor messages of 50 message
                canGetMore = chatList.size == MESSAGE_PER_PAGE

                // Cleared so a reload replaces the list instead of appending duplicates.
                messageList.clear()
                if (chatList!= null){
                    messageList.addAll(chatList)
                }
            }

            done()
        }
    }

    fun getMoreConversationMessages(done: () -> Unit) {
        if (canGetMore){
            // Cleared before the request so a second call made while loading does nothing. The
            // callback sets it again.
            canGetMore = false
            // Because the list is newest first, the last item is the oldest loaded, and its
            // createdAt is the paging cursor.
            val olderMessage: Chat? = messageList.lastOrNull()
            val date = olderMessage?.createdAt

            val query = ParseQuery(Chat::class.java)

            //query to get the conversation selected
            val conversationObject: Conversation = ParseObject.createWithoutData(Conversation::class.java, conversationId)
            query.whereEqualTo(Chat.KEY_CONVERSATION, conversationObject)
            query.whereLessThan("createdAt", date)

            query.orderByDescending("createdAt")

            //load all the user data
            query.include(Chat.KEY_SENDER)

            //limite number to messages setted
            query.limit = MESSAGE_PER_PAGE

            query.findInBackground{chatList, error ->
                if (error == null) {
                    //get more messages if there are mor messages of 50 message
                    canGetMore = chatList.size == MESSAGE_PER_PAGE

                    if (chatList!= null){
                        // Older messages go to the end, which keeps the list newest first.
                        messageList.addAll(chatList)
                    }
                } else {
                    canGetMore = true
                }

                done()
            }
        }
    }

    fun startLiveQuery(newMessage: () -> Unit){
        // A recreated fragment starts it again: the subscription that called back into the old
        // view ends first.
        liveQuery?.let { parseLiveQueryClient.unsubscribe(it) }
        val query = ParseQuery.getQuery(Chat::class.java)
        liveQuery = query

        val conversationObject: Conversation = ParseObject.createWithoutData(Conversation::class.java, conversationId)
        query.whereEqualTo(Chat.KEY_CONVERSATION, conversationObject)

        query.orderByDescending("createdAt")

        //load all the user data
        query.include(Chat.KEY_SENDER)

        val subscriptionHandler = parseLiveQueryClient.subscribe(query);
        subscriptionHandler.handleEvent(SubscriptionHandling.Event.CREATE){ c, chat ->
            val sender = chat.sender
            // The message is added only after its sender is fetched. If there is no sender or the
            // fetch fails, it is not shown.
            sender?.fetchInBackground<ParseUser> { _, e ->
                if (e == null) {
                    // Index 0 because new messages are the newest.
                    messageList.add(0, chat)

                    newMessage()
                }
            }
        }
    }

    fun sendNewMessage(messageText: String){
        Chat().apply {
            sender = ParseUser.getCurrentUser()
            message = messageText
            conversation = ParseObject.createWithoutData(Conversation::class.java, conversationId)

            //save message
            saveInBackground{ saveError ->
                //save last message in conversation, once the message is saved
                if (saveError != null) return@saveInBackground
                ParseQuery(Conversation::class.java).getInBackground(conversationId){ conversation, error ->
                    if (error == null) {
                        conversation.lastMessage = message
                        conversation.lastSender = ParseUser.getCurrentUser()
                        conversation.saveInBackground()
                    }
                }
            }
        }
    }

    override fun onCleared() {
        liveQuery?.let { parseLiveQueryClient.unsubscribe(it) }
    }
}
