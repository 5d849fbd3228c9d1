/*
 * Parse model for a comment that ties a user and a message text to a Vote object stored under the
 * key "dare". The getters are declared non-null, so each one expects its field to be set.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("Comment")
class Comment : ParseObject() {

    val KEY_VOTE = "dare"
    val KEY_USER = "user"
    val KEY_MESSAGE = "comment"

    /**
     * If the field is missing, the cast to Vote throws instead of returning null.
     */
    var vote: Vote
        get() {
            return getParseObject(KEY_VOTE) as Vote
        }
        set(vote) {
            put(KEY_VOTE, vote)
        }

    var user: ParseUser
        get() {
            return this.getParseUser(KEY_USER) as ParseUser
        }
        set(user) {
            put(KEY_USER, user)
        }

    var message: String
        get() {
            return getString(KEY_MESSAGE)
        }
        set(message) {
            put(KEY_MESSAGE, message)
        }
}
