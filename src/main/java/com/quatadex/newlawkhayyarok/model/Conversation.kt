package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Conversation")
class Conversation : ParseObject() {

    companion object {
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

    /**
     * Assigning null leaves the stored value unchanged; no setter here ever removes a field.
     */
    var users: List<String>?
        set(value: List<String>?) {
            val k = KEY_USERS
            if (value != null)
                put(k, value)
        }
        get() {
            val k = KEY_USERS
            return getList<String>(k)
        }

    var usersObjects: List<ParseUser>?
        set(value: List<ParseUser>?) {
            val k = KEY_USERS_OBJECTS
            if (value != null)
                put(k, value)
        }
        get() {
            val k = KEY_USERS_OBJECTS
            return getList<ParseUser>(k)
        }

    var lastMessage: String?
        set(value) {
            val k = KEY_LAST_MESSAGE
            if (value != null)
                put(k, value)
        }
        get() {
            return getString(KEY_LAST_MESSAGE)
        }

    var lastSender: ParseUser?
        set(value: ParseUser?) {
            val k = KEY_LAST_SENDER
            value?.let {
                put(k, it)
            }
        }
        get() {
            return getParseUser(KEY_LAST_SENDER)
        }

    // Returns the participant that is not the current user.
    val otherUser: ParseUser? get() {
        // Users are compared by objectId. If the first entry is the current user, the second is
        // returned; otherwise the first. A missing list gives null, and so does a list holding
        // only the current user.
        return if (this.getList<ParseUser>(KEY_USERS_OBJECTS)?.get(0)?.objectId == ParseUser.getCurrentUser().objectId) {
            this.getList<ParseUser>(KEY_USERS_OBJECTS)?.getOrNull(1)
        } else {
            this.getList<ParseUser>(KEY_USERS_OBJECTS)?.getOrNull(0)
        }
    }


}
