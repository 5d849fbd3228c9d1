/*
 * Shows a list of Video entries as rows with a thumbnail, title and view count. Tapping the play
 * button opens PlayerActivity with that video's URL. Binding the last row calls getMoreListener so
 * the caller can fetch and append more entries.
 */
package com.quatadex.newlawkhayyarok.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.activity.PlayerActivity
import com.quatadex.newlawkhayyarok.model.Video
import com.squareup.picasso.Picasso

class VideoAdapter(private val list: ArrayList<Video>, val getMoreListener:() -> Unit): RecyclerView.Adapter<VideoAdapter.VideoViewHolder>(){
    override fun onBindViewHolder(viewHolder: VideoViewHolder, position: Int) {
        // Transparent placeholder and error images clear a recycled row's old thumbnail while the
        // new one loads, or when loading fails.
        Picasso.get().load(list[position].imageUrl)
            .error(android.R.color.transparent)
            .placeholder(android.R.color.transparent)
            .into(viewHolder.itemView.findViewById<ImageView>(R.id.videoImageView))

        viewHolder.itemView.findViewById<ImageView>(R.id.playImageView)?.apply {
            setOnClickListener {
                val intent = Intent(it.context, PlayerActivity::class.java)
                intent.putExtra("videoUrl", list[position].url)
                it.context.startActivity(intent)
            }
        }

        // Safe calls skip these views when the layout lacks them.
        viewHolder.itemView.findViewById<TextView>(R.id.videoNameTextView)?.apply {
            text = list[position].title
        }
        viewHolder.itemView.findViewById<TextView>(R.id.videoViewsTextView)?.apply {
            text = list[position].viewCount
        }

        // Binding the last row requests the next page from the caller.
        if (position == list.size - 1) {
            getMoreListener()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_video, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class VideoViewHolder(view: View): RecyclerView.ViewHolder(view)
}
