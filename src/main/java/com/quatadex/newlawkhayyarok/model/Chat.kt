package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Chat")
class Chat : ParseObject() {

    /**
     * The setters are private, so every Chat reads and writes under these same keys.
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
            // Assigning null removes the field instead of storing null; conversation and message
            // do the same.
            val k = KEY_SENDER
            if (value == null)
                remove(k)
            else
                put(k, value)
        }
        get() {
            return getParseUser(KEY_SENDER)
        }

    var conversation: Conversation?
        set(value) {
            val k = KEY_CONVERSATION
            if (value == null)
                remove(k)
            else
                put(k, value)
        }
        get() {
            // A stored object of another class reads as null instead of throwing.
            return getParseObject(KEY_CONVERSATION) as? Conversation
        }

    var message: String?
        set(value) {
            val k = KEY_MESSAGE
            if (value == null)
                remove(k)
            else
                put(k, value)
        }
        get() {
            return getString(KEY_MESSAGE)
        }


}
