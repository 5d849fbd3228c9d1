/*
 * Lists conversations in a RecyclerView, showing the other participant's picture and name plus the
 * last message and its time. Taps are reported to itemClickListener only as a position, so the
 * caller looks up the conversation in its own list.
 */
package com.quatadex.newlawkhayyarok.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.library.RelativeTimeTextView
import com.quatadex.newlawkhayyarok.model.Conversation
import com.squareup.picasso.Picasso

import java.util.ArrayList

class ConversationAdapter(
    private val conversationList: ArrayList<Conversation>, private val itemClickListener: (itemPosition: Int) -> Unit
) : RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        return ConversationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_conversation,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return conversationList.size
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val otherUser = conversationList[position].otherUser
        // If the other user or the picture URL is missing, let does not run and run sets the
        // placeholder directly; otherwise Picasso shows the placeholder while loading and on
        // error.
        otherUser?.getParseFile("profile_picture")?.url?.let {
            Picasso.get().load(it).error(R.drawable.user_placeholder).placeholder(R.drawable.user_placeholder).into(holder.itemView.findViewById<ImageView>(R.id.userImageView))
        } ?: run {
            holder.itemView.findViewById<ImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)
        }
        holder.itemView.findViewById<TextView>(R.id.usernameTextView).text =
            otherUser?.username ?: ""
        // The time shown is the conversation's updatedAt.
        holder.itemView.findViewById<RelativeTimeTextView>(R.id.lastMessageTimeTextView)
            .setReferenceTime(conversationList[position].updatedAt.time)
        holder.itemView.findViewById<TextView>(R.id.lastMessageTextView).text =
            conversationList[position].lastMessage ?: ""
        // The position is captured when the row is bound, so it matches the list as it was at that
        // bind.
        holder.itemView.setOnClickListener {
            itemClickListener(position)
        }
    }

    class ConversationViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
