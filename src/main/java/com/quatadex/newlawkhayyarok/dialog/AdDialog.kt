/*
 * Displays one ad's name, description and picture in a dialog, with a button that opens the ad's
 * url through ACTION_VIEW. The ad is handed in through newInstance and kept in a field. Each time
 * the view is built, the ad's objectId is added to the current user's list and saved in the
 * background.
 */
package com.quatadex.newlawkhayyarok.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.parse.ParseUser
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.model.AdObject
import com.squareup.picasso.Picasso

/**
 * Shows one of the app's own ads. An ad that is shown goes into the current user's "ads" list, which
 * VoteActivity and UserVoteActivity read so that it is not shown again.
 */
class AdDialog : DialogFragment() {

    companion object {
        fun newInstance(adObject: AdObject?) = AdDialog().apply { this.adObject = adObject }
    }

    private var adObject: AdObject? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_ad, container, false)
        // With no ad, as after newInstance(null), the bare layout is returned and nothing is
        // recorded for the user.
        val ad = adObject ?: return view

        view.findViewById<TextView>(R.id.adNameTextView).text = ad.getName()
        view.findViewById<TextView>(R.id.adDescriptionTextView).text = ad.getDescription()
        ad.getImageUrl()?.let {
            Picasso.get().load(it).into(view.findViewById<ImageView>(R.id.adImageView))
        }
        view.findViewById<MaterialButton>(R.id.adOpenButton).setOnClickListener {
            // An ad without a url only closes the dialog.
            ad.getUrl()?.let { url -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            dismiss()
        }

        ParseUser.getCurrentUser()?.apply {
            // addUnique keeps the list free of duplicates, so the same ad shown twice is stored
            // once. The save runs in the background without a callback.
            addUnique("ads", ad.objectId)
            saveInBackground()
        }
        return view
    }
}
