/*
 * Shows a user's profile from values passed in the launching intent and, when the profile belongs
 * to the signed-in user, lets them edit their username, country, age, photo and direct-message
 * setting on their Parse user record. onCreate reads the extras, fills the views and picks which
 * controls are visible: the owner sees the edit controls and the settings switch, while a visitor
 * sees a chat button only when the owner allows direct messages. The chat button finds or creates
 * a Conversation holding both users and opens ChatActivity through goToChat. Field edits go
 * through EditDialog and save in the background. A photo change goes from the gallery picker to
 * onActivityResult to uploadImage, with mCurrentPhotoPath carrying the file path between them, and
 * one non-cancelable progressDialog is shared by all these background calls.
 */
package com.quatadex.newlawkhayyarok.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.quatadex.newlawkhayyarok.BaseActivity
import com.quatadex.newlawkhayyarok.ChatActivity
import com.quatadex.newlawkhayyarok.FilePickUtils
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.application.Const
import com.quatadex.newlawkhayyarok.dialog.EditDialog
import com.quatadex.newlawkhayyarok.library.CircularImageView
import com.quatadex.newlawkhayyarok.model.Conversation
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity() {

    // Activity result codes that onActivityResult uses to tell a camera result from a gallery
    // result.
    private val REQUEST_PROFILE_TO_CAMERA = 1001
    private val REQUEST_PROFILE_TO_GALLERY = 1002

    // Permission request codes, in a separate range from the activity result codes above so the
    // two kinds of callback can't be mixed up.
    private val REQUEST_PERMISSIONS_PROFILE_TO_CAMERA = 2001
    private val REQUEST_PERMISSIONS_PROFILE_TO_GALLERY = 2002

    // A single spinner shared by the conversation lookup, the field edits and the photo upload;
    // each completion path dismisses it.
    var progressDialog: SpotsDialog? = null
    // Set once in onCreate and decides whether the edit controls or the chat button are shown.
    private var isCurrentUser = false
    private var isDMEnabled = false
    // Object id of the profile being viewed, used for the owner check and the conversation lookup;
    // a missing extra becomes an empty string.
    lateinit var userId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)

        setSupportActionBar(toolbar)

        supportActionBar?.hide()

        // Made non-cancelable so the user can't close it while a query or save is still running.
        this.progressDialog = SpotsDialog(this)
        progressDialog?.setCancelable(false)
        progressDialog?.setTitle(getString(R.string.loading))

        val imageUrl = intent.getStringExtra("imageUrl")
        userId = intent.getStringExtra("userObjectId") ?: ""
        // Only the integer 1 enables direct messages; a missing extra defaults to 0, so both 2 and
        // an absent extra read as disabled.
        isDMEnabled = intent.getIntExtra("isDMEnabled", 0) == 1

        val currentUser = ParseUser.getCurrentUser()
        // With no signed-in user the right side is null, which never equals the non-null userId,
        // so the page opens read-only.
        isCurrentUser = userId == currentUser?.objectId

        // Picasso shows the placeholder while the image loads and again if loading fails; with no
        // URL the placeholder is set directly.
        if (imageUrl != null) {
            Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(userImageView)

        } else {
            userImageView.setImageResource(R.drawable.user_placeholder)
        }

        // These texts come only from the extras, not from the server, so they show whatever the
        // caller passed in.
        usernameTextView.text = intent.getStringExtra("username") ?: ""
        countryTextView.text = intent.getStringExtra("country") ?: ""
        ageTextView.text = intent.getStringExtra("age") ?: ""

        // Set before the listener below is attached, so this initial value does not start a save.
        privateMessagesSwitch.isChecked = isDMEnabled

        // Writes the signed-in user's own DM setting. The switch is visible only on one's own
        // profile, and a failed save is reported.
        privateMessagesSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            ParseUser.getCurrentUser()?.put("isDMEnabled", isChecked)
            ParseUser.getCurrentUser()?.saveInBackground {
                if (it != null) Toast.makeText(this, getString(R.string.error) + " " + it.message, Toast.LENGTH_LONG).show()
            }
        }

        // The owner gets the edit controls and settings switch and no chat button, since a chat
        // with oneself is never offered.
        if (isCurrentUser) {
            editUsernameTextView.visibility = View.VISIBLE
            editCountryTextView.visibility = View.VISIBLE
            editAgeTextView.visibility = View.VISIBLE

            editImageCardView.visibility = View.VISIBLE

            applicationSettingsTextView.visibility = View.VISIBLE
            privateMessagesSwitch.visibility = View.VISIBLE

            chatImageView.visibility = View.GONE
        } else {

            editUsernameTextView.visibility = View.GONE
            editCountryTextView.visibility = View.GONE
            editAgeTextView.visibility = View.GONE

            editImageCardView.visibility = View.GONE

            applicationSettingsTextView.visibility = View.GONE
            privateMessagesSwitch.visibility = View.GONE

            // A visitor gets the chat entry only when the owner's DM flag arrived as enabled.
            if (isDMEnabled) {
                chatImageView.visibility = View.VISIBLE
            } else {
                chatImageView.visibility = View.GONE
            }
        }

        editImageCardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePhoto()
            }
        })

        editUsernameTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editUsername()
            }
        })

        editCountryTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editCountry()
            }
        })

        editAgeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editAge()
            }
        })

        chatImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Shown before the query and dismissed on every branch of the callback, including
                // the nested save.
                progressDialog?.show()

                val queryConversations =
                    ParseQuery<Conversation>(Conversation::class.java)
                // Matches conversations whose users array holds both ids, along with anything else
                // it holds; the ascending createdAt order makes the first result the oldest match
                // when there are several.
                queryConversations.whereContainsAll(
                    Conversation.KEY_USERS,
                    arrayListOf(userId, ParseUser.getCurrentUser().objectId)
                )
                queryConversations.orderByAscending("createdAt")
                queryConversations.findInBackground(object :
                    FindCallback<Conversation> {
                    override fun done(
                        objects: MutableList<Conversation>,
                        e: ParseException?
                    ) {
                        if (e == null) {
                            // With no match, a conversation is created with the two ids and
                            // matching user pointers; the viewed user's pointer is built from its
                            // id without fetching that user.
                            if (objects.isEmpty()) {
                                val conversation = Conversation()
                                conversation.users = (
                                    arrayListOf(
                                        userId,
                                        ParseUser.getCurrentUser().objectId
                                    )
                                )
                                conversation.usersObjects = (
                                    arrayListOf(
                                        ParseObject.createWithoutData(
                                            ParseUser::class.java,
                                            userId
                                        ),
                                        ParseUser.getCurrentUser()
                                    )
                                )
                                // The new conversation has no objectId until this save succeeds,
                                // so the chat is opened only from inside the callback.
                                conversation.saveInBackground {

                                    if (it == null) {
                                        progressDialog?.dismiss()
                                        goToChat(conversation.objectId)
                                    } else {
                                        progressDialog?.dismiss()
                                        Toast.makeText(this@ProfileActivity, R.string.error, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                progressDialog?.dismiss()
                                // An existing conversation is reused, so repeated taps don't
                                // create duplicates.
                                goToChat(objects.first().objectId)
                            }
                        } else {
                            // Query failure: only a generic error is shown and no chat opens.
                            progressDialog?.dismiss()
                            Toast.makeText(this@ProfileActivity, R.string.error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        })

    }

    // Opens the chat for the given conversation; the title uses the username extra this screen was
    // opened with, not a name edited here.
    fun goToChat(conversationObjectId: String) {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra(Const.EXTRAS_TO_CHAT_CONVERSATION_ID, conversationObjectId)
        intent.putExtra(
            Const.EXTRAS_TO_CHAT_USERNAME,
            getIntent().getStringExtra("username") ?: ""
        )
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only RESULT_OK results are handled, so cancelled picks are ignored, and super is called
        // in every case.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PROFILE_TO_CAMERA) {

                uploadImage()

            } else if (requestCode == REQUEST_PROFILE_TO_GALLERY) {

                // A result with no data URI is silently ignored.
                val contentURI = data?.data

                if (contentURI != null) {
                    val filePath = getFilePath(contentURI)

                    // An empty path means the picked image could not be resolved to a file, so the
                    // user is asked to choose another.
                    if (filePath == "") {
                        val msg = getString(R.string.error_please_try_another_image)
                        Toast.makeText(
                            this,
                            msg,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Stored in the field because uploadImage reads the path from there
                        // instead of taking a parameter.
                        mCurrentPhotoPath = filePath
                        uploadImage()
                    }

                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Path of the photo to upload; uploadImage asserts it non-null, so it must be set before that
    // call.
    var mCurrentPhotoPath: String? = null


    // Turns a picked content URI into a file path through FilePickUtils.getSmartFilePath.
    private fun getFilePath(uri: Uri): String? {

        return FilePickUtils.getSmartFilePath(this@ProfileActivity, uri)
    }

    // Opens EditDialog pre-filled with the current username, then sets the new text on the
    // ParseUser and saves it in the background. The edit dialog closes only when the save
    // succeeds, so after an error it stays open with the typed text and the user can retry; the
    // spinner closes in both cases.
    private fun editUsername() {

        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        editDialog.setTextInputLayoutHint(getString(R.string.username))

        val currentUser = ParseUser.getCurrentUser()

        // With no username set, the field starts empty.
        if (currentUser?.username != null) {
            val usernameText = ParseUser.getCurrentUser()?.username ?: ""
            editDialog.setTextInputLayoutText(usernameText)
        }

        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {

                progressDialog?.show()

                ParseUser.getCurrentUser()?.username = text
                ParseUser.getCurrentUser()?.saveInBackground {
                    progressDialog?.dismiss()

                    if (it == null) {
                        dialog.dismiss()
                        // Refreshed from the user object rather than from text, so the view shows
                        // the value held on the saved record.
                        findViewById<TextView>(R.id.usernameTextView).text =
                            ParseUser.getCurrentUser()?.username ?: ""
                    } else {
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.error) + " " + it.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })

        editDialog.show(this.supportFragmentManager, null)

    }

    // Same flow as editUsername, but the value is stored with put under the "country" key.
    private fun editCountry() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        editDialog.setTextInputLayoutHint(getString(R.string.country))

        val currentUser = ParseUser.getCurrentUser()

        // Pre-fills only when the user already has a country value.
        if (currentUser?.getString("country") != null) {
            val countryText = ParseUser.getCurrentUser()?.getString("country") ?: ""
            editDialog.setTextInputLayoutText(countryText)
        }

        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {

                progressDialog?.show()

                ParseUser.getCurrentUser()?.put("country", text)
                ParseUser.getCurrentUser()?.saveInBackground {
                    progressDialog?.dismiss()

                    if (it == null) {
                        dialog.dismiss()
                        // getString can return null here, which leaves the TextView empty.
                        findViewById<TextView>(R.id.countryTextView).text =
                            ParseUser.getCurrentUser()?.getString("country")
                    } else {
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.error) + " " + it.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })

        editDialog.show(this.supportFragmentManager, null)

    }

    // Same flow as editUsername, with age stored as a string under the "age" key, not as a number.
    private fun editAge() {
        val editDialog = EditDialog.newInstance()
        editDialog.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        editDialog.setTextInputLayoutHint(getString(R.string.age))

        val currentUser = ParseUser.getCurrentUser()

        // Pre-fills only when an age string is present.
        if (currentUser?.getString("age") != null) {
            val ageText = ParseUser.getCurrentUser()?.getString("age") ?: ""
            editDialog.setTextInputLayoutText(ageText)
        }

        editDialog.setListener(object : EditDialog.EditDialogListener {
            override fun done(text: String, dialog: EditDialog) {

                progressDialog?.show()

                ParseUser.getCurrentUser()?.put("age", text)
                ParseUser.getCurrentUser()?.saveInBackground {
                    progressDialog?.dismiss()

                    if (it == null) {
                        dialog.dismiss()
                        // Reads the saved string back, so the view shows exactly what was stored.
                        findViewById<TextView>(R.id.ageTextView).text =
                            ParseUser.getCurrentUser()?.getString("age")
                    } else {
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.error) + " " + it.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }

            override fun cancel(dialog: EditDialog) {
                dialog.dismiss()
            }
        })

        editDialog.show(this.supportFragmentManager, null)
    }

    // Shows a list dialog with two choices: pick a new photo from the gallery or remove the
    // current one.
    private fun changePhoto() {
        // setup the alert builder
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.change_picture))
        // add a list
        val options = arrayOf(
            getString(R.string.gallery),
            getString(R.string.remove_image)
        )
        val adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            android.R.id.text1, options
        )
        // which is the index into options: 0 is gallery and 1 is remove, so reordering options
        // means updating these cases.
        builder.setAdapter(adapter) { dialog, which ->
            when (which) {
                0 -> {
                    // Gallery
                    changePhotoGallery()
                    // Dismissed after the picker or the permission request has been started.
                    dialog.dismiss()
                }

                1 -> {
                    // The placeholder is shown once the save succeeds; a failed save is reported.
                    ParseUser.getCurrentUser()?.remove("profile_picture")
                    ParseUser.getCurrentUser()?.saveInBackground {
                        if (it == null) {
                            // Looked up by id inside the save callback, once the removal has been
                            // stored.
                            findViewById<CircularImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)
                        } else {
                            Toast.makeText(this, getString(R.string.error) + " " + it.message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }

        builder.show()
    }

    // Opens the system image picker, but only once storage permission is held; the result comes
    // back to onActivityResult.
    private fun changePhotoGallery() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // Without the permission this only requests it and returns, so this call never opens
            // the picker.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSIONS_PROFILE_TO_GALLERY
            )
            return
        }

        // ACTION_PICK on external images, wrapped in a chooser; the picked URI returns under
        // REQUEST_PROFILE_TO_GALLERY.
        val intent = Intent(
            Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(
            Intent.createChooser(intent, "Select Image"),
            REQUEST_PROFILE_TO_GALLERY
        )

    }

    // Uploads the photo at mCurrentPhotoPath in two stages: first the file itself, then the user
    // record pointing to it. The spinner is shown once and dismissed on each of the three
    // outcomes: a file error, a user-save error, or success.
    private fun uploadImage() {
        progressDialog?.show()
        // Reads the whole file into memory and names it "image"; throws if mCurrentPhotoPath is
        // null.
        val parseFile = ParseFile("image", File(mCurrentPhotoPath!!).readBytes())
        parseFile.saveInBackground { it: ParseException? ->
            if (it == null) {

                // The file is attached to the user only after it is stored, so the user record
                // never points to a file that failed to upload.
                ParseUser.getCurrentUser()?.put("profile_picture", parseFile)
                ParseUser.getCurrentUser()?.saveInBackground {
                    progressDialog?.dismiss()

                    if (it == null) {
                        // The new picture is loaded from the stored file's URL, so the view shows
                        // the server copy rather than the local file.
                        Picasso.get()
                            .load(
                                (ParseUser.getCurrentUser()?.getParseFile("profile_picture"))?.url
                            )
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder)
                            .into(findViewById<CircularImageView>(R.id.userImageView))
                    } else {
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.error) + " " + it.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }

                }
            } else {
                // File-save failure: the toast has no exception message, unlike the other error
                // toasts.
                progressDialog?.dismiss()
                Toast.makeText(
                    this@ProfileActivity,
                    getString(R.string.error) + " ",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

}
