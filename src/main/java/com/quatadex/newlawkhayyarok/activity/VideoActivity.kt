/*
 * Shows videos newest first in a RecyclerView and loads more in pages. getVideoFromServer fetches
 * the first batch. The activity itself is the () -> Unit callback given to VideoAdapter, and
 * invoke fetches videos created before the last loaded one and appends them. canGetMore is shared
 * by both paths and stops paging once a batch holds anything other than exactly 100 rows.
 */
package com.quatadex.newlawkhayyarok.activity

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.quatadex.newlawkhayyarok.BaseActivity
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.adapter.VideoAdapter
import com.quatadex.newlawkhayyarok.model.Video
import com.google.android.gms.ads.AdRequest
import com.parse.ParseQuery
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity(), (() -> Unit) {

    val list = ArrayList<Video>()
    // The adapter is given this same list, so changes to it followed by notifyDataSetChanged show
    // up on screen.
    val adapter = VideoAdapter(list, this)
    var canGetMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        setSupportActionBar(toolbar)

        videoRecyclerView.layoutManager = LinearLayoutManager(this)
        videoRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )
        )
        videoRecyclerView.adapter = adapter

        adView.loadAd(AdRequest.Builder().build())

        getVideoFromServer()
    }

    // Called by the adapter to load the next page of older videos
    override fun invoke() {
        if (canGetMore) {
            val videoQuery = ParseQuery<Video>(Video::class.java)
            videoQuery.orderByDescending("createdAt")
            // The createdAt of the last loaded video is the cursor; with newest-first order, this
            // returns the next older page.
            videoQuery.whereLessThan("createdAt", list.last().createdAt)
            videoQuery.findInBackground { videos, e ->
                if (e == null) {
                    // A batch of 100 keeps paging on, and a batch of 37 turns it off for good.
                    canGetMore = videos.size == 100

                    list.addAll(videos)

                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun getVideoFromServer() {
        val videoQuery = ParseQuery<Video>(Video::class.java)
        videoQuery.orderByDescending("createdAt")
        videoQuery.findInBackground { videos, e ->
            if (e == null) {
                canGetMore = videos.size == 100

                // The list is replaced rather than appended to, so this always restarts from the
                // newest video.
                list.clear()
                list.addAll(videos)

                adapter.notifyDataSetChanged()
            }
        }
    }
}
