/*
 * Shows two-option votes one at a time, picked at random from a list fetched through Parse, and
 * interleaves interstitial and custom ads. getVotesFromServer fills newVoteList and calls
 * getNextVote. getNextVote retires the vote on screen into doneVoteIdList and picks a new random
 * index. showVote binds that vote and wires the option cards to showVoteRates.
 * nowShowingVotePosition is the shared cursor into newVoteList, and -1 means no vote is on screen.
 * The size of doneVoteIdList drives both the server exclusion filter and the ad cadence.
 */
package com.quatadex.newlawkhayyarok.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.quatadex.newlawkhayyarok.BaseActivity
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.dialog.AdDialog
import com.quatadex.newlawkhayyarok.dialog.CommentListDialogFragment
import com.quatadex.newlawkhayyarok.library.waveview.YPWaveView
import com.quatadex.newlawkhayyarok.model.AdObject
import com.quatadex.newlawkhayyarok.model.Vote
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import java.util.Random

class VoteActivity : BaseActivity() {

    /**
     * Either -1 or a valid index into newVoteList; getNextVote, showVote and the comments button
     * all read it.
     */
    private var nowShowingVotePosition = -1
    private var newVoteList = arrayListOf<Vote>()
    /**
     * Grows for the activity's lifetime; its size decides when ads appear, and its ids are
     * excluded from every refetch.
     */
    private var doneVoteIdList = arrayListOf<String>()
    private var numberOfQuestions = 0

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Newest AdObject the current user has not yet seen, or null; it is set asynchronously by
     * setupCustomAd.
     */
    var customAdShow: AdObject? = null
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote)
        setSupportActionBar(findViewById(R.id.toolbar))


        firebaseAnalytics = FirebaseAnalytics.getInstance(this)


        findViewById<MaterialButton>(R.id.nextTextView).setOnClickListener {
            getNextVote()
        }

        findViewById<MaterialButton>(R.id.commentsTextView).setOnClickListener {
            // Covers both the moment before the first vote arrives and a reload after the list ran
            // empty.
            if (nowShowingVotePosition == -1) return@setOnClickListener
            val vote = newVoteList.getOrNull(nowShowingVotePosition) ?: return@setOnClickListener
            CommentListDialogFragment.newInstance(vote).show(supportFragmentManager, null)
        }

        setupAd()
        setupCustomAd()

        findViewById<com.google.android.gms.ads.AdView>(R.id.adView).loadAd(
            com.google.android.gms.ads.AdRequest.Builder().build()
        )

        getVotesFromServer()

    }

    /**
     * Builds a fresh interstitial on every call; showVote calls this after each show so another ad
     * starts loading.
     */
    private fun setupAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd?.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
    }

    /**
     * Cleared first so a previous ad cannot be shown while the query runs; when no object comes
     * back, it stays null.
     */
    private fun setupCustomAd() {

        customAdShow = null

        val query = ParseQuery(AdObject::class.java)
        query.orderByDescending("updatedAt")

        query.getFirstInBackground { `object`, e ->

            if (`object` == null) return@getFirstInBackground

            if (`object`.objectId == null) return@getFirstInBackground

            val user = ParseUser.getCurrentUser()


            // With no logged-in user the seen-check is skipped and the ad is kept.
            if (user != null) {

                val doneAdList = user.getList<String>("ads")

                if (doneAdList != null) {

                    if (doneAdList.contains(`object`.objectId)) {
                        return@getFirstInBackground
                    }
                }
            }

            customAdShow = `object`
        }
    }

    /**
     * Because finished ids are excluded, each refetch returns only unseen votes; once none remain
     * the list stays empty and getNextVote shows nothing.
     */
    private fun getVotesFromServer() {

        val query = ParseQuery<Vote>(Vote::class.java)

        if (!doneVoteIdList.isNullOrEmpty()) {
            query.whereNotContainedIn(
                "objectId",
                doneVoteIdList
            )
        }

        // On error the list and the screen are left as they were.
        query.findInBackground { votes: List<Vote>?, e: ParseException? ->
            if (e == null) {
                newVoteList.clear()

                if (votes != null) {
                    newVoteList.addAll(votes)
                }

                // After a reload the position is already -1, so getNextVote goes straight to
                // picking.
                getNextVote()
            }
        }

    }

    /**
     * Example: with three votes and index 1 showing, that vote's id is recorded and it is removed,
     * leaving two, and the next index is drawn from 0..1.
     */
    private fun getNextVote() {
        if (newVoteList.isNullOrEmpty()) {
            return
        }

        if (nowShowingVotePosition != -1) {
            val vote = newVoteList[nowShowingVotePosition]
            doneVoteIdList.add(vote.getObjectId())
            newVoteList.removeAt(nowShowingVotePosition)
            // Resetting here stops the reload callback's getNextVote from retiring a vote a second
            // time.
            nowShowingVotePosition = -1
        }

        // The removal above may have emptied the list.
        if (newVoteList.isNullOrEmpty()) {
            // get new vote list and return
            getVotesFromServer()
            return
        }

        nowShowingVotePosition = Random().nextInt(newVoteList.size)

        showVote()
    }

    private fun showVote() {

        // Only on the first shown vote is numberOfQuestions - 1 zero, so only "1_questions" is
        // ever logged.
        numberOfQuestions += 1

        if (numberOfQuestions - 1 == 0) {
            saveEvent("${numberOfQuestions}_questions")
        }

        // Runs when the done count is a positive multiple of 7. At 14 or 28 (even) the custom ad
        // is preferred and an interstitial is the fallback; at 7 or 21 (odd) the interstitial
        // comes first.
        if (!doneVoteIdList.isNullOrEmpty() && doneVoteIdList.size % 7 == 0) {

            // The user's "ads" list is read again, so an ad recorded as seen after it was fetched
            // is dropped.
            if (customAdShow != null) {

                val user = ParseUser.getCurrentUser()

                if (user != null) {

                    val doneAdList = user.getList<String>("ads")

                    if (doneAdList != null) {

                        if (doneAdList.contains(customAdShow?.objectId)) {
                            customAdShow = null
                        }
                    }
                }
            }

            if (doneVoteIdList.size % 2 == 0) {
                if (customAdShow == null) {

                    if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                        mInterstitialAd?.show()

                        setupAd()
                    }

                } else {
                    AdDialog.newInstance(customAdShow).show(supportFragmentManager, null)

                    // Fetches the next unseen custom ad for a later slot.
                    setupCustomAd()
                }

            } else {
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                    mInterstitialAd?.show()

                    setupAd()

                } else {
                    if (customAdShow != null) {
                        AdDialog.newInstance(customAdShow).show(supportFragmentManager, null)

                        setupCustomAd()
                    }
                }

            }

        }

        // getNextVote set this index just before calling here.
        val selectedVote = newVoteList[nowShowingVotePosition]

        // set views

        findViewById<YPWaveView>(R.id.optionOneWaveView).setProgressWithAnim(0)
        findViewById<TextView>(R.id.voteOneTextView).text = selectedVote.optionOne

        findViewById<TextView>(R.id.voteOneTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.voteOneRTextView).visibility = View.GONE
        findViewById<TextView>(R.id.numberOfVotesOneTextView).visibility = View.GONE

        findViewById<YPWaveView>(R.id.optionTwoWaveView).setProgressWithAnim(0)
        findViewById<TextView>(R.id.voteTwoTextView).text = selectedVote.optionTwo

        findViewById<TextView>(R.id.voteTwoTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.voteTwoRTextView).visibility = View.GONE
        findViewById<TextView>(R.id.numberOfVotesTwoTextView).visibility = View.GONE

        findViewById<TextView>(R.id.numberOfVotesTwoTextView).visibility = View.GONE

        findViewById<MaterialButton>(R.id.commentsTextView).text = getString(
            R.string.comments_count,
            selectedVote.numberOfComments
        )

        // The listeners capture this vote; showVoteRates removes them, so each shown vote takes at
        // most one answer.
        findViewById<CardView>(R.id.optionOneCardView).setOnClickListener {
            selectedVote.incrementOptionOne()

            showVoteRates(selectedVote)
        }

        findViewById<CardView>(R.id.optionTwoCardView).setOnClickListener {
            selectedVote.incrementOptionTwo()

            showVoteRates(selectedVote)
        }

    }

    /**
     * Fills the percentage and answer-count labels for both options, then reveals them.
     */
    private fun showVoteRates(selectedVote: Vote) {

        findViewById<YPWaveView>(R.id.optionOneWaveView).setProgressWithAnim(selectedVote.pVoteOne)
        findViewById<YPWaveView>(R.id.optionTwoWaveView).setProgressWithAnim(selectedVote.pVoteTwo)

        // The labels are filled once the answer is counted, as the waves are.
        findViewById<TextView>(R.id.voteOneRTextView).text =
            String.format("%d", selectedVote.pVoteOne) + "%"
        findViewById<TextView>(R.id.numberOfVotesOneTextView).text =
            getString(R.string.number_of_answers, selectedVote.rVoteOne)
        findViewById<TextView>(R.id.voteTwoRTextView).text =
            String.format("%d", selectedVote.pVoteTwo) + "%"
        findViewById<TextView>(R.id.numberOfVotesTwoTextView).text =
            getString(R.string.number_of_answers, selectedVote.rVoteTwo)

        findViewById<TextView>(R.id.voteOneRTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.voteTwoRTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.numberOfVotesOneTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.numberOfVotesTwoTextView).visibility = View.VISIBLE

        // remove listeners
        findViewById<CardView>(R.id.optionOneCardView).setOnClickListener(null)
        findViewById<CardView>(R.id.optionTwoCardView).setOnClickListener(null)

    }

    /**
     * Sends the event with the current user's objectId under "userObjectId".
     */
    private fun saveEvent(eventName: String) {
        val bundle = Bundle()
        val user = ParseUser.getCurrentUser()
        bundle.putString("userObjectId", user.objectId)
        firebaseAnalytics.logEvent(eventName, bundle)
    }
}
