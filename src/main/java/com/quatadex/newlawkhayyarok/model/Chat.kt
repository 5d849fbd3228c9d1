/*
 * Parse model for one chat message, linking a sender, the message text and the Conversation it
 * belongs to. Each property reads and writes the stored field under a key from the companion.
 * Assigning null removes the field rather than storing null.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Chat")
class Chat : ParseObject() {

    /**
     * The keys are vars with private setters, so outside code can read them but cannot reassign
     * them.
     */
    companion object {
        var KEY_SENDER: String = "sender"
            private set
        var KEY_MESSAGE: String = "message"
            private set
        var KEY_CONVERSATION: String = "conversation"
            private set
    }

    var sender: ParseUser?
        set(value) {
            if (value == null)
                remove(KEY_SENDER)
            else
                put(KEY_SENDER, value)
        }
        get() {
            return getParseUser(KEY_SENDER)
        }

    var conversation: Conversation?
        set(value) {
            if (value == null)
                remove(KEY_CONVERSATION)
            else
                put(KEY_CONVERSATION, value)
        }
        get() {
            return getParseObject(KEY_CONVERSATION) as? Conversation
        }

    var message: String?
        set(value) {
            if (value == null)
                remove(KEY_MESSAGE)
            else
                put(KEY_MESSAGE, value)
        }
        get() {
            return getString(KEY_MESSAGE)
        }


}
