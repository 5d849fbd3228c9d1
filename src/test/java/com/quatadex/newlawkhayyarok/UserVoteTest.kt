/*
 * Checks that the user-vote screen offers only published UserVote rows. It also checks that an
 * answer is recorded on the server, that the rates are shown, and that a second answer is refused.
 * Finally it checks that next refetches the next published vote.
 */
package com.quatadex.newlawkhayyarok

import android.os.Looper
import android.view.View
import com.quatadex.newlawkhayyarok.activity.UserVoteActivity
import com.quatadex.newlawkhayyarok.library.waveview.YPWaveView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class UserVoteTest : BackendTest() {

    private fun userVote(name: String, published: Boolean) = create(
        "UserVote", JSONObject().put("name", name).put("option1", name).put("option2", "Desert")
            .put("rVoteOne", 1).put("rVoteTwo", 2).put("isPublished", published)
    )

    @Test
    fun answersOnlyPublishedUserVotes() {
        purge("UserVote", "AdObject")
        // Four unpublished votes are made against one published vote, and only Sara's vote must be
        // shown.
        repeat(4) { userVote("Hidden", published = false) }
        val id = userVote("Sara", published = true)
        val activity = openFromLauncher<UserVoteActivity>(R.id.userVoteButton)
        waitFor("a user vote") { text(activity, R.id.voteOneTextView).isNotEmpty() }
        assertEquals("vote from Sara", activity.supportActionBar?.title)

        click(activity, R.id.optionTwoCardView)
        // Sara's vote starts at 1 and 2; answering option two raises rVoteTwo to 3.
        waitFor("the answer on the server") { get("UserVote", id).getInt("rVoteTwo") == 3 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.voteTwoRTextView).visibility)
        assertEquals("1 answers", text(activity, R.id.numberOfVotesOneTextView))
        // The wave views get two seconds of main-looper time before their progress is read: 1 of 4
        // answers gives 25, and 3 of 4 gives 75.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(25, activity.findViewById<YPWaveView>(R.id.optionOneWaveView).progress)
        assertEquals(75, activity.findViewById<YPWaveView>(R.id.optionTwoWaveView).progress)
        assertFalse(click(activity, R.id.optionOneCardView))

        // The refetch leaves out the done vote and the unpublished ones.
        userVote("Omar", published = true)
        click(activity, R.id.nextTextView)
        // The title reads "Loading…" during the refetch, so the wait ends once the title changes.
        waitFor("the refetch") { activity.supportActionBar?.title != "Loading…" }
        assertEquals("vote from Omar", activity.supportActionBar?.title)
    }
}
