/*
 * Stand-in for the Parse LiveQuery Android client, which no registry here serves: a small working
 * client over OkHttp's WebSocket (OkHttp comes with the Parse SDK). It speaks the LiveQuery protocol
 * of Parse Server: it connects with the app id, client key and the current user's session token,
 * subscribes with the query's class name and constraints, and hands each created object to the
 * subscription's handlers as the registered ParseObject subclass. Only what the app calls is here.
 */
package com.parse.livequery

import android.util.Log
import com.parse.LiveQueryAccess
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

interface ParseLiveQueryClient {

    fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T>

    /** Ends the subscriptions made with query: their handlers get no more events. */
    fun <T : ParseObject> unsubscribe(query: ParseQuery<T>)

    object Factory {
        /** A client of the LiveQuery server at the Parse server's address; it connects on its first subscription. */
        fun getClient(): ParseLiveQueryClient = WebSocketClient(LiveQueryAccess.url())
    }
}

private class WebSocketClient(private val url: String) : ParseLiveQueryClient {

    private val subscriptions = HashMap<Int, SubscriptionHandling<*>>()
    // Subscriptions wait here until the server has answered the connect message.
    private val waiting = ArrayList<String>()
    private var socket: WebSocket? = null
    private var connected = false
    private var lastRequestId = 0

    @Synchronized
    override fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T> {
        val requestId = ++lastRequestId
        val handling = SubscriptionHandling(query)
        subscriptions[requestId] = handling

        val message = JSONObject()
            .put("op", "subscribe")
            .put("requestId", requestId)
            .put("query", JSONObject().put("className", query.className).put("where", LiveQueryAccess.where(query)))
            .putOpt("sessionToken", ParseUser.getCurrentUser()?.sessionToken)
            .toString()
        if (connected) socket?.send(message) else waiting.add(message)
        if (socket == null) connect()
        return handling
    }

    @Synchronized
    override fun <T : ParseObject> unsubscribe(query: ParseQuery<T>) {
        subscriptions.filterValues { it.query === query }.keys.forEach { requestId ->
            subscriptions.remove(requestId)
            val message = JSONObject().put("op", "unsubscribe").put("requestId", requestId).toString()
            if (connected) socket?.send(message) else waiting.add(message)
        }
    }

    private fun connect() {
        val connect = JSONObject()
            .put("op", "connect")
            .put("applicationId", LiveQueryAccess.applicationId())
            .putOpt("clientKey", LiveQueryAccess.clientKey())
            .putOpt("sessionToken", ParseUser.getCurrentUser()?.sessionToken)
            .toString()
        socket = httpClient.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send(connect)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                onServerMessage(webSocket, JSONObject(text))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.w(TAG, "LiveQuery connection to $url failed", t)
            }
        })
    }

    private fun onServerMessage(webSocket: WebSocket, message: JSONObject) {
        when (message.optString("op")) {
            "connected" -> synchronized(this) {
                connected = true
                waiting.forEach { webSocket.send(it) }
                waiting.clear()
            }
            "create" -> {
                val handling = synchronized(this) { subscriptions[message.getInt("requestId")] }
                @Suppress("UNCHECKED_CAST")
                (handling as SubscriptionHandling<ParseObject>?)?.deliver(
                    SubscriptionHandling.Event.CREATE,
                    LiveQueryAccess.decode(message.getJSONObject("object"))
                )
            }
            "error" -> Log.w(TAG, "LiveQuery error: $message")
        }
    }

    private companion object {
        const val TAG = "ParseLiveQueryClient"
        val httpClient = OkHttpClient()
    }
}
