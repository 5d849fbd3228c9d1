/*
 * Runs once when the app process starts, before any screen is created. It registers each Parse
 * model subclass and then connects the Parse client to the server whose application id, client key
 * and address come from string resources.
 */
package com.quatadex.newlawkhayyarok.application

import android.app.Application
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.model.AdObject
import com.quatadex.newlawkhayyarok.model.Chat
import com.quatadex.newlawkhayyarok.model.Comment
import com.quatadex.newlawkhayyarok.model.Conversation
import com.quatadex.newlawkhayyarok.model.Sejel
import com.quatadex.newlawkhayyarok.model.UserVote
import com.quatadex.newlawkhayyarok.model.Video
import com.quatadex.newlawkhayyarok.model.Vote
import com.parse.Parse
import com.parse.ParseObject

/**
 * Connects Parse to the server named in the settings resources and registers the model classes,
 * so queries hand back Vote, Chat and the others rather than plain ParseObjects.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()

        // Subclasses are registered before Parse.initialize, the order the Parse SDK expects. A
        // model class not listed here cannot be handed back as its own type.
        ParseObject.registerSubclass(AdObject::class.java)
        ParseObject.registerSubclass(Chat::class.java)
        ParseObject.registerSubclass(Comment::class.java)
        ParseObject.registerSubclass(Conversation::class.java)
        ParseObject.registerSubclass(Sejel::class.java)
        ParseObject.registerSubclass(UserVote::class.java)
        ParseObject.registerSubclass(Video::class.java)
        ParseObject.registerSubclass(Vote::class.java)

        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build()
        )
    }
}
