/*
 * Shows one conversation's messages and lets the user send new ones. onActivityCreated sets the
 * view model's conversationId from the activity's intent and passes the view model's messageList
 * to ChatAdapter. The view model fills that list, and the fragment only tells the adapter what
 * changed. The first load must finish before the live query starts. Live messages are inserted at
 * position 0 on the UI thread.
 */
package com.quatadex.newlawkhayyarok.ui.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.adapter.ChatAdapter
import com.quatadex.newlawkhayyarok.application.Const

class ChatFragment : Fragment() {

    companion object {
        fun newInstance() = ChatFragment()
    }

    private lateinit var viewModel: ChatViewModel
    var chatAdapter: ChatAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        // This is null if the activity was started without this extra.
        viewModel.conversationId = activity?.intent?.getStringExtra(Const.EXTRAS_TO_CHAT_CONVERSATION_ID)
        // The lambda given to the adapter loads more messages into the same list and then redraws
        // every row.
        chatAdapter = ChatAdapter(viewModel.messageList) {
            viewModel.getMoreConversationMessages {
                chatAdapter?.notifyDataSetChanged()
            }
        }
        // reverseLayout is true, so position 0 sits at the bottom. The newest message, at index 0,
        // shows last.
        requireView().findViewById<RecyclerView>(R.id.chatRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        requireView().findViewById<RecyclerView>(R.id.chatRecyclerView).adapter = chatAdapter
        // Starting the live query only in this callback keeps live inserts from arriving before
        // the first page is in the list.
        viewModel.getConversationMessages {
            chatAdapter?.notifyDataSetChanged()
            startLiveQuery()
        }
        // Removing the watcher first keeps at most one registration of it on the field.
        requireView().findViewById<EditText>(R.id.messageEditText).removeTextChangedListener(messageEditTextListener)
        requireView().findViewById<EditText>(R.id.messageEditText).addTextChangedListener(messageEditTextListener)
        requireView().findViewById<ImageView>(R.id.sendImageView).setOnClickListener {
            val messageText = requireView().findViewById<EditText>(R.id.messageEditText).text.toString()
            if (messageText != "") {
                viewModel.sendNewMessage(messageText)
                // Clearing the field fires the watcher, which hides the send button again.
                requireView().findViewById<EditText>(R.id.messageEditText).setText("")
            }
        }
    }

    // Shows the send button only while the message field has text
    private val messageEditTextListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (requireView().findViewById<EditText>(R.id.messageEditText).text.toString() == "") {
                requireView().findViewById<ImageView>(R.id.sendImageView).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.sendImageView).visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    private fun startLiveQuery() {
        viewModel.startLiveQuery {
            activity?.runOnUiThread {
                chatAdapter?.notifyItemInserted(0)
                requireView().findViewById<RecyclerView>(R.id.chatRecyclerView).scrollToPosition(0)
            }
        }
    }


}
