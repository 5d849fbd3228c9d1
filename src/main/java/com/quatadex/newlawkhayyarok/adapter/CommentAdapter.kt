/*
 * Shows comments in a RecyclerView, each with its author's name, picture, relative time and text.
 * Tapping the name or the picture opens ProfileActivity with the author's details passed as intent
 * extras. Binding the final row calls getMoreListener so the caller can load more comments.
 */
package com.quatadex.newlawkhayyarok.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.activity.ProfileActivity
import com.quatadex.newlawkhayyarok.library.RelativeTimeTextView
import com.quatadex.newlawkhayyarok.model.Comment
import com.parse.ParseUser
import com.squareup.picasso.Picasso

import java.util.ArrayList

class CommentAdapter(private val commentList: ArrayList<Comment>, private val getMoreListener: () -> Unit) :
    RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_comment, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: CommentViewHolder, position: Int) {
        val comment = commentList[position]
        viewHolder.itemView.findViewById<TextView>(R.id.usernameTextView)?.text = comment.user?.username ?: ""

        // Resets the image first because a recycled row may still show the previous author's
        // picture; if the author has no picture URL, the placeholder stays.
        viewHolder.itemView.findViewById<ImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)
        comment.user?.getParseFile("profile_picture")?.url?.let {
            Picasso.get().load(it).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(viewHolder.itemView.findViewById<ImageView>(R.id.userImageView))
        }

        // Both listeners are reassigned on every bind so a recycled row opens the profile of its
        // current comment; a comment with no user ignores the tap.
        viewHolder.itemView.findViewById<TextView>(R.id.usernameTextView).setOnClickListener { view ->
            comment.user?.let { openUserProfile(it,  view.context) }
        }
        viewHolder.itemView.findViewById<ImageView>(R.id.userImageView).setOnClickListener { view ->
            comment.user?.let { openUserProfile(it, view.context) }
        }

        viewHolder.itemView.findViewById<RelativeTimeTextView>(R.id.commentTimeTextView).setReferenceTime(comment.createdAt.time)
        viewHolder.itemView.findViewById<TextView>(R.id.commentTextView)?.text = comment.message
        // With 10 comments, binding position 9 calls getMoreListener, and it is called again
        // whenever that row is rebound.
        if (position == commentList.size - 1) {
            getMoreListener()
        }
    }

    override fun getItemCount(): Int {
        return commentList.size
    }

    /**
     * Copies the profile fields into extras so ProfileActivity gets them from the intent; a
     * missing picture, country or age is put as null.
     */
    private fun openUserProfile(user: ParseUser, context: Context) {
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra("username", user.username)
        intent.putExtra("imageUrl", user.getParseFile("profile_picture")?.url)
        intent.putExtra("country", user.getString("country"))
        intent.putExtra("age", user.getString("age"))
        // A missing flag counts as enabled
        intent.putExtra(
            "isDMEnabled",
            if (user.containsKey("isDMEnabled")) if (user.getBoolean("isDMEnabled")) 1 else 0 else 1
        )
        intent.putExtra("userObjectId", user.objectId)
        context.startActivity(intent)
    }

    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
