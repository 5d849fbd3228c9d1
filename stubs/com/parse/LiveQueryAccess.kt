/*
 * Part of the LiveQuery client stand-in in com.parse.livequery (no registry here serves a LiveQuery
 * client). It reads the Parse setup and codes queries and objects the way the Parse SDK itself
 * does, through members that the SDK keeps to this package.
 */
package com.parse

import org.json.JSONObject

object LiveQueryAccess {

    /** The LiveQuery server listens on the Parse server's own address, over ws:// or wss://. */
    fun url(): String = ParsePlugins.get().configuration().server.replaceFirst("http", "ws")

    fun applicationId(): String = ParsePlugins.get().applicationId()

    fun clientKey(): String? = ParsePlugins.get().clientKey()

    /** The query's constraints as the REST API gets them, pointers as {"__type": "Pointer", ..}. */
    fun where(query: ParseQuery<*>): JSONObject =
        query.builder.build().toJSON(PointerEncoder.get()).optJSONObject("where") ?: JSONObject()

    /** An object as the server sends it, made into the ParseObject subclass registered for its class. */
    fun <T : ParseObject> decode(json: JSONObject): T =
        ParseObject.fromJSON(json, json.getString("className"), ParseDecoder.get())
}
