/*
 * Checks the vote screen against the backend. It covers answering a vote once and showing its
 * rates, skipping votes already shown, and refetching when none are left. It also covers showing
 * and recording the custom ad after the seventh vote, and paging a vote's comments newest first.
 * The vote helper makes a Vote whose second option is "not" plus the first option. openVotes
 * returns once the first option's text is filled in.
 */
package com.quatadex.newlawkhayyarok

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseUser
import com.quatadex.newlawkhayyarok.activity.ProfileActivity
import com.quatadex.newlawkhayyarok.activity.VoteActivity
import com.quatadex.newlawkhayyarok.dialog.AdDialog
import com.quatadex.newlawkhayyarok.dialog.CommentListDialogFragment
import com.quatadex.newlawkhayyarok.library.waveview.YPWaveView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class VoteTest : BackendTest() {

    @Before
    fun clear() = purge("Vote", "Comment", "AdObject")

    private fun vote(one: String, rVoteOne: Int = 0, rVoteTwo: Int = 0, comments: Int = 0) = create(
        "Vote", JSONObject().put("option1", one).put("option2", "not $one")
            .put("rVoteOne", rVoteOne).put("rVoteTwo", rVoteTwo).put("numberOfComments", comments)
    )

    private fun openVotes(): VoteActivity {
        val activity = openFromLauncher<VoteActivity>(R.id.voteButton)
        waitFor("a vote") { text(activity, R.id.voteOneTextView).isNotEmpty() }
        return activity
    }

    @Test
    fun answersAVoteOnceAndShowsItsRates() {
        // The vote starts at 0 and 2; answering option one gives 1 and 2, so option two still
        // reads "2 answers".
        val id = vote("Tea", rVoteOne = 0, rVoteTwo = 2, comments = 3)
        val activity = openVotes()
        assertEquals("Tea", text(activity, R.id.voteOneTextView))
        assertEquals("Comments (3)", text(activity, R.id.commentsTextView))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.voteOneRTextView).visibility)

        assertTrue(click(activity, R.id.optionOneCardView))
        waitFor("the answer on the server") { get("Vote", id).getInt("rVoteOne") == 1 }
        assertEquals("2 answers", text(activity, R.id.numberOfVotesTwoTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.voteOneRTextView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.numberOfVotesOneTextView).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The split is 1 of 3 answers against 2 of 3; the test expects 34 and 66, which sum to
        // 100.
        assertEquals(34, activity.findViewById<YPWaveView>(R.id.optionOneWaveView).progress)
        assertEquals(66, activity.findViewById<YPWaveView>(R.id.optionTwoWaveView).progress)

        // One answer per vote.
        assertFalse(click(activity, R.id.optionOneCardView))
        assertFalse(click(activity, R.id.optionTwoCardView))
    }

    @Test
    fun showsNoDoneVoteAgainAndRefetchesWhenTheListRunsOut() {
        vote("A")
        vote("B")
        val activity = openVotes()
        val first = text(activity, R.id.voteOneTextView)
        click(activity, R.id.nextTextView)
        assertNotEquals(first, text(activity, R.id.voteOneTextView))

        vote("C")
        // A and B have both been shown, so this next runs out of votes, and the refetch returns
        // only C.
        click(activity, R.id.nextTextView)
        waitFor("the refetched vote") { text(activity, R.id.voteOneTextView) == "C" }
        click(activity, R.id.nextTextView)
        // With C as the only vote left, next ends up on C again.
        idle(1000)
        assertEquals("C", text(activity, R.id.voteOneTextView))
    }

    @Test
    fun showsTheCustomAdAfterTheSeventhVoteAndRecordsIt() {
        // Eight votes keep the list from running out: after seven nexts, the eighth vote is
        // showing.
        repeat(8) { vote("V$it") }
        val adId = create("AdObject", JSONObject().put("name", "Dates shop").put("description", "Fresh dates").put("url", "http://127.0.0.1/"))
        val activity = openVotes()
        // The test waits for customAdShow before counting nexts, so the ad is loaded when the
        // seventh next comes.
        waitFor("the custom ad") { activity.customAdShow != null }

        // Six nexts show no ad; the seventh, below, opens the AdDialog.
        repeat(6) { click(activity, R.id.nextTextView) }
        idle(0)
        assertTrue(activity.supportFragmentManager.fragments.none { it is AdDialog })

        click(activity, R.id.nextTextView)
        idle(0)
        val ad = activity.supportFragmentManager.fragments.filterIsInstance<AdDialog>().single()
        assertEquals("Dates shop", text(ad.requireView(), R.id.adNameTextView))
        val userId = ParseUser.getCurrentUser().objectId
        waitFor("the ad in the user's list") {
            // The user's ads array must hold this ad's id exactly once and nothing else.
            rest("GET", "/users/$userId").optJSONArray("ads")?.toString() == "[\"$adId\"]"
        }
    }

    @Test
    fun listsTheVotesCommentsNewestFirstAPageAtATime() {
        val (userId, session) = signUp(JSONObject().put("country", "Oman"))
        val id = vote("Tea", comments = 21)
        for (i in 1..21) {
            create("Comment", JSONObject().put("dare", pointer("Vote", id)).put("user", pointer("_User", userId))
                .put("comment", "c$i"), session)
        }
        // This comment belongs to another vote, so the dialog's count must stop at 21 rather than
        // 22.
        vote("Other").let { create("Comment", JSONObject().put("dare", pointer("Vote", it)).put("comment", "elsewhere")) }
        val activity = openVotes()
        // Next is clicked until Tea is showing, whatever order the two votes come in.
        while (text(activity, R.id.voteOneTextView) != "Tea") click(activity, R.id.nextTextView)

        click(activity, R.id.commentsTextView)
        idle(0)
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CommentListDialogFragment>().single()
        val list = dialog.requireView() as RecyclerView
        // The first page holds 20 of the 21 comments, with c21 first; binding row 19 loads the
        // last one.
        waitFor("the first page") { list.adapter?.itemCount == 20 }
        bind(list, 0)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("c21", text(row, R.id.commentTextView))

        bind(list, 19)
        waitFor("the second page") { list.adapter?.itemCount == 21 }

        // The row's username opens the commenter's profile; the commenter signed up without
        // isDMEnabled, and the chat button is expected to be visible.
        row.findViewById<View>(R.id.usernameTextView).performClick()
        val profile = next<ProfileActivity>(activity)
        assertEquals("Oman", text(profile, R.id.countryTextView))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.chatImageView).visibility)
    }
}
