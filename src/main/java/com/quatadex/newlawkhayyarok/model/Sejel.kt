/*
 * Parse model of class Sejel that stores a name, a message and a user. Each property maps to one
 * field. Assigning null removes that field instead of storing null, and reading a missing field
 * returns null.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Sejel")
class Sejel : ParseObject() {

    /**
     * The keys are per-instance values, not shared constants, so they can only be read through an
     * object.
     */
    val KEY_NAME = "name"
    val KEY_USER = "user"
    val KEY_MESSAGE = "message"

    var user: ParseUser?
        get() {
            return this.getParseUser(KEY_USER)
        }
        set(user) {
            if (user == null)
                remove(KEY_USER)
            else
                put(KEY_USER, user)

        }

    var message: String?
        get() {
            return getString(KEY_MESSAGE)
        }
        set(message) {
            if (message == null)
                remove(KEY_MESSAGE)
            else
                put(KEY_MESSAGE, message)
        }

    var name: String?
        get() {
            return getString(KEY_NAME)
        }
        set(name) {
            if (name == null)
                remove(KEY_NAME)
            else
                put(KEY_NAME, name)
        }
}
