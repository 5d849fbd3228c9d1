/*
 * Checks the wall screen against the backend. It covers the first page of 100 posts shown newest
 * first and the rest loading when the last row binds. It also covers the ad slot on every fifth
 * row, sending and receiving posts live, a refused send, a reload, and opening a poster's profile.
 */
package com.quatadex.newlawkhayyarok

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quatadex.newlawkhayyarok.activity.ProfileActivity
import com.quatadex.newlawkhayyarok.activity.SejelActivity
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SejelTest : BackendTest() {

    @Test
    fun pagesSendsAndReceivesLiveNewestFirst() {
        purge("Sejel")
        val (userId, session) = signUp(JSONObject().put("country", "Qatar").put("isDMEnabled", true))
        // 101 posts fill one page of 100 plus one more; m101 is created last and so is listed
        // first.
        for (i in 1..101) create("Sejel", JSONObject().put("message", "m$i").put("user", pointer("_User", userId)), session)
        val activity = openFromLauncher<SejelActivity>(R.id.sejelButton)
        val list = activity.findViewById<RecyclerView>(R.id.sejelRecyclerView)
        waitFor("the first page") { activity.list.size == 100 }
        assertEquals("m101", activity.list.first().message)

        bind(list, 0)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("m101", text(row, R.id.messageTextView))
        // Binding row 99, the last row of the first page, brings in a second page that holds only
        // m1, for 101 in all.
        bind(list, 99)
        waitFor("the second page") { activity.list.size == 101 }
        assertEquals("m1", activity.list.last().message)

        // Every 5th row holds an ad slot, which stays hidden: no ad is served.
        fun adSlot() = list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.adTemplateView).visibility
        bind(list, 5)
        assertEquals(View.GONE, adSlot())
        // With one ad loaded, the first ad row shows it.
        @Suppress("UNCHECKED_CAST")
        val ads = SejelActivity::class.java.getDeclaredField("ads").apply { isAccessible = true }.get(activity) as ArrayList<UnifiedNativeAd>
        ads.add(object : UnifiedNativeAd() {})
        activity.sejelAdapter.notifyDataSetChanged()
        bind(list, 5)
        assertEquals(View.VISIBLE, adSlot())

        idle(1500) // the live subscription starts after the first page
        activity.findViewById<EditText>(R.id.messageEditText).setText("hello wall")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sendImageView).visibility)
        click(activity, R.id.sendImageView)
        waitFor("the sent message, live") { activity.list.first().message == "hello wall" }
        create("Sejel", JSONObject().put("message", "from Qatar").put("user", pointer("_User", userId)), session)
        waitFor("the other user's message, live") { activity.list.first().message == "from Qatar" }
        // The 101 loaded posts plus the sent post and the post created on the server give 103.
        assertEquals(103, activity.list.size)

        // A message that the server refuses is reported.
        refusingCreate("Sejel") {
            activity.findViewById<EditText>(R.id.messageEditText).setText("refused")
            click(activity, R.id.sendImageView)
            waitFor("the toast") { ShadowToast.getLatestToast() != null }
        }
        assertEquals("Error", ShadowToast.getTextOfLatestToast())

        // A reload keeps one live subscription: each new message comes once.
        shadowOf(activity).callOnActivityResult(1001, 2001, null)
        waitFor("the reload") { activity.list.size == 100 }
        idle(1500)
        create("Sejel", JSONObject().put("message", "once").put("user", pointer("_User", userId)), session)
        waitFor("the message, live") { activity.list.first().message == "once" }
        // This idle gives a second delivery of the same post time to arrive before the count is
        // taken.
        idle(1000)
        assertEquals(1, activity.list.count { it.message == "once" })

        bind(list, 0)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.nameTextView).performClick()
        val profile = next<ProfileActivity>(activity)
        // The poster signed up with country Qatar and isDMEnabled true, so the profile shows that
        // country and the chat button.
        assertEquals("Qatar", text(profile, R.id.countryTextView))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.chatImageView).visibility)
    }
}
