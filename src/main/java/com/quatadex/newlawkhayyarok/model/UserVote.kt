/*
 * Parse model for a two-option poll. It stores the option texts, raw vote counts, a publication
 * flag, and text fields such as name, message and notes. Percentages are computed on read from the
 * two raw counts. Voting goes through the increment methods, which raise a count and then save in
 * the background.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("UserVote")
class UserVote : ParseObject() {

    val KEY_ORDER = "order"
    val KEY_OPTION_ONE = "option1"
    val KEY_OPTION_TWO = "option2"
    val KEY_R_VOTE_ONE = "rVoteOne"
    val KEY_R_VOTE_TWO = "rVoteTwo"
    val KEY_VOTE_ONE = "vote1"
    val KEY_VOTE_TWO = "vote2"
    val KEY_IS_PUBLISHED = "isPublished"
    val KEY_NAME = "name"
    val KEY_MESSAGE = "message"
    val KEY_NOTES = "notes"

    /**
     * Parse returns 0 when this field is missing.
     */
    fun getOrder(): Int {
        return getInt(KEY_ORDER)
    }

    /**
     * The string getters in this class are declared non-null, so a missing field makes the getter
     * throw.
     */
    var optionOne: String
        get() {
            return getString(KEY_OPTION_ONE)
        }
        set(optionOne) {
            put(KEY_OPTION_ONE, optionOne)
        }

    var optionTwo: String
        get() {
            return getString(KEY_OPTION_TWO)
        }
        set(optionTwo) {
            put(KEY_OPTION_TWO, optionTwo)
        }

    val pVoteOne: Int get() {
        // ceil here and floor in pVoteTwo make the two always add up to 100. For example, 1 and
        // 2 votes give 34 and 66. With no votes, 0/0 is NaN, which converts to 0.
        return Math.ceil(100 * getInt(KEY_R_VOTE_ONE).toDouble() / (getInt(KEY_R_VOTE_ONE) + getInt(KEY_R_VOTE_TWO)).toDouble()).toInt()
    }

    /**
     * With no votes for option one and three for option two, pVoteOne gives 0 and this gives 100.
     */
    val pVoteTwo: Int get() {
        return Math.floor(100 * getInt(KEY_R_VOTE_TWO).toDouble() / (getInt(KEY_R_VOTE_ONE) + getInt(KEY_R_VOTE_TWO)).toDouble()).toInt()
    }

    val rVoteOne: Int get() {
        return getInt(KEY_R_VOTE_ONE)
    }

    val rVoteTwo: Int get() {
        return getInt(KEY_R_VOTE_TWO)
    }

    /**
     * Reads the string field vote1, which is separate from the numeric rVoteOne count.
     */
    fun getVoteOne(): String {
        return getString(KEY_VOTE_ONE)
    }

    fun getVoteTwo(): String {
        return getString(KEY_VOTE_TWO)
    }

    var isPublished: Boolean
        get() {
            return getBoolean(KEY_IS_PUBLISHED)
        }
        /**
         * Gives the Java setter the name setIsPublished instead of Kotlin's default, setPublished.
         */
        @JvmName("setIsPublished")
        set(isPublished) {
            put(KEY_IS_PUBLISHED, isPublished)
        }

    var name: String
        get() {
            return getString(KEY_NAME)
        }
        set(name) {
            put(KEY_NAME, name)
        }

    var message: String
        get() {
            return getString(KEY_MESSAGE)
        }
        set(message) {
            put(KEY_MESSAGE, message)
        }

    var notes: String
    get() {
        return getString(KEY_NOTES)
    }
    set(notes) {
        put(KEY_NOTES, notes)
    }

    /**
     * The increment is sent as a counter update rather than an absolute value, so votes saved from
     * different clients add up. The result of the background save is not observed here.
     */
    fun incrementOptionOne() {
        this.increment(KEY_R_VOTE_ONE, 1)
        this.saveInBackground()
    }

    fun incrementOptionTwo() {
        this.increment(KEY_R_VOTE_TWO, 1)
        this.saveInBackground()
    }
}
