/*
 * Shows the current user's conversations in a list and opens a chat when one is tapped. The
 * fragment passes itself to the adapter as the position callback. The adapter reads the same list
 * object that the view model refills, so a finished load only needs a change notification. The
 * empty-state texts are set before the first load and again after each load.
 */
package com.quatadex.newlawkhayyarok.ui.conversations

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatadex.newlawkhayyarok.ChatActivity
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.adapter.ConversationAdapter
import com.quatadex.newlawkhayyarok.application.Const

/**
 * Implementing Function1 lets the fragment itself be handed to the adapter as the tap handler,
 * taking a list position.
 */
class ConversationsFragment : Fragment(), Function1<Int, Unit> {
    companion object {
        fun newInstance() = ConversationsFragment()
    }

    override fun invoke(position: Int) {
        // The position indexes the view model's list, the same list the adapter shows, so they
        // match as long as the adapter was notified after the last refill.
        val conversation = viewModel.conversationList.get(position)
        val i = Intent(activity, ChatActivity::class.java)
        i.putExtra(Const.EXTRAS_TO_CHAT_CONVERSATION_ID, conversation.objectId)

        // A conversation with no loaded other user still opens, with an empty username extra.
        i.putExtra(Const.EXTRAS_TO_CHAT_USERNAME,
            conversation.otherUser?.username?: ""
        )
        startActivity(i)
    }

    var conversationAdapter :  ConversationAdapter? = null

    private lateinit var viewModel: ConversationsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.conversations_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the loaded list outlives a configuration change while the
        // fragment is kept.
        viewModel = ViewModelProvider(this).get(ConversationsViewModel::class.java)

        conversationAdapter = ConversationAdapter(viewModel.conversationList, this)
        requireView().findViewById<RecyclerView>(R.id.conversationRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.conversationRecyclerView).adapter = conversationAdapter

        setupMessageView()

        // done runs after both success and failure; the isAdded check skips view work once the
        // fragment has left its activity.
        viewModel.getConversations {
            if (isAdded) {
                setupMessageView()

                conversationAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun setupMessageView() {
        if (viewModel.conversationList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.noMessageTitleTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noMessageTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.messagesWillAppearTextView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.noMessageTitleTextView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.noMessageTextView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.messagesWillAppearTextView).visibility = View.GONE
        }
    }
}
