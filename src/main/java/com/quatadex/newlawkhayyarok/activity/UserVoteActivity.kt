/*
 * Shows published user votes one at a time in random order, lets the user pick one of two options,
 * then shows each option's percentage and answer count. onCreate wires the next button and both ad
 * sources, then fetches votes. getUserVotesFromServer fills newVoteList and calls getNextVote,
 * which retires the vote on screen into doneVoteIdList, picks a random remaining one and calls
 * showVote. When the local batch runs out, a new fetch leaves out every retired id. showVote also
 * uses the retired count to choose between the interstitial and the custom ad dialog, and reloads
 * whichever one it showed.
 */
package com.quatadex.newlawkhayyarok.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import com.quatadex.newlawkhayyarok.BaseActivity
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.dialog.AdDialog
import com.quatadex.newlawkhayyarok.model.AdObject
import com.quatadex.newlawkhayyarok.model.UserVote
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.parse.ParseQuery
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_user_vote.*
import java.util.Random

class UserVoteActivity : BaseActivity() {

    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Votes fetched but not yet retired; nowShowingVotePosition indexes into this list.
     */
    private var newVoteList = ArrayList<UserVote>()

    /**
     * Ids of votes already moved past; they are left out of later fetches, and the list size sets
     * when ads appear.
     */
    private var doneVoteIdList = ArrayList<String>()

    /**
     * -1 means no vote is on screen, so getNextVote has nothing to retire into doneVoteIdList.
     */
    private var nowShowingVotePosition: Int = -1

    /**
     * Newest custom ad that is not in the current user's "ads" list, or null if there is none or
     * it is still loading.
     */
    private var customAdShow: AdObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_vote)
        setSupportActionBar(toolbar)

        nextTextView.setOnClickListener {
            getNextVote()
        }

        setupAd()
        setupCustomAd()

        adView.loadAd(AdRequest.Builder().build())

        getUserVotesFromServer()
    }

    private fun setupAd() {
        mInterstitialAd = InterstitialAd(this)

        mInterstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        mInterstitialAd?.loadAd(AdRequest.Builder().build())
    }

    private fun setupCustomAd() {
        // Cleared first so that showVote cannot reuse an ad that was already shown while the
        // background query is still running.
        customAdShow = null

        val adQuery = ParseQuery<AdObject>(AdObject::class.java)

        adQuery.orderByDescending("updatedAt")

        adQuery.getFirstInBackground { ad, e ->
            if (ad != null) {
                if (ParseUser.getCurrentUser()?.getList<String>("ads")?.contains(ad.objectId) == true) {
                    Log.d("", "")
                } else {
                    customAdShow = ad
                }
            }
        }
    }

    private fun getUserVotesFromServer() {
        supportActionBar?.title = getString(R.string.loading)

        val voteQuery = ParseQuery<UserVote>(UserVote::class.java)
        if (doneVoteIdList.isNotEmpty()) {
            voteQuery.whereNotContainedIn("objectId", doneVoteIdList)
        }
        voteQuery.whereEqualTo("isPublished", true)
        // On error nothing changes, and the title keeps the loading text.
        voteQuery.findInBackground { votes, e ->
            if (e == null) {
                // The old batch is replaced rather than appended to; retired ids were excluded
                // from the query, so shown votes do not come back.
                newVoteList.clear()
                newVoteList.addAll(votes)

                getNextVote()
            }
        }
    }

    private fun getNextVote() {
        // Returns while nothing is loaded, for example before the first fetch finishes, so the
        // next button does nothing then.
        if (newVoteList.isEmpty()) {
            return
        }

        if (nowShowingVotePosition != -1) {
            doneVoteIdList.add(newVoteList[nowShowingVotePosition].objectId)
            newVoteList.removeAt(nowShowingVotePosition)
        }

        if (newVoteList.isEmpty()) {
            // Reset before fetching again, so the getNextVote call that follows the fetch does not
            // retire an index from the new batch.
            nowShowingVotePosition = -1
            getUserVotesFromServer()
        } else {
            // With 3 votes left, the index is 0, 1 or 2.
            nowShowingVotePosition = Random().nextInt(newVoteList.size)
            showVote()
        }
    }

    private fun showVote() {
        // Every seventh answered vote shows either the interstitial or the custom ad
        if (doneVoteIdList.isNotEmpty() && doneVoteIdList.size % 7 == 0) {
            // Drops the custom ad if the user's "ads" list has gained its id since it was loaded.
            if (customAdShow != null) {
                if (ParseUser.getCurrentUser()?.getList<String>("ads")?.contains(customAdShow?.objectId) == true) {
                    customAdShow = null
                }
            }

            // At 14 retired votes the even branch prefers the custom ad and falls back to the
            // interstitial; at 7 or 21 the odd branch does the reverse.
            if (doneVoteIdList.size % 2 == 0) {
                if (customAdShow == null) {
                    if (mInterstitialAd?.isLoaded == true) {
                        mInterstitialAd?.show()

                        // Loads a fresh interstitial after this one is shown, so it can be ready
                        // for the next ad turn.
                        setupAd()
                    }
                } else {
                    val adDialog = AdDialog.newInstance(customAdShow)
                    adDialog.show(supportFragmentManager, null)

                    setupCustomAd()
                }
            } else {
                if (mInterstitialAd?.isLoaded == true) {
                    mInterstitialAd?.show()

                    setupAd()
                } else if (customAdShow != null) {
                    val adDialog = AdDialog.newInstance(customAdShow)
                    adDialog.show(supportFragmentManager, null)

                    setupCustomAd()
                }
            }
        }

        supportActionBar?.title = java.lang.String.format(
            getString(R.string.vote_from),
            newVoteList[nowShowingVotePosition].name
        )

        optionOneWaveView.setProgressWithAnim(0)
        voteOneTextView.text = newVoteList[nowShowingVotePosition].optionOne
        voteOneTextView.visibility = View.VISIBLE
        voteOneRTextView.visibility = View.GONE
        numberOfVotesOneTextView.visibility = View.GONE

        optionTwoWaveView.setProgressWithAnim(0)
        voteTwoTextView.text = newVoteList[nowShowingVotePosition].optionTwo
        voteTwoTextView.visibility = View.VISIBLE
        voteTwoRTextView.visibility = View.GONE
        numberOfVotesTwoTextView.visibility = View.GONE


        // The listeners are set again for each vote so their lambdas read the current position;
        // showVoteRates clears them, which allows one answer per vote.
        optionOneCardView.setOnClickListener {
            newVoteList[nowShowingVotePosition].incrementOptionOne()

            showVoteRates(newVoteList[nowShowingVotePosition])
        }

        optionTwoCardView.setOnClickListener {
            newVoteList[nowShowingVotePosition].incrementOptionTwo()

            showVoteRates(newVoteList[nowShowingVotePosition])
        }
    }

    fun showVoteRates(vote: UserVote) {
        // pVoteOne and pVoteTwo drive both the wave progress and the percent labels, while
        // rVoteOne and rVoteTwo fill the answer-count strings.
        optionOneWaveView.setProgressWithAnim(vote.pVoteOne)
        optionTwoWaveView.setProgressWithAnim(vote.pVoteTwo)

        // The labels are filled once the answer is counted, as the waves are.
        voteOneRTextView.text = java.lang.String.format("%d", vote.pVoteOne) + "%"
        voteTwoRTextView.text = java.lang.String.format("%d", vote.pVoteTwo) + "%"
        numberOfVotesOneTextView.text = getString(R.string.number_of_answers, vote.rVoteOne)
        numberOfVotesTwoTextView.text = getString(R.string.number_of_answers, vote.rVoteTwo)

        voteOneRTextView.visibility = View.VISIBLE
        voteTwoRTextView.visibility = View.VISIBLE

        numberOfVotesOneTextView.visibility = View.VISIBLE
        numberOfVotesTwoTextView.visibility = View.VISIBLE

        // Removing both listeners keeps a second tap from incrementing the same vote again.
        optionOneCardView.setOnClickListener(null)
        optionTwoCardView.setOnClickListener(null)
    }
}
