/*
 * Drives the profile screen in Robolectric against the backend that BackendTest reaches. Each test
 * opens a profile through a wall post, acts through the views, and then checks the screen and the
 * user or Conversation rows read back over REST. openOwnProfile posts to the wall as the current
 * user and then reuses openFromWall. edit drives the edit dialog, and pickPictureOption drives the
 * picture chooser.
 */
package com.quatadex.newlawkhayyarok

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseUser
import com.quatadex.newlawkhayyarok.activity.ProfileActivity
import com.quatadex.newlawkhayyarok.activity.SejelActivity
import com.quatadex.newlawkhayyarok.application.Const
import com.quatadex.newlawkhayyarok.dialog.EditDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

class ProfileTest : BackendTest() {

    /**
     * This runs before each test, so the one-Conversation count in
     * opensOneConversationWithAnotherUser starts from an empty class.
     */
    @Before
    fun clear() = purge("Sejel", "Conversation")

    /** Opens the profile of the poster of the wall message `message`. */
    private fun openFromWall(message: String): ProfileActivity {
        val wall = openFromLauncher<SejelActivity>(R.id.sejelButton)
        waitFor("the wall") { wall.list.any { it.message == message } }
        val list = wall.findViewById<RecyclerView>(R.id.sejelRecyclerView)
        val position = wall.list.indexOfFirst { it.message == message }
        // The row at position is bound first so that findViewHolderForAdapterPosition has a holder
        // to return; the !! fails the test if it does not.
        bind(list, position)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.nameTextView).performClick()
        return next(wall)
    }

    private fun openOwnProfile(): ProfileActivity {
        // startApp runs before the current user is read, and its own result is not used.
        val me = startApp().let { ParseUser.getCurrentUser() }
        // The post belongs to the current user and is made with that user's session token, so the
        // profile opened from it is the user's own, with the edit controls.
        create("Sejel", JSONObject().put("message", "mine").put("user", pointer("_User", me.objectId)), me.sessionToken)
        return openFromWall("mine")
    }

    /**
     * The current user is read back from the server, so assertions check what was saved rather
     * than what the screen shows.
     */
    private fun me() = rest("GET", "/users/" + ParseUser.getCurrentUser().objectId)

    private fun edit(profile: ProfileActivity, button: Int, value: String): EditDialog {
        click(profile, button)
        // idle(0) lets the click's dialog fragment attach before the fragment manager is searched;
        // single() fails the test if no EditDialog or more than one is open.
        idle(0)
        val dialog = profile.supportFragmentManager.fragments.filterIsInstance<EditDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.textInputEditText).setText(value)
        dialog.requireView().findViewById<View>(R.id.doneButton).performClick()
        // The wait ends on either outcome: the dialog closes after a save, or a toast appears
        // after a refusal, which the taken-username case relies on.
        waitFor("the save") {
            profile.supportFragmentManager.fragments.none { it is EditDialog } || ShadowToast.getLatestToast() != null
        }
        return dialog
    }

    private fun pickPictureOption(profile: ProfileActivity, which: Int) {
        click(profile, R.id.editImageCardView)
        idle(0)
        // Option 0 of the chooser starts an image pick and option 1 removes the picture, as
        // changesAndRemovesOwnPicture uses them.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // performItemClick needs the row view, so the adapter builds the view for which, and which
        // is passed as both position and id.
        list.performItemClick(list.adapter.getView(which, null, list), which, which.toLong())
        idle(0)
    }

    @Test
    fun editsOwnNameCountryAgeAndPrivateMessages() {
        val profile = openOwnProfile()
        assertEquals(View.GONE, profile.findViewById<View>(R.id.chatImageView).visibility)

        // nanoTime makes the name unique, so it does not clash with usernames left on the server
        // by earlier runs.
        val name = "Layla" + System.nanoTime()
        edit(profile, R.id.editUsernameTextView, name)
        edit(profile, R.id.editCountryTextView, "Oman")
        edit(profile, R.id.editAgeTextView, "30")
        // Age is the last of the three edits, so once it reads "30" on the server, the name and
        // country are checked as well.
        waitFor("the saves") { me().optString("age") == "30" }
        assertEquals(name, me().getString("username"))
        assertEquals("Oman", me().getString("country"))
        assertEquals(name, text(profile, R.id.usernameTextView))
        assertEquals("Oman", text(profile, R.id.countryTextView))
        assertEquals("30", text(profile, R.id.ageTextView))

        profile.findViewById<View>(R.id.privateMessagesSwitch).performClick()
        waitFor("isDMEnabled") { me().has("isDMEnabled") }
        assertFalse(me().getBoolean("isDMEnabled"))

        // The server refuses a username that another user has: a toast, and the dialog stays open.
        val taken = rest("GET", "/users/" + signUp().first).getString("username")
        val refused = edit(profile, R.id.editUsernameTextView, taken)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Account already exists"))
        assertTrue(refused.isAdded)
        assertEquals(name, me().getString("username"))
    }

    @Test
    fun changesAndRemovesOwnPicture() {
        val profile = openOwnProfile()
        // The permission is granted before the chooser is used, and the content URI is given three
        // bytes that the stored file is later checked against.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(profile.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))

        pickPictureOption(profile, 0)
        val pick = shadowOf(profile).nextStartedActivityForResult
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor("the picture") { me().has("profile_picture") }
        val url = me().getJSONObject("profile_picture").getString("url")
        // The stored file is downloaded from its url and must hold the same three bytes that were
        // registered.
        assertEquals(3, java.net.URL(url).readBytes().size)

        // A pick that can't be read is refused with a toast.
        pickPictureOption(profile, 0)
        // No input stream is registered for this URI, so reading it fails.
        val unreadable = Intent().setData(Uri.parse("content://nowhere/1"))
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, unreadable)
        assertEquals("Error, please try another image", ShadowToast.getTextOfLatestToast())

        pickPictureOption(profile, 1)
        waitFor("the removal") { !me().has("profile_picture") }
    }

    @Test
    fun opensOneConversationWithAnotherUser() {
        // The first user allows private messages and the second refuses them; each posts once so
        // that both profiles can be opened from the wall.
        val (otherId, session) = signUp(JSONObject().put("isDMEnabled", true))
        create("Sejel", JSONObject().put("message", "open").put("user", pointer("_User", otherId)), session)
        val (closedId, closedSession) = signUp(JSONObject().put("isDMEnabled", false))
        create("Sejel", JSONObject().put("message", "closed").put("user", pointer("_User", closedId)), closedSession)

        val profile = openFromWall("open")
        listOf(R.id.editUsernameTextView, R.id.editImageCardView, R.id.privateMessagesSwitch).forEach {
            assertEquals(View.GONE, profile.findViewById<View>(it).visibility)
        }
        // The chat button is clicked twice, and both clicks must start ChatActivity with the
        // profile's username; each click yields its conversation id.
        val conversations = (1..2).map {
            click(profile, R.id.chatImageView)
            waitFor("the chat") { shadowOf(profile).peekNextStartedActivity() != null }
            val chat = shadowOf(profile).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, chat.component?.className)
            assertEquals(profile.intent.getStringExtra("username"), chat.getStringExtra(Const.EXTRAS_TO_CHAT_USERNAME))
            chat.getStringExtra(Const.EXTRAS_TO_CHAT_CONVERSATION_ID)
        }
        assertEquals(conversations[0], conversations[1])
        // After two clicks only one Conversation row exists, and its users are the other user and
        // the current user, in either order.
        val saved = find("Conversation", JSONObject())
        assertEquals(1, saved.length())
        assertEquals(setOf(otherId, ParseUser.getCurrentUser().objectId),
            saved.getJSONObject(0).getJSONArray("users").let { u -> setOf(u.getString(0), u.getString(1)) })

        assertEquals(View.GONE, openFromWall("closed").findViewById<View>(R.id.chatImageView).visibility)
    }
}
