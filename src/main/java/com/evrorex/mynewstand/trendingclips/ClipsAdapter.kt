/*
 * Binds a list of ReaderClips into feed cards and routes taps on them to other screens or to a
 * listener. onCreateViewHolder inflates each card and refreshes shared state (Glide options,
 * display metrics, screen type) that onBindViewHolder then uses to size and fill the card. Binding
 * reads each clip's colour, image size, thumbnails, nickname, likes and timestamp, and what it
 * shows depends on selectedCategory. In the "MY POSTS" category on the connect page, a long press
 * turns on the shared deleteMode flag. After that, card and delete-button taps go to
 * ClipActionListener instead of opening TrendingClipsReaderActivity with the clip's page of items
 * and the values from setPagingInfo.
 */
package com.evrorex.mynewstand.trendingclips

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.utils.CommonUtils
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.yctbooks.R
import java.util.Calendar

/**
 * Adapter for displaying and managing a list of reader clips in a RecyclerView.
 *
 * This adapter handles:
 * - Dynamic image loading with Glide
 * - Showing user profile info (name, picture)
 * - Displaying clip likes, relative timestamps
 * - Supporting two modes: viewing and delete selection
 * - Click interactions for clip viewing or deletion
 * - Pagination metadata tracking
 */

class ClipsAdapter(items: ArrayList<ReaderClips>, context: Context,
                   isConnectPage: Boolean,selectedCategory:String,listener: ClipActionListener) :
    RecyclerView.Adapter<ClipsAdapter.ClipViewHolder>() {
    /**
     * The adapter holds the caller's list itself, so outside changes to it show up on the next
     * bind, and the whole list is handed to the listener on delete requests.
     */
    private var clips: ArrayList<ReaderClips> = items
    private val context: Context = context
    /**
     * Only when true can a long press start delete mode, and it also picks which set of analytics
     * values a card tap logs.
     */
    private val isConnectPage:Boolean = isConnectPage
    private var typeface: Typeface?=null
    /**
     * page, totalPages, nickname and hitsPerPage start at zero or empty until setPagingInfo is
     * called; all but page are sent as extras when the reader screen is opened.
     */
    private var page: Int =0
    private var totalPages: Int = 0
    private var nickname: String = ""
    private var hitsPerPage: Int = 0
    private var selectedCategory: String = selectedCategory
    private var listener : ClipActionListener
    /**
     * Set by setDeleteMode or by a long press; every row reads it on bind to show or hide its
     * delete button, and card taps read it to choose between deleting and opening the reader.
     */
    private var deleteMode:Boolean=false
    /**
     * Both option sets are built in onCreateViewHolder and force-unwrapped in onBindViewHolder,
     * which relies on RecyclerView creating a holder before binding it.
     */
    private var glideRequestOptions: RequestOptions?=null
    private var placeholderRequestOptions: RequestOptions?=null
    private var displayMetrics: DisplayMetrics?=null
    /**
     * Read from the R.string.screen_type resource; computeImageHeight divides the usable width by
     * 2 for "1", by 3 for "2" and by 4 for any other value.
     */
    private var screenType:String=""
    init {
        this.listener = listener
    }

    /**
     * Scales the clip's stored height by the ratio of one column's width to its stored width,
     * keeping the aspect ratio. The usable width is the screen width minus 35 dp; if
     * displayMetrics is still null, the width is 0 and the result is 0.
     */
    private fun computeImageHeight(imageHeight:Float, imageWidth:Float):Float{
        var screenWidth =0;
        var screenHeight: Int = 0
        if(displayMetrics!=null){
            screenHeight = displayMetrics!!.heightPixels
            screenWidth = displayMetrics!!.widthPixels-dpToPx(35)
        }
        // screenWidth divided by the column count is integer division before the float divide. For
        // example, 1080 px minus 105 px gives 975, and screenType "1" gives 487; a 600 wide by 800
        // high image becomes 800 * 487 / 600 = 649.3, which the caller truncates to 649.
        return imageHeight * (screenWidth/(if(screenType=="1") 2 else if(screenType=="2") 3 else 4) / imageWidth)
    }
     fun dpToPx(dp: Int): Int {
        val densityDpi: Int = context.getResources().getDisplayMetrics().densityDpi
        // densityDpi / 160 is kept as a fraction and the result is rounded. For example, 480 dpi
        // gives a factor of 3, so 35 dp becomes 105 px.
        return Math.round(dp * densityDpi / 160f)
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



    /**
     * Runs for each new holder and recreates the typeface, Glide options, display metrics and
     * screen type every time, so all cards share the latest values.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClipViewHolder {
        typeface =
            Typeface.createFromAsset(context.getAssets(), "trending_clips_icon_new.ttf")
        this.glideRequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(ColorDrawable(0))
            .override(Int.MIN_VALUE,Int.MIN_VALUE).dontAnimate().dontTransform()
        this.placeholderRequestOptions = RequestOptions().placeholder(R.drawable.user_place_holder).circleCrop()
        displayMetrics = context.getResources().displayMetrics;
        screenType = context.getResources().getString(R.string.screen_type)
        var viewHolder = ClipViewHolder(
            LayoutInflater.from(context).inflate(R.layout.feeds_item_list,
                parent,
                false)
        )

        return viewHolder
    }

    /**
     * Only sets the flag; the caller has to trigger a rebind (for example with
     * notifyDataSetChanged) before rows show or hide their delete buttons.
     */
    fun setDeleteMode(value: Boolean) {
        deleteMode = value
    }
    /**
     * Takes a Unix time in seconds and compares it with the device clock; a timestamp in the
     * future gives a negative difference and so "just now".
     */
    fun formatRelativeTime(timestampInSeconds: Long): String {
        val currentTime = Calendar.getInstance().getTimeInMillis() / 1000
        val seconds = currentTime - timestampInSeconds
        // Each unit comes from Long division, so it is already truncated before rounding. For
        // example, 5400 s gives 90 minutes and 1 hour, which prints "1 hr ago", and 90000 s gives
        // 25 hours and 1 day, which prints "1 day ago".
        val minutes = Math.round((seconds / 60).toFloat())
        val hours = Math.round((seconds / 3600).toFloat())
        val days = Math.round((seconds / 86400).toFloat())

        return when {
            seconds < 60 -> "just now"  // Less than 1 min
            minutes < 60 -> if (minutes <= 1) "1 min ago" else "$minutes mins ago"  // Less than 1 hour
            hours < 24 -> if (hours <= 1) "1 hr ago" else "$hours hrs ago"  // Less than 1 day
            days <= 1 -> "1 day ago"
            days < 7 -> "$days days ago"
            days < 14 -> "1 week ago"
            days < 21 -> "2 weeks ago"
            days < 31 -> "3 weeks ago"

            days < 61 -> "1 month ago"
            days < 91 -> "2 month ago"
            // Ages of 120 days or more fall through to a month-and-year date built from the
            // timestamp converted to milliseconds.
            days < 120 -> "3 month ago"
            else -> DateFormat.format("MM yyyy", timestampInSeconds * 1000).toString()
        }
    }

    /**
     * Stores the values the reader screen needs to keep paging; they are shared by all rows.
     */
    fun setPagingInfo(page: Int, totalPages: Int, nickname: String, hitsPerPage: Int) {
        this.page = page
        this.totalPages = totalPages
        this.nickname = nickname
        this.hitsPerPage = hitsPerPage
    }

     /**
      * Implemented by the screen that owns the list: onSelectionStarted runs when a long press
      * enters delete mode, and onClipDeleteRequested gets the row's current position, its cid and
      * the full backing list.
      */
     interface ClipActionListener {
        fun onClipDeleteRequested(position: Int, cid: String, clips: ArrayList<ReaderClips> )
        fun onSelectionStarted()
    }
    /**
     * Looks up every child view once, when the holder is built, so binding only reads these cached
     * references through the getters.
     */
    class ClipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imageView: ImageView = itemView.findViewById<ImageView>(R.id.img)
        private val cardView: CardView = itemView.findViewById<CardView>(R.id.cardview)
        private val profilePic:ImageView = itemView.findViewById<ImageView>(R.id.profilePic)
        private val profileName:TextView = itemView.findViewById<TextView>(R.id.profileName)
        private val likesSymbol:ImageView = itemView.findViewById<ImageView>(R.id.likesSymbol)

        private val likesCount:TextView = itemView.findViewById<TextView>(R.id.likesCount)
        private val contentLayout:LinearLayout = itemView.findViewById<LinearLayout>(R.id.contentLayout)
        private val deleteButton: ImageView = itemView.findViewById<ImageView>(R.id.deleteClip)

        fun getCardView(): CardView{
            return cardView
        }

        fun getDeleteButton(): ImageView {
            return deleteButton
        }

        fun getImageView(): ImageView {
            return imageView
        }

        fun getContentLayout(): LinearLayout {
            return contentLayout
        }

        fun getLikesCount(): TextView {
            return likesCount
        }

        fun getLikesSymbol(): ImageView {
            return likesSymbol
        }

        fun getProfileName(): TextView {
            return profileName
        }

        fun getProfilePic(): ImageView {
            return profilePic
        }

    }


    /**
     * Sets every visible part of the card and attaches fresh click listeners on each bind. The
     * listeners capture both the bound position and the holder, whose adapterPosition gives the
     * row's current place.
     */
    override fun onBindViewHolder(
        holder: ClipViewHolder,
        position: Int
    ) {
        if (deleteMode) {
            holder.getDeleteButton().visibility = View.VISIBLE
        } else {
            holder.getDeleteButton().visibility = View.GONE
        }


        // A non-empty color_code must be in a form Color.parseColor accepts, or it throws; a null
        // or empty value falls back to R.color.grey.
        val bgColor = clips.get(position).color_code
        var color = if (bgColor != null) {
            if (!bgColor.equals("")) {
                Color.parseColor(bgColor)
            } else {
                ContextCompat.getColor(context, R.color.grey)
            }
        } else {
            ContextCompat.getColor(context, R.color.grey)
        }

        holder.getImageView().setBackgroundColor(color)
        val height = clips.get(position).image_height
        // The view is resized only when image_height is present and not "0"; image_width must then
        // be non-null. Otherwise the holder keeps whatever height it already had.
        if (height!=null && !height.equals("0")){
            var layoutParams = holder.getImageView().layoutParams
            layoutParams.height = computeImageHeight(height.toFloat(), (clips.get(position).image_width)!!.toFloat()).toInt()
            holder.getImageView().requestLayout()
        }
        var displayThumb:String?=clips.get(position).thumb_image
        // Turns JSON-escaped "\/" sequences back into "/" before the URL goes to Glide.
        displayThumb=displayThumb?.replace("\\/", "/")
        var profilePic:String?=clips.get(position).profile_thumb
        profilePic=profilePic?.replace("\\/", "/")


        Glide.with(context).load(displayThumb)
            .apply(glideRequestOptions!!).into(holder.getImageView())
        Glide.with(context).load(profilePic)
            .apply(placeholderRequestOptions!!).into(holder.getProfilePic())
        var displayName = clips.get(position).nickname
        // A missing nickname shows as "guest", both here and in the name-plus-time label below.
        displayName = displayName?:"guest"

        holder.getProfileName().setText(displayName)

        val likes = clips.get(position).total_likes
        holder.getLikesCount().setText(likes)
        holder.getLikesCount().visibility = View.VISIBLE
        holder.getLikesSymbol().visibility = View.VISIBLE

        // The ad field is a timestamp string in seconds; when it is null or empty, the time label
        // stays empty.
        val eventTypeMilisec = clips.get(position).ad
        var time = ""
        if(eventTypeMilisec!=null && !eventTypeMilisec.equals("")){
            time = eventTypeMilisec.let { formatRelativeTime(it.toLong()) }
        }



        // Outside "MY POSTS", the label has two lines, name and relative time. Inside it, the
        // profile picture is hidden and only the time is shown, because all the posts there have
        // the same author.
        if(selectedCategory != "MY POSTS") {
            holder.getContentLayout().visibility = View.VISIBLE
            holder.getProfilePic().visibility = View.VISIBLE
            holder.getProfileName().setText(displayName + "\n" + time)
        } else{
            holder.getContentLayout().visibility = View.VISIBLE
            holder.getProfilePic().visibility = View.GONE
            holder.getProfileName().setText(time)
            // The long-press listener is set only in the "MY POSTS" branch and acts only when
            // isConnectPage is true.
            holder.getCardView().setOnLongClickListener {
                if (listener != null && isConnectPage && position <= clips.size) {
                    deleteMode = true
                    if (listener != null) {
                        val clipsClickMap = HashMap<String, String>()
                        clipsClickMap["OS"] = "Android"
                        clipsClickMap["Action"] = "CNP - My Posts - Long Press"
                        clipsClickMap["Page"] = "Connect Page"
                        CommonUtils.trackAppClick(context, clipsClickMap)
                        listener!!.onSelectionStarted()
                    }
                    // Rebinds every row so that all of them show their delete buttons now that
                    // deleteMode is on.
                    notifyDataSetChanged()
                }
                // Returning true uses up the long press, so the card's click listener does not
                // also fire.
                true
            }
        }

        // Opens ClipProfileActivity for this clip's author except on tab index 2, using the
        // holder's current position so the nickname matches the row even after items move.
        holder.getContentLayout().setOnClickListener(View.OnClickListener {
            if(selectedCategory != FeedsFragment.getTabs()[2]) {
                val intent1 = Intent(context, ClipProfileActivity::class.java)
                intent1.putExtra("nick_name", clips.get(holder.adapterPosition).nickname)
                (context as Activity).startActivityForResult(
                    intent1,
                    ClipProfileActivity.TRENDING_CLIPS_READER_OPERATION_REQUEST_CODE()
                )
                (context as Activity).overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        })

        // First logs an analytics event: one kind for the profile page, or, on the connect page,
        // one chosen by which of the three tabs is selected.
        holder.getCardView().setOnClickListener(View.OnClickListener {
            if (!isConnectPage) {
                val clipsClickMap = HashMap<String, String>()
                clipsClickMap["OS"] = "Android"
                clipsClickMap["Action"] = "CPP - Clips Click"
                clipsClickMap["Type"] = "Clips Page"
                clipsClickMap["Page"] = "Connect Profile page"
                CommonUtils.trackAppClick(context, clipsClickMap)

            }else{
                if(selectedCategory==FeedsFragment.getTabs()[0]) {
                    val clipsClickMap = HashMap<String, String>()
                    clipsClickMap["OS"] = "Android"
                    clipsClickMap["Action"] = "CNP - Feed - Clips Click"
                    clipsClickMap["Type"] = "Clips Page"
                    clipsClickMap["Page"] = "Connect Page"
                    CommonUtils.trackAppClick(context, clipsClickMap)
                }else if(selectedCategory==FeedsFragment.getTabs()[1]){
                    val clipsClickMap = HashMap<String, String>()
                    clipsClickMap["OS"] = "Android"
                    clipsClickMap["Action"] = "CNP - Discover - Clips Click"
                    clipsClickMap["Type"] = "Clips Page"
                    clipsClickMap["Page"] = "Connect Page"
                    CommonUtils.trackAppClick(context, clipsClickMap)
                }else if(selectedCategory!=null && selectedCategory==FeedsFragment.getTabs()[2]){
                    val clipsClickMap = HashMap<String, String>()
                    clipsClickMap["OS"] = "Android"
                    clipsClickMap["Action"] = "CNP - My Posts - Clips Click"
                    clipsClickMap["Type"] = "Clips Page"
                    clipsClickMap["Page"] = "Connect Page"
                    CommonUtils.trackAppClick(context, clipsClickMap)
                }
            }


            // In delete mode a tap asks the listener to remove the clip and returns early, so the
            // reader screen is not opened.
            if (deleteMode) {
                if (listener != null && position <= clips.size) {
                    val map = HashMap<String?, String?>()
                    map["OS"] = "Android"
                    map["Action"] = "CNP - My Posts - Remove"
                    map["Page"] = "Connect Page"
                    CommonUtils.trackAppClick(context, map)
                    listener!!.onClipDeleteRequested(
                        holder.getAdapterPosition(),
                        clips.get(holder.getAdapterPosition()).cid!!,
                        clips
                    )
                }
                return@OnClickListener
            }



            // Pass only the page of clips this item belongs to
            var clipListSend = ArrayList<ReaderClips>();
            // A firstPosition of 0 sends at most the first 30 clips. Otherwise the range from
            // firstPosition to lastPosition is sent; subList's end index is exclusive, hence the
            // +1, so 30 and 59 send the 30 items at indexes 30 to 59.
            if(clips.get(position).firstPosition==0 ){
                clipListSend.addAll(clips.take(30))
            }else{
                clipListSend.addAll(clips.subList(clips.get(position).firstPosition, clips.get(position).lastPosition+1));
            }


            // The three branches set the same extras, and differ only in the "from" value: the
            // lower-cased tab name for tabs 0 and 1, or "profile" for any other category.
            val intent1 = Intent(context, TrendingClipsReaderActivity::class.java)
            if(selectedCategory==FeedsFragment.getTabs()[0]) {
                intent1.putExtra("item_position",holder.adapterPosition);
                intent1.putExtra("isPagination",false);
                intent1.putExtra("from", FeedsFragment.getTabs()[0].lowercase())
                intent1.putExtra("page",clips.get(position).tempPage)
                intent1.putExtra("next_page", clips.get(position).tmpNextPage)
                intent1.putExtra("total_pages", totalPages)
                intent1.putExtra("nickname", nickname)
                intent1.putExtra("hits_per_page", hitsPerPage)
                intent1.putParcelableArrayListExtra("trending_clips", clipListSend)
                intent1.putExtra("total_records",clips.get(position).totalRecords)
            }else if(selectedCategory== FeedsFragment.getTabs()[1]){
                intent1.putExtra("item_position",holder.adapterPosition);
                intent1.putExtra("isPagination",false);
                intent1.putExtra("from", FeedsFragment.getTabs()[1].lowercase())
                intent1.putExtra("page",clips.get(position).tempPage)
                intent1.putExtra("next_page", clips.get(position).tmpNextPage)
                intent1.putExtra("total_pages", totalPages)
                intent1.putExtra("nickname", nickname)
                intent1.putExtra("hits_per_page", hitsPerPage)
                intent1.putParcelableArrayListExtra("trending_clips", clipListSend)
                intent1.putExtra("total_records",clips.get(position).totalRecords)

            }else{
                intent1.putExtra("item_position",holder.adapterPosition);
                intent1.putExtra("isPagination",false);
                intent1.putExtra("from", "profile")
                intent1.putExtra("page",clips.get(position).tempPage)
                intent1.putExtra("next_page", clips.get(position).tmpNextPage)
                intent1.putExtra("total_pages", totalPages)
                intent1.putExtra("nickname", nickname)
                intent1.putExtra("hits_per_page", hitsPerPage)
                intent1.putParcelableArrayListExtra("trending_clips", clipListSend)
                intent1.putExtra("total_records",clips.get(position).totalRecords)
            }

            (context as Activity).startActivityForResult(intent1, ClipProfileActivity.TRENDING_CLIPS_READER_OPERATION_REQUEST_CODE())
            (context as Activity).overridePendingTransition(R.anim.enter, R.anim.exit)
        })


        // Logs the same remove event and makes the same delete request as a card tap in delete
        // mode, using the holder's current position to find the cid.
        holder.getDeleteButton().setOnClickListener (View.OnClickListener() {
            if (listener != null && position <= clips.size) {
                val  map = HashMap<String, String?>()
                map["OS"] = "Android"
                map["Action"] = "CNP - My Posts - Remove"
                map["Page"] = "Connect Page"
                CommonUtils.trackAppClick(context,map)
                listener!!.onClipDeleteRequested(
                    holder.getAdapterPosition(),
                    clips.get(holder.getAdapterPosition()).cid !!,
                    clips
                )
            }
        })

    }
}
