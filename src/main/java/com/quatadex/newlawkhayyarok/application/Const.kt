package com.quatadex.newlawkhayyarok.application

/**
 * Extras that ChatActivity reads: the conversation to open and the name to show as its title.
 */
object Const {
    const val EXTRAS_TO_CHAT_CONVERSATION_ID = "conversationObjectId"
    const val EXTRAS_TO_CHAT_USERNAME = "username"
}
