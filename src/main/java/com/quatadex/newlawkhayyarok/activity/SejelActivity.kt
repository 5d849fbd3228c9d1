/*
 * Shows a feed of Sejel records stored in Parse, newest first, and lets the user post new ones.
 * onCreate attaches a lazily built adapter that shares the entry list and the native ad list,
 * requests five native ads into that ad list and loads the first page. The adapter's callback
 * pages older entries by createdAt. A live query subscription, restarted after each full reload,
 * puts newly created entries at the top once their user has been fetched. Posting only saves the
 * entry, so it appears through the live query.
 */
package com.quatadex.newlawkhayyarok.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.quatadex.newlawkhayyarok.BaseActivity
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.adapter.SejelAdapter
import com.quatadex.newlawkhayyarok.model.Sejel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.livequery.ParseLiveQueryClient
import com.parse.livequery.SubscriptionHandling
import kotlinx.android.synthetic.main.activity_sejel.*

class SejelActivity : BaseActivity() {
    // Shared with the adapter and kept newest first, so list.last() is always the oldest entry
    // loaded, which paging depends on.
    val list = arrayListOf<Sejel>()
    private val ads = arrayListOf<UnifiedNativeAd>()
    val sejelAdapter: SejelAdapter by lazy { SejelAdapter(list, ads, getMoreListener = {
        if (canGetMore) {
            // Cleared before the request so repeated scroll triggers cannot start parallel loads;
            // the response sets it again, a failed one so that a later scroll asks again.
            canGetMore = false
            val query = ParseQuery(Sejel::class.java)
            query.orderByDescending("createdAt")
            query.include("user")
            // Asks only for entries strictly older than the oldest loaded one, so pages do not
            // overlap. list.last() needs at least one entry already loaded.
            query.whereLessThan("createdAt", list.last().createdAt).findInBackground { objects, e ->
                if (e == null) {
                    // A full page of 100 means older entries may still exist
                    canGetMore = objects.size == 100
                    list.addAll(objects)
                    sejelAdapter.notifyDataSetChanged()
                } else {
                    canGetMore = true
                }
            }
        }
    }) }

    // Starts true so the first scroll can page. Each response then sets it, for example 100
    // results give true and 37 give false. No limit is set, so Parse's default page of 100
    // applies.
    private var canGetMore = true
    private val parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient()
    // Keeps the current subscription's query so a reload or onDestroy can unsubscribe it.
    private var liveQuery: ParseQuery<Sejel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sejel)

        setSupportActionBar(toolbar)

        sejelRecyclerView.layoutManager = LinearLayoutManager(this)
        sejelRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        sejelRecyclerView.adapter = sejelAdapter

        // Removing the watcher before adding it keeps it attached at most once.
        messageEditText.removeTextChangedListener(messageEditTextListener)
        messageEditText.addTextChangedListener(messageEditTextListener)

        sendImageView.setOnClickListener {
            val message = messageEditText.text.toString()
            // Only completely empty text is ignored, so whitespace-only text is still sent. The
            // field is cleared before the save starts.
            if (message != "") {
                messageEditText.setText("")
                saveNewSejel(message)
            }
        }

        // Each ad that loads is added to the shared ad list and the whole adapter is redrawn. A
        // failed load is ignored, leaving the feed without that ad.
        AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd { ad ->
                    ads.add(ad)
                    sejelAdapter.notifyDataSetChanged()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build().loadAds(AdRequest.Builder().build(), 5)

        getSejelFromServer()
    }

    override fun onDestroy() {
        super.onDestroy()
        liveQuery?.let { parseLiveQueryClient.unsubscribe(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A screen started with request code 1001 that returns result 2001 triggers a full reload,
        // which also resets paging and the subscription.
        if (requestCode == 1001
                && resultCode == 2001) {

            getSejelFromServer()
        }
    }

    private fun getSejelFromServer() {
        val query = ParseQuery(Sejel::class.java)
        query.orderByDescending("createdAt")
        query.include("user")
        query.findInBackground { objects, e ->
            if (e == null) {
                // A full first page of 100 turns paging on. A shorter page turns it off.
                canGetMore = objects.size == 100
                list.clear()
                if (objects != null) {
                    list.addAll(objects)
                }
                sejelAdapter.notifyDataSetChanged()
                // The live subscription starts after the page is shown; a reload replaces it.
                startLiveQuery()
            }
        }
    }

    private fun startLiveQuery() {
        // Drops the previous subscription so reloads do not stack up handlers that would insert
        // each new entry more than once.
        liveQuery?.let { parseLiveQueryClient.unsubscribe(it) }
        val query = ParseQuery.getQuery(Sejel::class.java)
        liveQuery = query
        query.orderByDescending("createdAt")
        val subscriptionHandling = parseLiveQueryClient.subscribe(query)

        subscriptionHandling.handleEvent(
                SubscriptionHandling.Event.CREATE) { _, `object` ->
            runOnUiThread {
                // A created entry with no user is never shown. Otherwise it goes in at index 0
                // only after its user has been fetched, and a failed fetch drops it.
                val user = `object`.user
                if (user != null) {
                    user.fetchInBackground<ParseUser> { _, e: ParseException? ->
                        if (e == null) {
                            list.add(0, `object`)
                            // Moves the adapter's startPosition by one in step with the entry
                            // added at index 0.
                            sejelAdapter.startPosition ++
                            sejelAdapter.notifyItemInserted(0)
                        }
                    }
                }
            }
        }
    }

    private val messageEditTextListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Hides the send button while the field is empty, so the click handler normally sees
            // non-empty text.
            if (messageEditText.text.toString() == "") {
                sendImageView.visibility = View.GONE
            } else {
                sendImageView.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    fun saveNewSejel(message: String) {
        val sejel = Sejel()
        // The name is always empty. The author is whoever is signed in when the entry is saved.
        sejel.name = ""
        sejel.user = ParseUser.getCurrentUser()
        sejel.message = message
        // The list is not updated here; the new entry appears when the live query reports its
        // creation. A failed save is reported.
        sejel.saveInBackground { e ->
            if (e != null) {
                // Here this is the activity, because the callback is a lambda inside saveNewSejel.
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
