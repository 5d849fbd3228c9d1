/*
 * Part of the LiveQuery client stand-in (see ParseLiveQueryClient.kt): the handlers of one
 * subscription.
 */
package com.parse.livequery

import com.parse.ParseObject
import com.parse.ParseQuery
import java.util.concurrent.CopyOnWriteArrayList

class SubscriptionHandling<T : ParseObject> internal constructor(internal val query: ParseQuery<T>) {

    enum class Event { CREATE }

    private val handlers = CopyOnWriteArrayList<Pair<Event, (ParseQuery<T>, T) -> Unit>>()

    /** handler runs on the client's socket thread with each object that the event brings. */
    fun handleEvent(event: Event, handler: (query: ParseQuery<T>, `object`: T) -> Unit): SubscriptionHandling<T> {
        handlers.add(event to handler)
        return this
    }

    internal fun deliver(event: Event, `object`: T) {
        handlers.filter { it.first == event }.forEach { it.second(query, `object`) }
    }
}
