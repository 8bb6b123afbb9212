/*
 * Binds each ReaderClips entry to a card that shows its thumbnail over a background color and a
 * like count, and starts TrendingClipsReaderActivity when the thumbnail is tapped.
 * onCreateViewHolder loads the shared typeface and Glide options that bindClip later reads, so
 * binding depends on at least one holder having been created first. setPaginationInfo stores page
 * totals that are read only when a click builds the Intent, so values set after binding still
 * reach the reader. The tapped clip's firstPosition and lastPosition decide which part of the list
 * is handed over.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TclipsListItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.utils.CommonUtils
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.mynewstand.trendingclips.TrendingClipsReaderActivity
import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular
import com.evrorex.yctbooks.R

class TrendingClipsAdapter(
	private var clips: java.util.ArrayList<ReaderClips>,
	private val context: Context,
	private var category: String
) : RecyclerView.Adapter<TrendingClipsAdapter.ClipViewHolder>() {
	/**
	 * Set in onCreateViewHolder and applied to the like icon in bindClip; reading it before any
	 * holder exists throws UninitializedPropertyAccessException.
	 */
	lateinit var typeface: Typeface
	private var currentPage: Int = 0
	/**
	 * totalPages and hitsPerPage are passed unchanged as Intent extras on each click.
	 */
	private var totalPages: Int = 0
	private var hitsPerPage: Int = 0
	private var requestOptions: RequestOptions? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
		typeface = Typeface.createFromAsset(context.assets, "trending_clips_icon_new.ttf")
		// Uses Glide's automatic disk caching and a transparent placeholder while loading, and
		// loads the image at its source size instead of the view size.
		requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
			.placeholder(ColorDrawable(Color.TRANSPARENT)).override(
				Target.SIZE_ORIGINAL,
				Target.SIZE_ORIGINAL
			)
		val binding = TclipsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return ClipViewHolder(binding)
	}

	fun setPaginationInfo(currentPage: Int, totalPages: Int, hitsPerPage: Int) {
		this.currentPage = currentPage
		this.totalPages = totalPages
		this.hitsPerPage = hitsPerPage
	}

	fun bindClip(holder: ClipViewHolder, position: Int) {
		holder.favIcon.typeface = typeface
		val bgColor: Int

		// Turns JSON-escaped \/ sequences into plain slashes; a null thumb_image gives a null URL.
		val url = clips[position].thumb_image?.replace("\\/", "/")
		val colorCode = clips[position].color_code
		// A null or empty color_code falls back to the grey resource; a non-empty string that
		// Color.parseColor cannot read throws IllegalArgumentException.
		bgColor = if (colorCode != null && colorCode != "") {
			Color.parseColor(colorCode)
		} else {
			ContextCompat.getColor(context, R.color.grey)
		}

		holder.imageView.setBackgroundColor(bgColor)
		Glide.with(context).load(url).apply(requestOptions!!).into(holder.imageView)
		val likeCount = clips[position].total_likes
		// Only the exact string "0" hides the icon and count; any other value, null included,
		// shows both.
		if (likeCount == "0") {
			holder.favCount.visibility = View.GONE
			holder.favIcon.visibility = View.GONE
		} else {
			holder.favCount.text = "" + likeCount
			holder.favCount.visibility = View.VISIBLE
			holder.favIcon.visibility = View.VISIBLE
		}
		holder.imageView.setOnClickListener {
			//       Clips Track Event
			val props = HashMap<String, String>()
			props["OS"] = "Android"
			props["Engagement"] = "CLP - Clips Click"
			props["Page"] = "Clips Listing Page"
			props["Landing Page"] = "Clips Page"
			CommonUtils.trackAppClick(context, props)

			val clipList = ArrayList<ReaderClips>()
			// A firstPosition of 0 passes the whole list; otherwise the inclusive range is copied,
			// so firstPosition 10 and lastPosition 19 give subList(10, 20), ten clips.
			if (clips[position].firstPosition == 0) {
				clipList.addAll(clips)
			} else {
				clipList.addAll(
					clips.subList(
						clips[position].firstPosition, clips[position].lastPosition + 1
					)
				)
			}
			val intent: Intent = Intent(context, TrendingClipsReaderActivity::class.java)
			// Position, page and total records are read through holder.adapterPosition at click
			// time, while the slice above uses the position captured when the item was bound.
			intent.putExtra("item_position", holder.adapterPosition)
			intent.putExtra("isPagination", true)
			intent.putExtra("from", category)
			intent.putExtra("page", clips[holder.adapterPosition].tempPage)
			intent.putExtra("total_pages", totalPages)
			intent.putExtra(
				"total_records",
				clips[holder.adapterPosition].totalRecords
			)
			intent.putExtra("hits_per_page", hitsPerPage)
			intent.putParcelableArrayListExtra("trending_clips", clipList)
			context.startActivity(intent)
		}
	}


	override fun getItemCount(): Int {
		return clips.size
	}

	override fun getItemId(position: Int): Long {
		return super.getItemId(position)
	}

	override fun getItemViewType(position: Int): Int {
		return super.getItemViewType(position)
	}

	override fun onBindViewHolder(holder: ClipViewHolder, position: Int) {
		bindClip(holder, position)
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	class ClipViewHolder(private val binding: TclipsListItemBinding) :
		RecyclerView.ViewHolder(binding.root) {
		val imageView: ImageView
		private val cardView: CardView
		val favIcon: TextView
		val favCount: EvrorexTextViewHindRegular

		init {
			imageView = binding.img
			cardView = binding.cardView
			favIcon = binding.favIcon
			favCount = binding.txtFavCount
		}
	}
}
