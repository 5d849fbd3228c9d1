package com.quatadex.newlawkhayyarok.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseQuery
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.adapter.CommentAdapter
import com.quatadex.newlawkhayyarok.model.Comment
import com.quatadex.newlawkhayyarok.model.Vote

/**
 * The comments of one vote, newest first, a page at a time: CommentAdapter asks for the next page
 * when the last row is bound.
 */
class CommentListDialogFragment : DialogFragment() {

    companion object {
        const val COMMENTS_PER_PAGE = 20

        fun newInstance(vote: Vote) = CommentListDialogFragment().apply { this.vote = vote }
    }

    private var vote: Vote? = null
    private val commentList = arrayListOf<Comment>()
    private val commentAdapter = CommentAdapter(commentList) { getComments() }

    // False while a page is loading and after a page came back short.
    private var canGetMore = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_comment_list, container, false)
        view.findViewById<RecyclerView>(R.id.commentRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = commentAdapter
        }
        getComments()
        return view
    }

    private fun getComments() {
        if (!canGetMore) return
        canGetMore = false

        val keys = Comment()
        val query = ParseQuery(Comment::class.java)
        query.whereEqualTo(keys.KEY_VOTE, vote)
        query.include(keys.KEY_USER)
        query.orderByDescending("createdAt")
        query.limit = COMMENTS_PER_PAGE
        // The oldest comment shown is the cursor of the next page.
        commentList.lastOrNull()?.let { query.whereLessThan("createdAt", it.createdAt) }
        query.findInBackground { comments, e ->
            if (e == null) {
                canGetMore = comments.size == COMMENTS_PER_PAGE
                commentList.addAll(comments)
                commentAdapter.notifyDataSetChanged()
            }
        }
    }
}
