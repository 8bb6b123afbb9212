/*
 * Shows a staggered grid of clips for the hashtag passed in the "hashtag" intent extra, loaded
 * page by page from the clip API and rendered by the nested ClipsAdapter. onCreate checks
 * connectivity and calls setupViews, which starts the first-page load and attaches a scroll
 * listener that asks for the next page whenever the last item comes into view. Every page is
 * appended to the shared `clips` list, which the adapter holds by reference, so
 * notifyDataSetChanged is all that is needed to show new items. Once the first page arrives,
 * fetchFollowStatus reads the follow and notification state, which toggleFollow and
 * updateNotificationSetting later flip. A user without a login or nickname is first sent to those
 * screens, and onActivityResult resumes the action through pendingFollowAction.
 */
package com.evrorex.mynewstand.trendingclips

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.api.ApiServiceFactory
import app.databinding.ActivityHashTagDetailsBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.utils.BackgroundTask
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.PrefsManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.evrorex.mynewstand.loginnew.LoginNewActivity
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.evrorex.mynewstand.models.UserDetails
import com.evrorex.yctbooks.R
import storage.DatabaseHelper

import java.io.IOException
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call

/**
 * Network calls run in background tasks, and their onPostExecute callbacks update the fields below
 * and the bound views. showLoader and hideLoader fade a progress overlay around most requests.
 */
class HashTagDetailsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityHashTagDetailsBinding
    /**
     * Scratch value set by the scroll listener to page + 1, the page number the next request will
     * ask for.
     */
    private var currentPage = 0
    /**
     * nbPages from the last successful response. Further pages load only while this is greater
     * than page + 1.
     */
    private var totalPages = 0
    /**
     * Page number reported by the last successful response. It stays 0 until the first page
     * arrives.
     */
    private var page = 0

    /**
     * Updated on each scroll event from the first span's first visible item. Together with
     * childCount and itemCount it decides both the scroll-to-top button and the next-page trigger.
     */
    private var firstVisiblePosition = 0
    var childCount = 0
    var itemCount = 0
    /**
     * Set before a next-page request starts and cleared when its reply arrives, so repeated scroll
     * events at the bottom do not start parallel requests for the same page.
     */
    private var isLoading = false

    /**
     * Column count for the grid: 2 when screenType is "1", 3 for "2", and 4 for anything else.
     */
    private var spanCount = 0

    /**
     * Read from a string resource. "1" also locks the screen to portrait in onCreate, and the
     * adapter reads the same resource to size its images.
     */
    private var screenType = ""

    /**
     * The same list instance is handed to ClipsAdapter, so every append here is visible to the
     * adapter after notifyDataSetChanged.
     */
    var clips: ArrayList<ReaderClips> = ArrayList()
        private set

    var clipsAdapter: ClipsAdapter? = null
        private set

    /**
     * Refreshed in setupViews, onResume and onActivityResult, and again just before each follow or
     * notification request.
     */
    var userToken = ""
        private set

    var hashtag = ""
        private set

    /**
     * The response's nextpage value, copied onto every clip of that page as tmpNextPage and later
     * passed to the reader screen.
     */
    private var nextPage = ""

    lateinit var dbHelper: DatabaseHelper
    /**
     * Staging list for one loaded page. The scroll listener clears it before loadMoreClips runs,
     * and a reply is appended only while it is empty.
     */
    private var pendingClips: ArrayList<ReaderClips> = ArrayList()
    lateinit var userDetails: UserDetails

    /**
     * Notification mode from the follow-status reply. Only "all" counts as on, so null and any
     * other value are treated as off.
     */
    var notificationSetting: String? = null
    /**
     * 1 means following and 2 means not following. It stays null until fetchFollowStatus answers
     * or a toggle succeeds.
     */
    var followStatus: Int? = null
    /**
     * Records which button sent the user to the login or nickname screen: true for follow, false
     * for notifications. onActivityResult uses it to choose fetchFollowStatus(0) or
     * fetchFollowStatus(1).
     */
    private var pendingFollowAction: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, which comes later in this method.
        // The platform throws if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Reports the page visit through CommonUtils with a fixed OS and page name.
        val map = HashMap<String, Any?>()
        map["OS"] = "Android"
        map["Page"] = "Hashtag Page"
        CommonUtils.trackPageVisit(this, map)

        screenType = this.resources.getString(R.string.screen_type)
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ActivityHashTagDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // The database stays open for the activity's lifetime and is closed in onDestroy.
        // userDetails is read here and read again in onResume.
        dbHelper = DatabaseHelper(this)
        dbHelper.open()
        userDetails = dbHelper.userDetails

        // When offline, only the failure message is shown and setupViews never runs. No adapter,
        // listeners or request are set up, and nothing in this class retries later.
        if (CommonUtils.isMobileOrWifiConnected(this)) {
            binding.mainLayout.visibility = View.VISIBLE
            binding.messageText.visibility = View.GONE
            setupViews()
        } else {
            binding.mainLayout.visibility = View.GONE
            binding.messageText.visibility = View.VISIBLE
            binding.messageText.setText(R.string.cat_detail_failed)
        }

    }

    /**
     * Wires listeners, reads the token and hashtag, starts the first-page request and then builds
     * the grid. userToken and hashtag must be set before loadClipByHashTag, because its background
     * work reads both fields.
     */
    private fun setupViews(){
        if (supportActionBar != null) {
            supportActionBar?.title = ""
        }
        setupListeners()

        userToken = PrefsManager.getInstance(this).getUserToken(this)
        hashtag = intent.getStringExtra("hashtag").toString()
        showLoader()
        loadClipByHashTag() // Fetch the first page

        // For example, a screen_type of "2" gives a 3-column grid. The same rule divides the width
        // in the adapter's calculateImageHeight.
        spanCount = if (screenType == "1"){
            2
        } else if(screenType == "2") {
            3
        }  else {
            4
        }

        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.layoutManager = layoutManager
        // With no item animator, notifyDataSetChanged redraws items without the default change
        // animations.
        binding.recyclerView.itemAnimator = null


        clipsAdapter = ClipsAdapter(clips, this)

        binding.recyclerView.adapter = clipsAdapter

        // On every scroll event, decides whether to show the scroll-to-top button and whether to
        // request the next page.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                childCount = layoutManager.childCount
                itemCount = layoutManager.itemCount
                // Passing null makes the layout manager allocate an array with one entry per span.
                // Only the first span's position is used.
                val firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null)
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.isNotEmpty()) {
                    firstVisiblePosition = firstVisibleItemPositions[0]
                }
                // For example, 8 attached children starting at position 12 give 20, so the button
                // appears. It stays visible while the user is far enough down the list.
                if (childCount + firstVisiblePosition >= 20) {
                    binding.scrollTopButton.visibility = View.VISIBLE
                } else {
                    binding.scrollTopButton.visibility = View.GONE
                }

                // Continues only when the visible range reaches the end of the list. For example,
                // first position 24 with 6 children and 30 items gives 30 >= 30, so a load is
                // considered.
                if (!(childCount + firstVisiblePosition >= itemCount)) return
                if (!CommonUtils.isMobileOrWifiConnected(this@HashTagDetailsActivity)) return
                // With zero-based pages, after page 0 of 3 this asks for page 1. After page 2
                // arrives, currentPage is 3, 3 > 3 fails, and loading stops for good.
                currentPage = page
                currentPage++
                if (totalPages > currentPage) {
                    // Emptying the staging list is what lets the coming reply be appended in
                    // loadMoreClips.
                    pendingClips.clear()
                    if (CommonUtils.isMobileOrWifiConnected(this@HashTagDetailsActivity)) {
                        loadMoreClips(currentPage)
                    }
                }
            }
        })

        // Snaps targets to the top of the list, and its speed is 1 / densityDpi milliseconds per
        // pixel. At 420dpi that is about 0.0024 ms per pixel.
        val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 1f / displayMetrics.densityDpi
            }
        }

        // The button jumps straight to the first item through scrollToTop, which uses
        // scrollToPosition.
        binding.scrollTopButton.setOnClickListener { v: View ->
            scrollToTop(
                v
            )
        }
    }


    /**
     * Fetches page 0 for the hashtag and fills the grid. age_rating is the user's own value, or
     * "8" when it is null. Any exception in the request is printed and becomes a null result,
     * which shows the failure message.
     */
    private fun loadClipByHashTag() {
        object : BackgroundTask<Void, Void, ReaderClipsResponse?>() {
            override fun doInBackground(vararg params: Void): ReaderClipsResponse? {
                try {

                    val hashMap = HashMap<String, String>()
                    hashMap["page"] = "0"
                    userDetails.ageRating?.let {
                        hashMap["age_rating"] = it
                    } ?:run {
                        hashMap["age_rating"] = "8"
                    }
                    val readerClipRequests = ApiServiceFactory().getClipApi().getClipByHashtag(userToken,hashtag, hashMap)

                    // Retrofit's body() is null for a non-2xx response, and that takes the same
                    // failure path as an exception.
                    return readerClipRequests.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            /**
             * The loader is hidden before the isFinishing check, and hideLoader also returns early
             * while the activity is finishing.
             */
            override fun onPostExecute(readerClipsResponse: ReaderClipsResponse?) {
                super.onPostExecute(readerClipsResponse)
                hideLoader()
                if (isFinishing) return
                if (readerClipsResponse != null) {
                    // Line breaks in the hashtag become spaces, so the title stays on one line in
                    // both the header and the collapsed toolbar.
                    binding.hashtagTitle.text = "#" + hashtag.replace("\n", " ")
                    binding.toolbarTitle.text="#"+hashtag.replace("\n", " ")
                    // page, nbPages and nextpage are asserted non-null, so a reply with hits but
                    // without any of them throws here.
                    if (readerClipsResponse.hits != null && readerClipsResponse.hits!!.size > 0) {
                        page = readerClipsResponse.page!!
                        totalPages = readerClipsResponse.nbPages!!
                        nextPage = readerClipsResponse.nextpage!!
                        // Every first-page clip gets firstPosition 0 and lastPosition hits - 1.
                        // With 30 hits that is 0..29, and totalRecords is 30. openClip uses these
                        // fields to slice out the clip's page for the reader.
                        for (readerClips in readerClipsResponse.hits!!) {
                            readerClips.tempPage = page
                            readerClips.tmpNextPage = nextPage
                            readerClips.firstPosition = 0
                            readerClips.lastPosition = readerClipsResponse.hits!!.size - 1
                            readerClips.totalRecords = readerClipsResponse.hits!!.size
                            clips.add(readerClips)
                        }
                        // hitsPerPage falls back to 30 when the reply omits it, and the adapter
                        // forwards it to the reader screen.
                        clipsAdapter?.setPagination(
                            page,
                            totalPages,
                            hashtag,
                            readerClipsResponse.hitsPerPage ?: 30
                        )
                        clipsAdapter?.notifyDataSetChanged()
                        val map = HashMap<String, Any?>()
                        map["Hashtag"] = hashtag
                        map["OS"] = "Android"
                        map["Clips Available"] = clips.size
                        // A null or empty nickname is reported as "0" in the hashtag-viewed event.
                        if (userDetails.nickName == null || userDetails.nickName == "") {
                            map["Nickname"] = "0"
                        } else {
                            map["Nickname"] = userDetails.nickName
                        }
                        CommonUtils.trackHashtagViewed(this@HashTagDetailsActivity, map)
                    } else {
                        // An empty result shows the message view with whatever text it already
                        // holds. The failure text is not set here.
                        binding.messageText.visibility = View.VISIBLE
                    }
                    // Position 2 matches neither automatic branch in fetchFollowStatus, so this
                    // call only refreshes the follow button and notification icon.
                    fetchFollowStatus(2) // Refresh follow status
                } else {
                    binding.messageText.visibility = View.VISIBLE
                    binding.messageText.setText(R.string.cat_detail_failed)
                }
            }
        }.executeOnExecutor(BackgroundTask.executor)
    }

    /**
     * Loads one further page and appends it. The isLoading flag turns away calls made while a
     * request is in flight. Unlike the first-page load, this runs on AsyncTask's thread pool.
     */
    private fun loadMoreClips(nextPages:Int) {
        if (!isLoading) {
            isLoading = true
            showLoader()
            try {
                object : AsyncTask<Void?, Void?, ReaderClipsResponse?>() {
                    override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
                        try {
                            val hashMap = HashMap<String, String>()
                            userDetails.ageRating?.let {
                                hashMap["age_rating"] = it
                            } ?:run {
                                hashMap["age_rating"] = "8"
                            }
                            // The same query as the first page, with the page number sent as a
                            // string.
                            hashMap["page"] = nextPages.toString()
                            val readerClipRequests =
                                ApiServiceFactory().getClipApi().getClipByHashtag(
                                    userToken,
                                    hashtag,
                                    hashMap
                                )
                            val readerClipsResponse: ReaderClipsResponse? =
                                readerClipRequests.execute().body()
                            return readerClipsResponse
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }
                    }

                    override fun onPostExecute(readerClipsResponse: ReaderClipsResponse?) {
                        super.onPostExecute(readerClipsResponse)
                        isLoading = false
                        // When the reply or its hits are null, the counters stay unchanged. The
                        // next scroll to the bottom therefore asks for the same page again.
                        if ((readerClipsResponse != null) && (readerClipsResponse.hits != null)) {
                            val readerclips = readerClipsResponse.hits
                            var readerclipsize = 0
                            if (readerclips != null) {
                                readerclipsize = readerclips.size
                            }
                            // The counters are updated before the staging check, so they move
                            // forward even when this page is not appended.
                            page = readerClipsResponse.page!!
                            totalPages = readerClipsResponse.nbPages!!
                            nextPage = readerClipsResponse.nextpage!!
                            // The page is appended only while the staging list is empty, meaning
                            // it was cleared for this request and not yet filled.
                            if (pendingClips.size == 0) {
                                for (readerClips in readerClipsResponse.hits!!) {
                                    readerClips.tempPage = page
                                    readerClips.tmpNextPage = nextPage
                                    // Positions are offsets into the whole list, taken before
                                    // appending. With 30 clips already loaded and 30 new hits,
                                    // each new clip gets first 30, last 59 and totalRecords 30.
                                    readerClips.firstPosition = clips.size
                                    readerClips.lastPosition =
                                        clips.size + readerClipsResponse.hits!!.size - 1
                                    readerClips.totalRecords = readerClipsResponse.hits!!.size
                                    pendingClips.add(readerClips)
                                }

                                clips.addAll(pendingClips)

                                clipsAdapter?.setPagination(
                                    page,
                                    totalPages,
                                    hashtag,
                                    readerClipsResponse.hitsPerPage ?: 30
                                )
                                clipsAdapter?.notifyDataSetChanged()


                                hideLoader()
                            }
                        } else {
                            hideLoader()
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            } catch (e: IOException) {
                println(e)
            }
        }
    }

    /**
     * Re-reads the user and token each time the screen returns, so later requests use a login or
     * nickname saved in another screen.
     */
    override fun onResume() {
        super.onResume()
        if (!::dbHelper.isInitialized){
            dbHelper = DatabaseHelper(this)
            dbHelper.open()
        }
        userDetails = dbHelper.userDetails
        userToken = PrefsManager.getInstance(this).getUserToken(this)

    }

    /**
     * Closes the database only if onCreate or a later handler opened it.
     */
    override fun onDestroy() {
        if (::dbHelper.isInitialized) dbHelper.close()
        super.onDestroy()
    }

    /**
     * Attaches the click handlers and the toolbar-title behaviour. It must run before the first
     * page loads, and setupViews calls it first.
     */
    fun setupListeners(){
        val tf = Typeface.createFromAsset(assets, "trendz_clips_new.ttf")

        binding.backButton.setOnClickListener {onBackButtonClicked(it)  }

        binding.closeButton.setOnClickListener { onCloseButtonClicked(it) }

        binding.notificationIcon.setOnClickListener {onNotificationClicked(it)}

        binding.followButton.setOnClickListener { onFollowClicked(it) }

        // Shows the toolbar title only when the app bar is fully collapsed. The isCollapsed flag
        // makes the hide step run once per expansion and not on every offset change.
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var isCollapsed = false
            private var scrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is captured on the first callback and never re-read afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // Collapsed means the offset equals the negative range. For example, a range of
                // 300 and an offset of -300 sum to 0.
                if (scrollRange + verticalOffset == 0) {
                    isCollapsed = true
                    binding.toolbarTitle.visibility = View.VISIBLE
                } else if (isCollapsed) {
                    isCollapsed = false
                    binding.toolbarTitle.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Both the back and close buttons finish with the same exit transition, and onBackPressed uses
     * it too.
     */
    private fun onBackButtonClicked(view: View){
         finish()
         overridePendingTransition(
             R.anim.exit_finish,
             R.anim.enter_finish
         )

    }

    private fun onCloseButtonClicked(view: View){
        finish()
        overridePendingTransition(
            R.anim.exit_finish,
            R.anim.enter_finish
        )

    }

    /**
     * Toggles hashtag notifications once three checks pass: a connection, a user ID that is not
     * null, empty or "0", and a nickname. A failed check opens login (request 123) or the nickname
     * screen (request 124), with pendingFollowAction set to false.
     */
    private fun onNotificationClicked(view: View){
        if (CommonUtils.isMobileOrWifiConnected(this@HashTagDetailsActivity)) {

            if (!::dbHelper.isInitialized){
                dbHelper = DatabaseHelper(this)
                dbHelper.open()
            }
            userDetails = dbHelper.userDetails
            if (userDetails.userID == null || userDetails.userID == "0" || userDetails.userID == "") {
                pendingFollowAction = false
                val intent =
                    Intent(this@HashTagDetailsActivity, LoginNewActivity::class.java)
                intent.putExtra("fromActivity", "Register")
                startActivityForResult(
                    intent,
                    123
                )
                overridePendingTransition(R.anim.enter, R.anim.exit)
            } else {

                if (userDetails.nickName == null || userDetails.nickName == "") {
                    pendingFollowAction = false
                    val nickName =
                        Intent(this@HashTagDetailsActivity, GetStartedClipsActivity::class.java)
                    startActivityForResult(
                        nickName,
                        124
                    )
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                } else {
                    userToken = PrefsManager.getInstance(this@HashTagDetailsActivity).getUserToken(this@HashTagDetailsActivity)
                    showLoader()
                    // The "Disabled" action is logged when the setting is currently "all", because
                    // the request about to be sent turns notifications off.
                    if (notificationSetting == "all"){
                        val map = HashMap<String, Any?>()
                        map["OS"] = "Android"
                        map["Action"] = "HashP - Notification Disabled Click"
                        map["Page"] = "Hashtag Page"
                        CommonUtils.trackAppClick(this, map)
                    }else{
                        val map = HashMap<String, Any?>()
                        map["OS"] = "Android"
                        map["Action"] =	"HashP - Notification Enabled Click"
                        map["Page"] = "Hashtag Page"
                        CommonUtils.trackAppClick(this, map)
                    }
                    updateNotificationSetting()

                }
            }
        }

    }

    /**
     * Same checks and redirects as onNotificationClicked, but pendingFollowAction is set to true
     * so onActivityResult resumes a follow.
     */
    private fun onFollowClicked(view: View){
        if (CommonUtils.isMobileOrWifiConnected(this@HashTagDetailsActivity)) {

            if (!::dbHelper.isInitialized){
                dbHelper = DatabaseHelper(this)
                dbHelper.open()
            }
            userDetails = dbHelper.userDetails
            if (userDetails.userID == null || userDetails.userID == "0" || userDetails.userID == "") {
                pendingFollowAction = true
                val intent =
                    Intent(this@HashTagDetailsActivity, LoginNewActivity::class.java)
                intent.putExtra("fromActivity", "Register")
                startActivityForResult(
                    intent,
                    123
                )
                overridePendingTransition(R.anim.enter, R.anim.exit)
            } else {

                if (userDetails.nickName == null || userDetails.nickName == "") {
                    pendingFollowAction = true
                    val nickName =
                        Intent(this@HashTagDetailsActivity, GetStartedClipsActivity::class.java)
                    startActivityForResult(
                        nickName,
                        124
                    )
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                } else {
                    userToken = PrefsManager.getInstance(this@HashTagDetailsActivity).getUserToken(this@HashTagDetailsActivity)
                    showLoader()
                    toggleFollow()
                }
            }
        }
    }

    /**
     * Sends the opposite notification mode: "none" when the current setting is "all", otherwise
     * "all", including while notificationSetting is still null. The body is sent as a JSON object
     * with a single "notification" key.
     */
    private fun updateNotificationSetting() {
        object : BackgroundTask<Void, Void, JsonObject?>() {
            override fun doInBackground(vararg params: Void): JsonObject? {
                try {
                    val jsonObject1=JSONObject()
                    if(notificationSetting == "all"){
                        jsonObject1.put("notification","none")
                    }else{
                        jsonObject1.put("notification","all")
                    }
                    val body= RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonObject1.toString())
                    val call = ApiServiceFactory().getClipApi().followHashtagNotification(userToken,hashtag,body)

                    return call.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onPostExecute(jsonObject: JsonObject?) {
                super.onPostExecute(jsonObject)
                if (isFinishing) return
                // Only a reply whose "status" is exactly "Success" changes local state. Any other
                // reply, or null, leaves the icon and setting as they were.
                if (jsonObject != null && jsonObject.has("status") && jsonObject["status"]
                        .asString == "Success"
                ) {
                    if (notificationSetting == "all"){
                        notificationSetting="none"
                        binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                    }else{
                        // Turning notifications on also shows the user as following locally,
                        // setting followStatus to 1 and updating the button.
                        notificationSetting="all"
                        binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)
                        followStatus =1
                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.blue_stroke_background)
                        binding.followButton.setTextColor(resources.getColor(R.color.magazineColor))
                        binding.followButton.text = "Following"
                        showSnackbar("You will get notified whenever a post is shared with #$hashtag")
                    }
                }
                // The loader is hidden whatever the reply was, unless the activity is finishing.
                hideLoader()
            }
        }.executeOnExecutor(BackgroundTask.executor)
    }

    /**
     * Reads follow and notification state and updates the button and icon. position 0 then follows
     * if the user is not following, and 1 then enables notifications if not following. Any other
     * value, such as 2 after the first load, only refreshes the UI.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun fetchFollowStatus(position:Int){
        object : BackgroundTask<Void, Void, JsonObject?>() {
            override fun doInBackground(vararg params: Void): JsonObject? {
                try {

                    val call = ApiServiceFactory().getClipApi().getHashtagFollowStatus(userToken,hashtag)

                    return call.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(jsonObject: JsonObject?) {
                super.onPostExecute(jsonObject)
                if (isFinishing) return
                hideLoader()
                if (jsonObject != null){
                    // A reply without a "follow" key changes nothing, and the loader has already
                    // been hidden.
                    if (jsonObject.has("follow")) {
                        notificationSetting = jsonObject["notification"].asString
                        if(notificationSetting == "all"){
                            binding.notificationIcon.setImageResource(R.drawable.notification_outline_blue)
                        }else {
                            binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                        }

                        if (jsonObject["follow"].asBoolean) {
                            followStatus =1
                            binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.blue_stroke_background)
                            binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.magazineColor))
                            binding.followButton.text = "Following"

                        } else {
                            followStatus =2
                            binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.edittext_rect)
                            binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.new_grey))
                            binding.followButton.text = "Follow"

                        }
                        // The automatic follow and notification steps run only for a user who is
                        // not following. For a user who already follows, position 1 does not
                        // change notifications.
                        if (position == 0 && followStatus !=null && followStatus ==2) {
                            toggleFollow()
                        }
                        if ((position == 1) && followStatus !=null && followStatus ==2) {
                            updateNotificationSetting()
                        }
                    }

                }

            }
        }.executeOnExecutor(BackgroundTask.executor)
    }

    /**
     * Follows or unfollows depending on followStatus at the moment the background work runs, and
     * logs click and follow analytics from the background thread. The UI is flipped only after a
     * "Success" reply.
     */
    private fun toggleFollow() {
        object : BackgroundTask<Void, Void, JsonObject?>() {
            override fun doInBackground(vararg params: Void): JsonObject? {
                try {

                    // Declared lateinit so that each branch below can assign its own follow or
                    // unfollow call before it is executed.
                    lateinit var call: Call<JsonObject>

                    // 1 means following, so that unfollows. Any other value follows, including
                    // null before fetchFollowStatus has answered.
                    if (followStatus != 1) {
                        val map = HashMap<String, Any?>()
                        map["OS"] = "Android"
                        map["Action"] = "HashP -\u00a0Follow Click"
                        map["Page"] = "Hashtag Page"
                        CommonUtils.trackAppClick(this@HashTagDetailsActivity, map)
                        val hashMap = HashMap<String, Any?>()
                        hashMap["Hashtag"] = hashtag
                        hashMap["OS"] = "Android"
                        hashMap["Clips Available"] = clipsAdapter?.itemCount
                        hashMap["Profile Name"] = userDetails.nickName
                        CommonUtils.trackHashtagFollowed(this@HashTagDetailsActivity, hashMap)
                        call = ApiServiceFactory().getClipApi().followHashtag(userToken,hashtag)
                    } else {
                        val map = HashMap<String, Any?>()
                        map["OS"] = "Android"
                        map["Action"] = "HashP - Unfollow Click"
                        map["Page"] = "Hashtag Page"
                        CommonUtils.trackAppClick(this@HashTagDetailsActivity, map)
                        val hashMap = HashMap<String, Any?>()
                        hashMap["Hashtag"] = hashtag
                        hashMap["OS"] = "Android"
                        hashMap["Clips Available"] = clipsAdapter?.itemCount
                        hashMap["Profile Name"] = userDetails.nickName
                        CommonUtils.trackHashtagUnfollowed(this@HashTagDetailsActivity, hashMap)
                        call = ApiServiceFactory().getClipApi().unFollowHashtag(userToken,hashtag)
                    }

                    return call.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onPostExecute(jsonObject: JsonObject?) {
                super.onPostExecute(jsonObject)
                // The loader is hidden before the isFinishing check, and hideLoader makes its own
                // isFinishing check.
                hideLoader()
                if (isFinishing) return
                if (jsonObject != null && jsonObject.has("status") && jsonObject["status"]
                        .asString == "Success"
                ){
                    // The branch reads followStatus again on the main thread to choose which way
                    // to flip the button.
                    if (followStatus != 1) {
                        followStatus =1
                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.blue_stroke_background)
                        binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.magazineColor))
                        binding.followButton.text = "Following"
                        showSnackbar("You will start seeing more posts on $hashtag")
                    } else {
                        // Unfollowing resets the notification icon to its outline form, and
                        // notificationSetting itself is left unchanged.
                        binding.notificationIcon.setImageResource(R.drawable.notification_outline)
                        followStatus =2
                        binding.followButton.background = ContextCompat.getDrawable(this@HashTagDetailsActivity, R.drawable.edittext_rect)
                        binding.followButton.setTextColor(ContextCompat.getColor(this@HashTagDetailsActivity, R.color.new_grey))
                        binding.followButton.text = "Follow"

                    }
                }

            }
        }.executeOnExecutor(BackgroundTask.executor)
    }

    /**
     * Handles the return from the login (123) and nickname (124) screens. User details and token
     * are reloaded first so the checks below see anything those screens saved. Any other request
     * or result code only refreshes those two values, and the pending action is not resumed.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!::dbHelper.isInitialized){
            dbHelper = DatabaseHelper(this@HashTagDetailsActivity)
            dbHelper.open()
        }
        userDetails = dbHelper.userDetails
        userToken = PrefsManager.getInstance(this@HashTagDetailsActivity).getUserToken(this@HashTagDetailsActivity)
        if (requestCode == 123
            && resultCode == LoginNewActivity.RESULT_LOGGED_IN
        ) {
            // A logged-in return with a real user ID sets the login flag through PrefsManager.
            if (userDetails.userID!= null && userDetails.userID.isNotEmpty() && userDetails.userID != "0"){
                PrefsManager.getInstance(this).setLoginTClips(true)
            }
            // A user ID that is still missing after login leads to the nickname screen, and the
            // method returns without resuming the pending action.
            if (userDetails.userID == null || userDetails.userID == "0" || userDetails.userID == "") {
                val getStartScreen =
                    Intent(this@HashTagDetailsActivity, GetStartedClipsActivity::class.java)
                startActivityForResult(
                    getStartScreen,
                    124
                )
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            } else {
                if (userDetails.nickName == null || userDetails.nickName == "") {
                    val getStartScreen =
                        Intent(this@HashTagDetailsActivity, GetStartedClipsActivity::class.java)
                    startActivityForResult(
                        getStartScreen,
                        124
                    )
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                } else {
                    // Resumes the action that started the flow: 0 follows if needed, and 1 enables
                    // notifications if needed.
                    showLoader()
                    if(pendingFollowAction){
                        fetchFollowStatus(0)
                    }else{
                        fetchFollowStatus(1)
                    }
                }
            }
        } else if (requestCode == 124
            && resultCode == 125
        ) {
            showLoader()
            if(pendingFollowAction){
                fetchFollowStatus(0)
            }else{
                fetchFollowStatus(1)
            }
        }
    }

    /**
     * Jumps instantly to the first item, with no smooth scrolling.
     */
    private fun scrollToTop(view: View?) {
        binding.recyclerView.scrollToPosition(0)
    }

    /**
     * Binds ReaderClips into grid cards. dataList is the activity's own list, not a copy. The
     * pagination values stored here are passed to the reader screen when a card is opened.
     */
    class ClipsAdapter(
        private var dataList: ArrayList<ReaderClips>,
        private val context: Context
        ) :
        RecyclerView.Adapter<ClipsAdapter.ClipViewHolder>() {
        private var typeface: Typeface? = null
        private var options: RequestOptions? = null
        private var optionsForProfileImages: RequestOptions? = null
        /**
         * Filled only through setPagination. They stay 0 and "" until the activity delivers the
         * first page.
         */
        private var currentPage = 0
        private var totalPages = 0
        private var nickname = ""
        private var hitsPerPage = 0
        private var displayMetrics: DisplayMetrics? = null
        private var screenType = ""

        override fun getItemCount(): Int {
            // Logs the list size at error level on every call.
            Log.e("item_size", dataList.size.toString())
            return dataList.size
        }

        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * The activity passes the hashtag as `nickname`, and it is forwarded to the reader under
         * the "nickname" extra.
         */
        fun setPagination(
            currentPage: Int,
            totalPages: Int,
            nickname: String,
            hitsPerPage: Int
        ) {
            this.currentPage = currentPage
            this.totalPages = totalPages
            this.nickname = nickname
            this.hitsPerPage = hitsPerPage
        }

        /**
         * Rebuilds the typeface, Glide options and display metrics for every new view holder. The
         * values are the same each time, so the last ones built are what onBindViewHolder uses.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipViewHolder {
            typeface =
                Typeface.createFromAsset(context.assets, "trending_clips_icon_new.ttf")
            // Int.MIN_VALUE is Glide's SIZE_ORIGINAL, so thumbnails load at their source size,
            // uncropped and without a fade-in.
            options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ColorDrawable(Color.TRANSPARENT))
                .override(Int.MIN_VALUE, Int.MIN_VALUE)
                .dontAnimate()
                .dontTransform()
            optionsForProfileImages = RequestOptions()
                .placeholder(R.drawable.user_place_holder)
                .circleCrop()

            displayMetrics = context.resources.displayMetrics
            screenType = context.resources
                .getString(R.string.screen_type)
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.feeds_item_list, parent, false)
            return ClipViewHolder(view)
        }

        override fun onBindViewHolder(holder: ClipViewHolder, position: Int) {
            val bg: Int
            var colorCode: String? = dataList[position].color_code
            // Uses the clip's color code as a background behind the thumbnail while it loads. The
            // grey resource is used when the code is null or empty.
            bg =
                if (colorCode != null && colorCode != "") Color.parseColor(colorCode) else ContextCompat.getColor(context, R.color.grey)
            holder.thumbImage.setBackgroundColor(bg)

            var imageHeight: String? = dataList[position].image_height
            // The card height is set from the clip's aspect ratio only when image_height is
            // present and not "0". image_width is then asserted non-null.
            if (imageHeight != null && imageHeight != "0") {
                var dp = holder.thumbImage.layoutParams
                dp.height = calculateImageHeight(
                    imageHeight.toFloat(),
                    dataList[position].image_width!!.toFloat()
                ).toInt()
                holder.thumbImage.requestLayout()
            }

            // Turns escaped "\/" sequences into plain slashes before Glide loads the URL.
            val exactImage = dataList[position].thumb_image?.replace("\\/", "/")
            val profileImage = dataList[position].profile_thumb?.replace("\\/", "/")


            Glide.with(context)
                .load(exactImage)
                .apply(options!!)
                .into(holder.thumbImage)

            Glide.with(context)
                .load(profileImage)
                .apply(optionsForProfileImages!!)
                .into(holder.profileImage)

            // This text is replaced further down by the name plus relative time. "guest" stands in
            // for a null nickname in both places.
            holder.profileName.text = dataList[position].nickname ?: "guest"
            holder.likesCount.text = dataList[position].total_likes
            holder.likesCount.visibility = View.VISIBLE
            holder.likesIcon.visibility = View.VISIBLE

            var time: String? = null
            // The ad field is read as epoch seconds. When it is null or empty, only the nickname
            // is shown.
            if (dataList[position].ad != null && dataList[position].ad != "") {
                val ad = dataList[position].ad
                if (ad != null) {
                    time = formatTimeAgo(ad.toLong())
                }
                time = time.toString()
            }
            holder.contentLayout.visibility = View.VISIBLE
            holder.profileImage.visibility = View.VISIBLE
            holder.profileName.text = (dataList[position].nickname ?: "guest") + (if (time != null) "\n" + time else "")

            holder.contentLayout.setOnClickListener { v: View ->
                openProfile(
                    holder,
                    v
                )
            }

            // The click captures the position at bind time, and openClip uses it to pick the clip
            // and its page slice.
            holder.cardView.setOnClickListener { v: View ->
                openClip(
                    position,
                    holder,
                    v
                )
            }


        }

        /**
         * Scales the image to the column width. For example, a 1080px-wide screen at 420dpi gives
         * (1080 - 92) / 2 = 494 in portrait mode. A 600x800 image then becomes 494 / 600 * 800 ≈
         * 658.7, which the caller truncates to 658px.
         */
        private fun calculateImageHeight(HeightValue: Float, WidthValue: Float): Float {
            var heightRatio = 0f
            var screenHeight = 0
            if (displayMetrics != null) {
                screenHeight = displayMetrics!!.heightPixels
            }
            var screenWidth = 0
            if (displayMetrics != null) {
                screenWidth = displayMetrics!!.widthPixels - dpToPx(35)
            }
            screenWidth = if (screenType == "1") {
                screenWidth / 2
            } else if (screenType == "2") {
                screenWidth / 3
            } else {
                screenWidth / 4
            }
            heightRatio = screenWidth / WidthValue
            heightRatio *= HeightValue
            return heightRatio
        }

        fun dpToPx(dp: Int): Int {
            // densityDpi / 160 is kept as a fraction and the result is rounded. For example, 420dpi
            // gives 2.625, and 35dp becomes 92px.
            return Math.round(dp * context.resources.displayMetrics.densityDpi / 160f)
        }

        /**
         * Turns an epoch-seconds timestamp into a relative label. The divisions are integer
         * divisions done before Math.round, so each unit is rounded down. For example, 5400 s
         * gives 90 minutes and 1 hour, so the result is "1 hr ago". A future timestamp gives a
         * negative diff and "just now". From 120 days on, it returns the month and year of the
         * date.
         */
        fun formatTimeAgo(timestamp: Long): String {

            val now = Calendar.getInstance().timeInMillis
            var diff = now / 1000 - timestamp
            val minutes = Math.round((diff / 60).toFloat())
            val hours = Math.round((diff / 3600).toFloat())
            val days = Math.round((diff / 86400).toFloat())
            if (diff < 60) {
                return "just now"
            } else if (minutes < 60) {
                return if (minutes == 1) {
                    "1 min ago"
                } else {
                    "$minutes mins ago"
                }
            } else if (hours < 24) {
                return if (hours == 1) {
                    "1 hr ago"
                } else {
                    "$hours hrs ago"
                }
            } else if (days <= 1) {
                return "1 day ago"
            } else if (days < 7) {
                return "$days days ago"
            } else if (days < 14) {
                return "1 week ago"
            } else if (days < 21) {
                return "2 weeks ago"
            } else if (days < 31) {
                return "3 weeks ago"
            } else if (days < 61) {
                return "1 month ago"
            } else if (days < 91) {
                return "2 month ago"
            } else if (days < 120) {
                return "3 month ago"
            }
            // Seconds are turned into milliseconds for DateFormat, and the result is formatted as
            // month and year.
            diff = timestamp * 1000L
            val date = DateFormat.format("MM yyyy", diff);
            return date.toString()
        }

        /**
         * Logs the click and opens the reader with the clip's page. A clip from the first page
         * sends the first 30 loaded items. Any other clip sends the sublist from its firstPosition
         * to its lastPosition, for example items 30 to 59.
         */
        private fun openClip(position: Int, holder: ClipViewHolder, v: View?) {
            val map = HashMap<String, Any?>()
            map["OS"] = "Android"
            map["Action"] = "HashP - Clips Click"
            map["Type"] = "Clips Page"
            map["Page"] = "Hashtag Page"
            CommonUtils.trackAppClick(context, map)

            val clips = ArrayList<ReaderClips>()
            if (dataList[position].firstPosition == 0) {
                clips.addAll(dataList.take(30))
            } else {
                clips.addAll(
                    dataList.subList(
                        dataList[position].firstPosition,
                        dataList[position].lastPosition + 1
                    )
                )
            }
            val intent = Intent(
                context,
                TrendingClipsReaderActivity::class.java
            )
            // item_position is the position in the whole adapter list, not the position within the
            // slice being sent.
            intent.putExtra("item_position", holder.adapterPosition)
            intent.putExtra("isPagination", false)
            intent.putExtra("from", "hashtag")
            intent.putExtra("page", dataList[position].tempPage)
            intent.putExtra("next_page", dataList[position].tmpNextPage)
            intent.putExtra("total_pages", totalPages)
            intent.putExtra("nickname", nickname)
            intent.putExtra("hits_per_page", hitsPerPage)
            intent.putParcelableArrayListExtra("trending_clips", clips)
            intent.putExtra("total_records", dataList[position].totalRecords)
            context.startActivity(intent)
            (context as HashTagDetailsActivity).overridePendingTransition(
                R.anim.enter,
                R.anim.exit
            )
        }

        /**
         * Opens the profile for the card's nickname, using the request code that
         * ClipProfileActivity supplies. This activity's onActivityResult acts only on codes 123
         * and 124, so on return it just reloads user details and the token.
         */
        private fun openProfile(holder: ClipViewHolder, v: View?) {

            val intent = Intent(
                context,
                ClipProfileActivity::class.java
            )
            intent.putExtra("nick_name", dataList[holder.adapterPosition].nickname)
            (context as Activity).startActivityForResult(
                intent,
                ClipProfileActivity.TRENDING_CLIPS_READER_OPERATION_REQUEST_CODE()
            )
            (context as Activity).overridePendingTransition(
                R.anim.enter,
                R.anim.exit
            )
        }

        /**
         * Looks up each card's views once, when the holder is created.
         */
        class ClipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val thumbImage: ImageView
            val cardView: CardView
            val profileImage: ImageView
            val profileName: TextView
            val likesCount: TextView
            val likesIcon: ImageView
            val contentLayout: LinearLayout

            init {
                thumbImage = itemView.findViewById(R.id.img)
                cardView = itemView.findViewById(R.id.cardview)
                profileImage = itemView.findViewById(R.id.profilePic)
                profileName = itemView.findViewById(R.id.profileName)
                likesCount = itemView.findViewById(R.id.likesCount)
                likesIcon = itemView.findViewById(R.id.likesSymbol)
                contentLayout = itemView.findViewById(R.id.contentLayout)
            }
        }
    }
    /**
     * Shows a long snackbar with a dark grey background and white text. The text view is found
     * through an id from another library's R class.
     */
    @SuppressLint("InflateParams")
    private fun showSnackbar(message: String) {
        val snackbar =
            Snackbar.make(binding.rootLayout, message, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        sbView.setBackgroundColor(Color.DKGRAY)
        val textView =
            sbView.findViewById<TextView>(com.clevertap.android.sdk.R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Its onAnimationEnd does nothing. Set in showLoader, it replaces any listener earlier
     * attached to the progress view's animator.
     */
    class FadeOutListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
        }
    }
    /**
     * Makes the progress overlay visible, dims the main layout to 30% opacity and fades the
     * overlay in. It does nothing while the activity is finishing.
     */
    private fun showLoader() {
        if (isFinishing) return
        run {
            binding.progressLayout.visibility = View.VISIBLE
        }
        binding.mainLayout.animate().alpha(0.3f)
            .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(
                null
            )
        binding.progressLayout.animate().alpha(1f)
            .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            .setListener(FadeOutListener())
    }

    /**
     * Restores full opacity and fades the overlay out over the long animation time. Only when that
     * fade ends is the overlay removed from layout.
     */
    private fun hideLoader() {
        if (isFinishing) return
        binding.mainLayout.animate().alpha(1f)
            .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(
                null
            )
        binding.progressLayout.animate().alpha(0f)
            .setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.progressLayout.visibility = View.GONE
                }
            })
    }

    /**
     * Plays the same exit transition as the back and close buttons.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.exit_finish,
            R.anim.enter_finish
        )
    }

}
