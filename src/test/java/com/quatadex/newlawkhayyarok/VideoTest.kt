/*
 * Checks the video list against the backend: 100 videos per page shown newest first, the second
 * page loading when row 99 binds, and the play button opening PlayerActivity on that row's video.
 */
package com.quatadex.newlawkhayyarok

import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.quatadex.newlawkhayyarok.activity.PlayerActivity
import com.quatadex.newlawkhayyarok.activity.VideoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

class VideoTest : BackendTest() {

    @Test
    fun listsVideosNewestFirstAndPlaysOne() {
        purge("Video")
        // Video i gets viewCount "ik" and its own url, so the row text and the player's URI show
        // which video a row holds; Video 101, made last, comes first with "101k".
        for (i in 1..101) {
            create("Video", JSONObject().put("title", "Video $i").put("viewCount", "${i}k")
                .put("url", "http://127.0.0.1:1337/v$i.mp4").put("thumbnailUrl", "http://127.0.0.1:1337/v$i.png"))
        }
        val activity = openFromLauncher<VideoActivity>(R.id.videoButton)
        val list = activity.findViewById<RecyclerView>(R.id.videoRecyclerView)
        waitFor("the first page") { activity.list.size == 100 }
        bind(list, 0)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Video 101", text(row, R.id.videoNameTextView))
        assertEquals("101k", text(row, R.id.videoViewsTextView))

        bind(list, 99)
        waitFor("the second page") { activity.list.size == 101 }
        assertEquals("Video 1", activity.list.last().title)

        bind(list, 0)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.playImageView).performClick()
        val player = next<PlayerActivity>(activity)
        val video = shadowOf(player.findViewById<VideoView>(R.id.videoView))
        assertEquals("http://127.0.0.1:1337/v101.mp4", video.videoURIString)
        // The player's VideoView has been given the first row's url and started.
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }
}
