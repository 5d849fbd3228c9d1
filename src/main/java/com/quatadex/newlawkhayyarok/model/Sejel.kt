package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Sejel")
class Sejel : ParseObject() {

    /**
     * These keys are instance properties, unlike the companion keys in Chat.
     */
    val KEY_NAME = "name"
    val KEY_USER = "user"
    val KEY_MESSAGE = "message"

    /**
     * Assigning null removes the field, so a later save clears it on the server. message and name
     * behave the same way.
     */
    var user: ParseUser?
        get() {
            return this.getParseUser(KEY_USER)
        }
        set(pu) {
            val k = KEY_USER
            if (pu == null)
                remove(k)
            else
                put(k, pu)

        }

    var message: String?
        get() {
            return getString(KEY_MESSAGE)
        }
        set(message) {
            val k = KEY_MESSAGE
            if (message == null)
                remove(k)
            else
                put(k, message)
        }

    var name: String?
        get() {
            return getString(KEY_NAME)
        }
        set(message) {
            val k = KEY_NAME
            if (message == null)
                remove(k)
            else
                put(k, message)
        }
}
