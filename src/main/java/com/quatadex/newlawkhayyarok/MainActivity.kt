package com.quatadex.newlawkhayyarok

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.quatadex.newlawkhayyarok.activity.SejelActivity
import com.quatadex.newlawkhayyarok.activity.UserVoteActivity
import com.quatadex.newlawkhayyarok.activity.VideoActivity
import com.quatadex.newlawkhayyarok.activity.VoteActivity
import com.quatadex.newlawkhayyarok.ui.conversations.ConversationsFragment
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: signs the user in, as an anonymous Parse user when nobody is signed in yet, then
 * shows the conversations and opens the other screens, which all need a signed-in user.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        if (ParseUser.getCurrentUser() != null) {
            onSignedIn(savedInstanceState)
        } else {
            ParseAnonymousUtils.logIn { _, e ->
                if (e == null) {
                    onSignedIn(savedInstanceState)
                } else {
                    Toast.makeText(this, getString(R.string.error) + " " + e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun onSignedIn(savedInstanceState: Bundle?) {
        voteButton.setOnClickListener { startActivity(Intent(this, VoteActivity::class.java)) }
        userVoteButton.setOnClickListener { startActivity(Intent(this, UserVoteActivity::class.java)) }
        sejelButton.setOnClickListener { startActivity(Intent(this, SejelActivity::class.java)) }
        videoButton.setOnClickListener { startActivity(Intent(this, VideoActivity::class.java)) }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ConversationsFragment.newInstance())
                .commit()
        }
    }
}
