/*
 * Renders chat messages in a RecyclerView, picking one of two row layouts depending on whether the
 * sender is the signed-in Parse user. getItemViewType decides the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only the views that exist in that
 * layout. Binding the final row calls moreListener, so the caller can fetch further messages as
 * the user scrolls to the end.
 */
package com.quatadex.newlawkhayyarok.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.library.RelativeTimeTextView
import com.quatadex.newlawkhayyarok.model.Chat
import com.parse.ParseUser

import java.util.ArrayList

class ChatAdapter(private val messageList: ArrayList<Chat>, private val moreListener: () -> Unit) :
    RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    /**
     * View type codes returned by getItemViewType; any type other than VIEW_TYPE_CURRENT is
     * inflated with the other-user layout.
     */
    val VIEW_TYPE_OTHER = 1001
    val VIEW_TYPE_CURRENT = 1002

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val viewHolder: ChatViewHolder

        if (viewType == VIEW_TYPE_CURRENT) {
            viewHolder = ChatViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_message_current, parent, false)
            )
        } else {
            viewHolder = ChatViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_message_other, parent, false)
            )
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = messageList[position]
        // Branches on the same type used at creation, so the IDs looked up here exist in the
        // inflated row; current-user rows have no username view.
        when (getItemViewType(position)) {
            VIEW_TYPE_CURRENT -> {
                holder.itemView.findViewById<TextView>(R.id.currentMessageTextView).text = chat.message
                holder.itemView.findViewById<RelativeTimeTextView>(R.id.currentMessageTimeTextView)
                    .setReferenceTime(chat.createdAt.time)
            }
            else -> {
                // A missing sender shows an empty name instead of failing.
                holder.itemView.findViewById<TextView>(R.id.usernameTextView).text = (chat.sender?.username ?: "")
                holder.itemView.findViewById<TextView>(R.id.otherMessageTextView).text = chat.message
                holder.itemView.findViewById<RelativeTimeTextView>(R.id.otherMessageTimeTextView)
                    .setReferenceTime(chat.createdAt.time)
            }
        }

        // With 20 messages, binding position 19 calls moreListener, and it is called again each
        // time that row is rebound.
        if (position == messageList.size-1) {
            moreListener()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val chat = messageList[position]
        // Compares by objectId rather than by object identity, so a separately fetched copy of the
        // current user still counts as the current user.
        return if (chat.sender?.objectId == ParseUser.getCurrentUser().objectId) VIEW_TYPE_CURRENT
        else VIEW_TYPE_OTHER
    }

    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
