package com.quatadex.newlawkhayyarok

import android.os.Bundle
import com.quatadex.newlawkhayyarok.application.Const
import com.quatadex.newlawkhayyarok.ui.chat.ChatFragment
import kotlinx.android.synthetic.main.activity_chat.*

/**
 * Hosts ChatFragment, which reads the conversation id from this activity's intent, and is titled
 * with the other user's name.
 */
class ChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        setSupportActionBar(toolbar)
        supportActionBar?.title = intent.getStringExtra(Const.EXTRAS_TO_CHAT_USERNAME) ?: ""

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ChatFragment.newInstance())
                .commit()
        }
    }
}
