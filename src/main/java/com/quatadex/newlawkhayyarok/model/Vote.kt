/*
 * Wraps a Parse "Vote" object holding two options, their raw counts in rVoteOne and rVoteTwo, an
 * order and a comment count. The counts are shown as whole percentages. Each increment method
 * bumps one count and saves in the background without waiting for the result.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject
import kotlin.math.ceil
import kotlin.math.floor

@ParseClassName("Vote")
class Vote : ParseObject() {
    val KEY_ORDER = "order"
    val KEY_OPTION_ONE = "option1"
    val KEY_OPTION_TWO = "option2"
    val KEY_VOTE_ONE = "vote1"
    val KEY_VOTE_TWO = "vote2"
    val KEY_R_VOTE_ONE = "rVoteOne"
    val KEY_R_VOTE_TWO = "rVoteTwo"
    val KEY_NUMBER_OF_COMMENTS = "numberOfComments"

    val order: Int
        get() = getInt(KEY_ORDER)

    val optionOne: String?
        get() = getString(KEY_OPTION_ONE)

    val optionTwo: String?
        get() = getString(KEY_OPTION_TWO)

    val rVoteOne: Int
        get() = getInt(KEY_R_VOTE_ONE)

    val rVoteTwo: Int
        get() = getInt(KEY_R_VOTE_TWO)

    val numberOfComments: Int
        get() = getInt(KEY_NUMBER_OF_COMMENTS)

    /**
     * Rounds up while pVoteTwo rounds down, so the pair usually sums to 100. For example, 1 and 2
     * votes give 33.3→34 and 66.7→66. With no votes, 0/0 is NaN, which toInt turns into 0.
     */
    val pVoteOne: Int
        get() {
            val total: Double = (getInt(KEY_R_VOTE_ONE) + getInt(KEY_R_VOTE_TWO)).toDouble()
            val first: Double = getInt(KEY_R_VOTE_ONE).toDouble()
            val s = first * 100 / total
            return ceil(s).toInt()
        }

    val pVoteTwo: Int
        get() {
            val total: Double = (getInt(KEY_R_VOTE_ONE) + getInt(KEY_R_VOTE_TWO)).toDouble()
            val second: Double = getInt(KEY_R_VOTE_TWO).toDouble()
            val s = second * 100 / total
            return floor(s).toInt()
        }

    val voteOne: String?
        get() = getString(KEY_VOTE_ONE)

    val voteTwo: String?
        get() = getString(KEY_VOTE_TWO)

    fun incrementOptionOne() {
        // Parse sends increment as an atomic counter change, so votes saved at the same time add
        // up instead of overwriting each other.
        increment(KEY_R_VOTE_ONE, 1)
        saveInBackground()
    }

    fun incrementOptionTwo() {
        increment(KEY_R_VOTE_TWO, 1)
        saveInBackground()
    }
}
