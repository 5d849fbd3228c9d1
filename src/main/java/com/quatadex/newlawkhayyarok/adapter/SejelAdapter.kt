/*
 * Binds a list of Sejel messages into RecyclerView rows, each showing the poster's picture, name,
 * relative time and message, with a native ad slot spliced into some rows. getItemViewType decides
 * which rows use the ad layout, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row and picks which loaded ad to show. Tapping the name or picture
 * opens ProfileActivity with that user's details. Binding the last row calls getMoreListener so
 * the caller can append items. The list and ads are only read at bind time, so the caller must
 * update them and notify the adapter itself.
 */
package com.quatadex.newlawkhayyarok.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatadex.newlawkhayyarok.R
import com.quatadex.newlawkhayyarok.activity.ProfileActivity
import com.quatadex.newlawkhayyarok.library.RelativeTimeTextView
import com.quatadex.newlawkhayyarok.model.Sejel
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.parse.ParseUser
import com.squareup.picasso.Picasso

class SejelAdapter(private val list: ArrayList<Sejel>, private val ads: ArrayList<UnifiedNativeAd>, private val getMoreListener:() -> Unit): RecyclerView.Adapter<SejelAdapter.SejelViewHolder>(){

    private val ITEM_VIEW_WITH_AD = 1001
    private val ITEM_VIEW_WITHOUT_AD = 1002

    /**
     * Offset from which ad rows are counted, settable by the caller. For example, with
     * startPosition 3, rows 8, 13 and 18 use the ad layout, while row 3 itself does not.
     */
    var startPosition = 0

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: SejelViewHolder, position: Int) {
        val item = list[position]
        // Reset first because rows are recycled: a user without a picture would otherwise keep the
        // previous row's image.
        viewHolder.itemView.findViewById<ImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)

        item.user?.apply {
            this.getParseFile("profile_picture")?.apply {
                this.url?.let {
                    Picasso.get().load(it)
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .into(viewHolder.itemView.findViewById<ImageView>(R.id.userImageView))
                }
            }
        }

        val nameTextView = viewHolder.itemView.findViewById<TextView>(R.id.nameTextView)
        if (nameTextView != null) {
            // Falls back to the item's own name when no user is attached.
            nameTextView.text = item.user?.username ?: item.name
        }
        viewHolder.itemView.findViewById<TextView>(R.id.nameTextView).setOnClickListener {
            item.user?.run {
                openUserProfile(this, it.context)
            }
        }
        viewHolder.itemView.findViewById<ImageView>(R.id.userImageView).setOnClickListener {
            item.user?.run {
                openUserProfile(this, it.context)
            }
        }
        // The reference time is the creation time in milliseconds, from which the view shows a
        // relative time.
        viewHolder.itemView.findViewById<RelativeTimeTextView>(R.id.messageTimeTextView).setReferenceTime(item.createdAt.time)
        val messageTextView = viewHolder.itemView.findViewById<TextView>(R.id.messageTextView)
        if (messageTextView != null) {
            messageTextView.text = item.message
        }

        if (getItemViewType(position) == ITEM_VIEW_WITH_AD) {
            // Cycles through at most five loaded ads, one per ad row, the first ad row taking ads[0]
            val index = ((position-startPosition)/5 - 1)%5
            // When fewer ads are loaded than the index needs, the slot is hidden. For example,
            // with two ads, the third ad row (index 2) shows none.
            if (index < ads.size) {
                viewHolder.itemView.findViewById<TemplateView>(R.id.adTemplateView).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TemplateView>(R.id.adTemplateView).setNativeAd(ads[index])
            } else {
                viewHolder.itemView.findViewById<TemplateView>(R.id.adTemplateView).visibility = View.GONE
            }
        }

        // Runs each time the last row is bound, asking the caller to load the next page.
        if (position == list.size-1) {
            getMoreListener()
        }
    }

    /**
     * Copies the profile fields ProfileActivity reads into extras, not the user object; picture
     * URL, country and age may be null.
     */
    private fun openUserProfile(user: ParseUser, context:Context) {
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra("username", user.username)
        intent.putExtra("imageUrl", user.getParseFile("profile_picture")?.url)
        intent.putExtra("country", user.getString("country"))
        intent.putExtra("age", user.getString("age"))
        // Sent as an Int, 1 or 0, as ProfileActivity reads it; a user with no isDMEnabled value
        // counts as enabled.
        intent.putExtra("isDMEnabled", if (user.containsKey("isDMEnabled")) if (user.getBoolean("isDMEnabled")) 1 else 0 else 1)
        intent.putExtra("userObjectId", user.objectId)
        context.startActivity(intent)
    }

    /**
     * The view type from getItemViewType picks the layout; any value other than the no-ad type
     * gets row_sejel_ad, which holds the adTemplateView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SejelViewHolder {
        val view = if (viewType == ITEM_VIEW_WITHOUT_AD)
            LayoutInflater.from(parent.context).inflate(R.layout.row_sejel, parent, false)
        else
            LayoutInflater.from(parent.context).inflate(R.layout.row_sejel_ad, parent, false)
        return SejelViewHolder(view)
    }

    // Every fifth row after startPosition carries an ad slot
    override fun getItemViewType(position: Int): Int {
        return if (position > startPosition && (position-startPosition)%5 == 0) ITEM_VIEW_WITH_AD else ITEM_VIEW_WITHOUT_AD
    }

    class SejelViewHolder(view: View): RecyclerView.ViewHolder(view)
}
