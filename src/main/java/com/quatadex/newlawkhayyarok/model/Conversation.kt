/*
 * Parse model for a conversation between users. It holds their ids as strings, the user objects
 * themselves, the last message and its sender, and a key for a message count. The setters here
 * ignore null, so assigning null leaves the stored value in place. otherUser picks the other
 * participant from the user objects list, relative to the logged-in user.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Conversation")
class Conversation : ParseObject() {

    companion object {
        /**
         * The private setters mean the keys can only be changed inside the companion.
         */
        var KEY_USERS = "users"
            private set
        var KEY_USERS_OBJECTS = "usersObjects"
            private set
        var KEY_LAST_MESSAGE = "lastMessage"
            private set
        var KEY_LAST_SENDER = "lastSender"
            private set
        var KEY_NUMBER_MESSAGE = "numberOfMessage"
            private set
    }

    var users: List<String>?
        set(value: List<String>?) {
            if (value != null)
                put(KEY_USERS, value)
        }
        get() {
            return getList<String>(KEY_USERS)
        }

    var usersObjects: List<ParseUser>?
        set(value: List<ParseUser>?) {
            if (value != null)
                put(KEY_USERS_OBJECTS, value)
        }
        get() {
            return getList<ParseUser>(KEY_USERS_OBJECTS)
        }

    var lastMessage: String?
        set(value) {
            if (value != null)
                put(KEY_LAST_MESSAGE, value)
        }
        get() {
            return getString(KEY_LAST_MESSAGE)
        }

    var lastSender: ParseUser?
        set(value: ParseUser?) {
            value?.let {
                put(KEY_LAST_SENDER, it)
            }
        }
        get() {
            return getParseUser(KEY_LAST_SENDER)
        }

    // Returns the participant that is not the current user.
    val otherUser: ParseUser? get() {
        return if (this.getList<ParseUser>(KEY_USERS_OBJECTS)?.get(0)?.objectId == ParseUser.getCurrentUser().objectId) {
            this.getList<ParseUser>(KEY_USERS_OBJECTS)?.getOrNull(1)
        } else {
            this.getList<ParseUser>(KEY_USERS_OBJECTS)?.getOrNull(0)
        }
    }


}
