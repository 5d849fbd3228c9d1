package com.quatadex.newlawkhayyarok

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseAnonymousUtils
import com.parse.ParseTestReset
import com.parse.ParseUser
import com.squareup.picasso.PicassoProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Tests of the app on the backend that server/start.sh runs. Test data goes in through the REST
 * API as another client would; the master key only clears classes and sets who may create in them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {

    @Before
    fun startHost() {
        // The host creates the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.quatadex.newlawkhayyarok.com.squareup.picasso")
    }

    @After
    fun stopParse() = ParseTestReset.reset()

    /** Runs the main looper, where Parse calls back, until condition holds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(20)
        }
    }

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the app from its launcher and waits until it has signed the user in. */
    fun startApp(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("sign-in") { ParseUser.getCurrentUser()?.objectId != null && main.supportFragmentManager.fragments.isNotEmpty() }
        return main
    }

    /** Signs in as the launcher would, before the app starts. */
    fun signIn(): String = ParseAnonymousUtils.logInInBackground().apply { waitForCompletion() }.result.objectId

    /** Creates the activity that `from` started last, as the host would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Starts the app and opens the screen that the launcher's button opens. */
    inline fun <reified T : Activity> openFromLauncher(button: Int): T {
        val main = startApp()
        click(main, button)
        return next(main)
    }

    /** Runs block while the server refuses new objects of className (a class that exists). */
    fun refusingCreate(className: String, block: () -> Unit) {
        fun permissions(create: Boolean) = JSONObject().put("classLevelPermissions", JSONObject().apply {
            listOf("find", "get", "count", "create", "update", "delete", "addField").forEach {
                put(it, if (it == "create" && !create) JSONObject() else JSONObject().put("*", true))
            }
        })
        rest("PUT", "/schemas/$className", permissions(false), master = true)
        try {
            block()
        } finally {
            rest("PUT", "/schemas/$className", permissions(true), master = true)
        }
    }

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Lays the list out and binds the row at position, as scrolling to it would. */
    fun bind(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    companion object {
        const val SERVER = "http://127.0.0.1:1337/parse"

        fun rest(method: String, path: String, body: JSONObject? = null, session: String? = null, master: Boolean = false): JSONObject {
            val connection = URL(SERVER + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.setRequestProperty("X-Parse-Application-Id", "newlawkhayyarok")
            connection.setRequestProperty("X-Parse-Client-Key", "newlawkhayyarok-client")
            connection.setRequestProperty("Content-Type", "application/json")
            session?.let { connection.setRequestProperty("X-Parse-Session-Token", it) }
            if (master) connection.setRequestProperty("X-Parse-Master-Key", "newlawkhayyarok-master")
            body?.let {
                connection.doOutput = true
                connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
            }
            val ok = connection.responseCode < 400
            val text = (if (ok) connection.inputStream else connection.errorStream).bufferedReader().readText()
            check(ok) { "$method $path: ${connection.responseCode} $text" }
            return JSONObject(text)
        }

        fun purge(vararg classNames: String) = classNames.forEach {
            try {
                rest("DELETE", "/purge/$it", master = true)
            } catch (e: IllegalStateException) {
                // A class that was never written to has nothing to purge.
            }
        }

        /** Saves an object of className and returns its objectId. */
        fun create(className: String, fields: JSONObject, session: String? = null): String =
            rest("POST", "/classes/$className", fields, session).getString("objectId")

        fun get(className: String, id: String): JSONObject = rest("GET", "/classes/$className/$id")

        fun find(className: String, where: JSONObject): JSONArray =
            rest("GET", "/classes/$className?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8")).getJSONArray("results")

        /** Another user of the app: its objectId and session token. */
        fun signUp(fields: JSONObject = JSONObject()): Pair<String, String> {
            val user = rest("POST", "/users", fields.put("username", "u" + System.nanoTime()).put("password", "secret"))
            return user.getString("objectId") to user.getString("sessionToken")
        }

        fun pointer(className: String, id: String): JSONObject =
            JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id)
    }
}
