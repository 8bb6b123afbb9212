/*
 * Lists hashtag strings in a RecyclerView, one inflated row per tag showing it with a leading "#",
 * and reports a tapped row's tag, without that "#", to the OnHashTagClickListener passed in.
 */
package com.evrorex.mynewstand.trendingclips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.yctbooks.R

class HashTagAdapter(
    private var hashTags: ArrayList<String>,
    private val context: Context,
    private val listener: OnHashTagClickListener
) : RecyclerView.Adapter<HashTagAdapter.HashTagViewHolder>() {

    interface OnHashTagClickListener {
        fun onHashTagSelected(hashTag: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashTagViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.hash_tags_list, parent, false)
        return HashTagViewHolder(view)
    }

    override fun onBindViewHolder(holder: HashTagViewHolder, position: Int) {
        holder.hashTagText.text = "#${hashTags[position]}"

        // The tap handler reads hashTags at tap time using the position captured when the row was
        // bound, so the list must not shrink or reorder without the adapter being told.
        holder.hashTagLayout.setOnClickListener {
            listener?.let {
                val selectedHashTag = hashTags[position]
                it.onHashTagSelected(selectedHashTag)
            }
        }
    }

    override fun getItemCount(): Int {
        return hashTags.size
    }

    class HashTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hashTagText: TextView = view.findViewById(R.id.txtHashTag)
        val hashTagLayout: LinearLayout = view.findViewById(R.id.layoutHashTag)
    }
}
