/*
 * Backs a RecyclerView with a list of AppObject items. The item count follows the size of appList,
 * and AppViewHolder only wraps the row view it is given without holding any field references.
 */
package com.quatadex.newlawkhayyarok.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quatadex.newlawkhayyarok.model.AppObject

class AppAdapter(val appList: ArrayList<AppObject>) : RecyclerView.Adapter<AppAdapter.AppViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(viewHolder: AppViewHolder, position: Int) {
        TODO("not implemented")
    }

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

}
