/*
 * Plays one video in a VideoView, with playback controls anchored to it, and starts playing as
 * soon as the screen is created.
 */
package com.quatadex.newlawkhayyarok.activity

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.quatadex.newlawkhayyarok.BaseActivity
import com.quatadex.newlawkhayyarok.R

/**
 * Plays the video whose address VideoAdapter puts in the "videoUrl" extra.
 */
class PlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setMediaController(MediaController(this).apply { setAnchorView(videoView) })
        // Without the extra no uri is set, so start has nothing to play.
        intent.getStringExtra("videoUrl")?.let { videoView.setVideoURI(Uri.parse(it)) }
        videoView.start()
    }
}
