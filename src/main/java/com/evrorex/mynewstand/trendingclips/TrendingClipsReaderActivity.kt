/*
 * Shows clips one per page in a full-screen ViewPager and acts on the clip at currentPosition.
 * initialize reads the clip list and paging state from Intent extras, or fetches a single clip by
 * id through FetchClipTask. setupPager then wires the buttons and the pager, and bindCurrentClip
 * fills the header. Each page selection rebinds the header, and on the last loaded clip
 * loadNextPage and fetchClips append the next page of hits to the clips list that
 * SwipePagerAdapter shares. Like and feature changes run as AsyncTasks that update clips[position]
 * and the icons under a loading overlay, while sharing renders the clip into a card image.
 */
package com.evrorex.mynewstand.trendingclips

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Html
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.api.ApiServiceFactory
import app.reader.articles.ClipReaderMoreDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.PrefsManager
import com.evrorex.mynewstand.FollowersListActivity
import com.evrorex.mynewstand.SplashActivity
import com.evrorex.mynewstand.api.ApiServicesKotlin
import com.evrorex.mynewstand.loginnew.LoginNewActivity
import com.evrorex.mynewstand.models.Like
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.evrorex.mynewstand.models.UserDetails
import com.evrorex.mynewstand.views.EvrorexTextViewDaysOne
import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular
import com.evrorex.mynewstand.pdf.PDFActivity
import com.evrorex.yctbooks.R
import app.databinding.TrendingClipsReaderBinding
import app.reader.ClipPagerTransformer
import app.reader.ClipPreviewDialog
import storage.DatabaseHelper
import tracking.EventTracker
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Implements HashTagHelper.HashTagCallback because bindCurrentClip passes this activity to the
 * helper it attaches to the description, and taps on it arrive in onHashTagClicked.
 */
class TrendingClipsReaderActivity : AppCompatActivity(), HashTagHelper.HashTagCallback {
    private lateinit var binding: TrendingClipsReaderBinding
    private lateinit var swipePagerAdapter: SwipePagerAdapter
    /**
     * Loaded clips in pager order, indexed by currentPosition. setupPager hands this same list
     * object to SwipePagerAdapter, and appendClips and FetchClipTask add to it. The field is
     * replaced only by the extras read in initialize, before the adapter exists.
     */
    private var clips = ArrayList<ReaderClips>()
    private lateinit var db: DatabaseHelper
    private lateinit var userDetails: UserDetails
    private lateinit var helper: ImageLoader
    /**
     * Index of the chosen clip across all result pages, taken from the item_position extra.
     * initialize derives currentPosition from it.
     */
    private var startPosition: Int = 0
    /**
     * Index of the shown clip within clips. It is set in initialize and then by onPageSelected,
     * and every button handler and bindCurrentClip read clips at this index.
     */
    private var currentPosition: Int = 0
    private var isPagination = false
    /**
     * Working page number in loadNextPage. It is copied from page, incremented, and compared with
     * totalPages before any fetch is made.
     */
    private var currentPage = 0
    /**
     * Page number of the results held in clips. It comes first from the page extra and then from
     * each fetchClips response.
     */
    private var page: Int = 0
    private var totalRecords: Int = 0
    private var isReady = true
    private var pageCount: Int = 1
    private var userToken: String = ""
    private var screenType: String = ""
    private var from = ""
    private var cid = ""
    private var nextPage = ""
    private var totalPages: Int = 0
    /**
     * Clips per result page, 30 unless the hits_per_page extra gives another value. It is used
     * only to turn startPosition into currentPosition.
     */
    private var hitsPerPage: Int = 30
    private var categoryIds: String = ""
    /**
     * Holds the hits of the latest fetchClips response. loadNextPage clears it before each fetch,
     * and fetchClips appends only while it is empty, so a second response that arrives before the
     * next clear is not appended.
     */
    private var remainingClips: ArrayList<ReaderClips> = ArrayList()
    /**
     * Maps a pager position to the clip ImageView created for it. Entries are added in
     * instantiateItem and removed in destroyItem, and shareClip takes the drawable of the current
     * item from here.
     */
    private var imageViewsByPosition = HashMap<Int, ImageView>()
    private var nickname = ""
    /**
     * True until the first loadNextPage call. On that call a home feed has totalPages set to 2.
     */
    private var firstLoad: Boolean = true
    /**
     * Set by checkLikeStatus when the response's featured value is "true" or "false", and cleared
     * when it is neither. bindCurrentClip clears it before the check it starts for an unliked
     * clip. Its second check therefore runs only for a clip already marked liked, and only when
     * the last finished status check had set the flag.
     */
    private var pendingLikeCheck = false

    /**
     * The RC_DIALOG_* values are request codes for startActivityForResult. RC_SIGN_FOR_LIKE and
     * RC_UPDATE_INFO are the result codes that onActivityResult expects back from the login screen
     * and from GetStartedClipsActivity.
     */
    companion object {
        const val RC_DIALOG_SIGN_FOR_LIKE = 123
        const val RC_DIALOG_UPDATE_USER_INFO = 124
        const val RC_SIGN_FOR_LIKE = 111
        const val RC_UPDATE_INFO = 125
    }

    /**
     * Runs once, from onCreate. It builds the view, opens the database if needed and reads the
     * extras; for example startPosition 65, page 2 and hitsPerPage 30 give currentPosition 65 - 60
     * = 5. From "notification" or "menu" the single clip named by cid is fetched; otherwise the
     * passed list is shown directly. Without a connection the menu and default paths hide the
     * content and show the failure text, while the notification path changes no visibility.
     */
    @SuppressLint("MissingInflatedId", "InflateParams")
    private fun initialize() {
        val map = HashMap<String, Any?>()
        map["OS"] = "Android"
        map["Page"] = "Clips Page"
        CommonUtils.trackPageVisit(this, map)
        // A screen_type of "1" locks portrait here. It also adds the page margin in setupPager and
        // makes the view tracking report "Mobile".
        screenType = resources.getString(R.string.screen_type)

        if (screenType.equals("1", ignoreCase = true)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding = TrendingClipsReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        db = DatabaseHelper(this)
        // The database is opened only when it is closed. The same DatabaseHelper is read later by
        // bindCurrentClip, onResume, onActivityResult and OpenPdfTask.
        if (!db.database.isOpen) {
            db.open()
        }
        userDetails = db.userDetails
        helper = ImageLoader(applicationContext)
        startPosition = intent.getIntExtra("item_position", 0)
        userToken = PrefsManager.getInstance(this).getUserToken(this)

        // Each string extra is read with !!, so a key that is present with a null value throws.
        // Absent keys keep the field defaults.
        if (intent.hasExtra("trending_clips"))
            clips = intent.getParcelableArrayListExtra("trending_clips")!!
        if (intent.hasExtra("from"))
            from = intent.getStringExtra("from")!!
        if (intent.hasExtra("page"))
            page = intent.getIntExtra("page", 0)
        if (intent.hasExtra("next_page"))
            nextPage = intent.getStringExtra("next_page")!!
        if (intent.hasExtra("total_pages"))
            totalPages = intent.getIntExtra("total_pages", 0)
        if (intent.hasExtra("nickname"))
            nickname = intent.getStringExtra("nickname")!!
        if (intent.hasExtra("cid"))
            cid = intent.getStringExtra("cid")!!
        if (intent.hasExtra("total_records"))
            totalRecords = intent.getIntExtra("total_records", 0)
        if (intent.hasExtra("hits_per_page"))
            hitsPerPage = intent.getIntExtra("hits_per_page", 30)

        isPagination = intent.getBooleanExtra("isPagination", false)
        // Position of the selected clip within the loaded page of results
        currentPosition = startPosition - (page * hitsPerPage)
        Log.v("REader", "mPosition$currentPosition")

        if (from == "notification") {
            if (CommonUtils.isMobileOrWifiConnected(this)) loadClipById(cid)
        } else if (from == "menu") {
            if (CommonUtils.isMobileOrWifiConnected(this)) loadClipById(cid) else {
                binding.contentLayout.visibility = View.GONE
                binding.txtStatus.visibility = View.VISIBLE
                binding.txtStatus.setText(R.string.cat_detail_failed)
            }
        } else {
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                binding.txtStatus.visibility = View.GONE
                binding.contentLayout.visibility = View.VISIBLE
                // setupPager and bindCurrentClip need a valid index into clips. When
                // currentPosition is past the end, as with an empty list, the pager is not set up.
                if (currentPosition <= clips.size - 1) {
                    setupPager()
                    bindCurrentClip()
                }
                binding.contentLayout.visibility = View.VISIBLE
            } else {
                binding.contentLayout.visibility = View.GONE
                binding.txtStatus.visibility = View.VISIBLE
                binding.txtStatus.setText(R.string.cat_detail_failed)
            }
        }
    }

    /**
     * Must run after clips holds at least one clip and before bindCurrentClip. It wires every
     * header button to act on clips[currentPosition], attaches SwipePagerAdapter over clips, and
     * registers the page listener that keeps currentPosition in step with the pager.
     */
    private fun setupPager() {
        // Category ids for the fd and fy requests that fetchClips builds.
        categoryIds = PrefsManager.getInstance(this).getString("mag_temp_selected")
        binding.layoutCloseReader.setOnClickListener { it1: View? ->
            val map = HashMap<String, Any?>()
            map["OS"] = "Android"
            map["Action"] = "ClpsP - Close Click"
            map["Page"] = "Clips Page"
            CommonUtils.trackAppClick(this, map)
            onBackPressed()
        }
        // Opens FollowersListActivity for the shown clip's cid. Taps while offline do nothing.
        binding.txtLikesCount.setOnClickListener { v ->
            if (CommonUtils.isMobileOrWifiConnected(this@TrendingClipsReaderActivity)) {
                val intent = Intent(this@TrendingClipsReaderActivity, FollowersListActivity::class.java)
                intent.putExtra("clipId", clips[currentPosition].cid)
                startActivity(intent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
        binding.layoutOpenReader.setOnClickListener { it: View? ->
            val currentTime = System.currentTimeMillis() / 1000
            val smartZoneName = PrefsManager.getInstance(this).getString("smartzone_name")
            val smartZoneValidity = PrefsManager.getInstance(this).getLong("smartzone_valdity")
            // A stored smartzone_name whose smartzone_valdity, compared in seconds, is still in
            // the future sends a user without an id (null, empty or "0") to sign in first. Request
            // code 126 matches no branch of onActivityResult, so that result only refreshes
            // userDetails and userToken.
            if (smartZoneName != "" && smartZoneValidity > currentTime &&
                (userDetails.userID == null || userDetails.userID == "" || userDetails.userID == "0")
            ) {
                startActivityForResult(
                    Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register"), 126
                )
                overridePendingTransition(R.anim.enter, R.anim.exit)
            } else {
                // The arguments are passed in the order mid, iid, page, magName, which OpenPdfTask
                // reads as indices 0 to 3.
                OpenPdfTask(this@TrendingClipsReaderActivity).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    *arrayOf(
                        clips[currentPosition].mid, clips[currentPosition].iid,
                        clips[currentPosition].page, clips[currentPosition].magName
                    )
                )
            }
        }
        binding.layoutOpenProfile.setOnClickListener { v: View? ->
            val map = HashMap<String, Any?>()
            map["OS"] = "Android"
            map["Action"] = "ClpsP - Profile Click"
            map["Page"] = "Clips Page"
            map["Type"] = "Connect Profile page"
            CommonUtils.trackAppClick(this, map)
            if (CommonUtils.isMobileOrWifiConnected(this@TrendingClipsReaderActivity)) {
                val intent = Intent(this@TrendingClipsReaderActivity, ClipProfileActivity::class.java)
                intent.putExtra("nick_name", clips[currentPosition].nickname)
                startActivity(intent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
        // Like and star taps go through toggleLike and toggleFeature, which check the connection
        // and the login before any request is sent.
        binding.likeLayout.setOnClickListener { it1: View? -> toggleLike() }
        binding.starLayout.setOnClickListener { it1: View? -> toggleFeature() }
        binding.shareLayout.setOnClickListener { v ->
            binding.shareLayout.isClickable = false
            val map = HashMap<String, Any?>()
            map["OS"] = "Android"
            map["Action"] = "ClpsP - Share Click"
            map["Page"] = "Clips Page"
            CommonUtils.trackAppClick(this@TrendingClipsReaderActivity, map)
            if (CommonUtils.isMobileOrWifiConnected(this@TrendingClipsReaderActivity)) {
                val clip = clips[currentPosition]
                val map1 = HashMap<String, Any?>()
                map1["Clip Page No"] = clip.page
                map1["Clip ID"] = clip.cid
                map1["Profile Name"] = clip.nickname
                map1["Magazine ID"] = clip.mid
                map1["Magazine Name"] = clip.magName
                map1["Is Gold"] = clip.isGold
                map1["Age Rating"] = clip.ageRat
                map1["Issue ID"] = clip.iid
                map1["OS"] = "Android"
                map1["Magazine Language"] = clip.lang
                map1["Category"] = clip.cat
                map1["Magazine Origin"] = clip.con
                map1["Post"] = "Public"
                CommonUtils.trackClipShared(this@TrendingClipsReaderActivity, map1)
                shareClip("")
            } else {
                binding.shareLayout.isClickable = true
            }
        }
        // The adapter receives the same list object as clips, so additions made by appendClips and
        // FetchClipTask are visible to it.
        swipePagerAdapter = SwipePagerAdapter(this, clips)
        binding.trendingClipsViewPager.setAdapter(swipePagerAdapter)
        // The listener below is added after this call, so the first page does not go through
        // onPageSelected. For that reason initialize and FetchClipTask call bindCurrentClip
        // themselves.
        binding.trendingClipsViewPager.setCurrentItem(currentPosition, true)
        // Turning off clipping lets the pages draw into the pager's padding and outside their own
        // bounds.
        binding.trendingClipsViewPager.setClipToPadding(false)
        binding.trendingClipsViewPager.setClipChildren(false)
        if (screenType == "1") binding.trendingClipsViewPager.setPageMargin(
            resources.getDimensionPixelOffset(
                R.dimen.pager_margin
            )
        )
        // Keeps three pages alive on each side of the current one, so up to seven ImageViews can
        // be held in imageViewsByPosition at once.
        binding.trendingClipsViewPager.setOffscreenPageLimit(3)
        binding.trendingClipsViewPager.setPageTransformer(false, ClipPagerTransformer(this))
        binding.trendingClipsViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Offline, the pager still moves, but currentPosition is not updated and the content
            // is replaced by the failure text.
            override fun onPageSelected(position: Int) {
                if (CommonUtils.isMobileOrWifiConnected(this@TrendingClipsReaderActivity)) {
                    binding.txtStatus.visibility = View.GONE
                    binding.contentLayout.visibility = View.VISIBLE
                    pageCount++
                    currentPosition = position
                    bindCurrentClip()
                    // Reaching the last loaded clip asks for more. For example, selecting index 29
                    // of 30 loaded clips while nextPage is not empty calls loadNextPage.
                    if (currentPosition == clips.size - 1 && nextPage != "") {
                        loadNextPage()
                    }

                    // Event Tracking
                    val newstandData = clips[position]
                    val eventTracker = EventTracker(this@TrendingClipsReaderActivity)
                    val magazineId = newstandData.mid
                    val issueId = newstandData.iid
                    // A missing user id or nickname is reported as "0", and ANDROID_ID is sent as
                    // the device id.
                    val userId = if (userDetails.userID != null) userDetails.userID else "0"
                    val deviceId = Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    val profileId = if (userDetails.nickName != null) userDetails.nickName else "0"
                    val clipId = newstandData.cid
                    val nickName = newstandData.nickname
                    val pageNumber = newstandData.page
                    val isGold = newstandData.con
                    val categories = newstandData.cat
                    val ageRating = newstandData.ageRat
                    val language = newstandData.lang
                    // This local shadows the screenType field. A screen_type of "1" is reported as
                    // "Mobile" and anything else as "Tablet".
                    val screenType =
                        if (resources.getString(R.string.screen_type) == "1") "Mobile" else "Tablet"
                    val os = "Android"
                    val timestamp = (System.currentTimeMillis() / 1000).toString()
                    val storeId = userDetails.storeID
                    eventTracker.trackClipView(
                        magazineId, issueId, userId, deviceId, profileId, clipId, nickName,
                        pageNumber, isGold, categories, ageRating, language, screenType, os,
                        timestamp, storeId
                    )
                    // /Event Tracking
                } else {
                    binding.contentLayout.visibility = View.GONE
                    binding.txtStatus.visibility = View.VISIBLE
                    binding.txtStatus.setText(R.string.cat_detail_failed)
                }
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            override fun onPageScrollStateChanged(arg0: Int) {}
        })
    }

    /**
     * Computes the next page from page and fetches it only while totalPages is larger. For
     * example, page 0 with totalPages 3 gives currentPage 1 and a fetch, while page 2 with
     * totalPages 3 gives 3 and no fetch. The from extra picks the request code for fetchClips:
     * fixed codes 0 to 6, or 7 and 8 when from equals the first or second FeedsFragment tab title
     * in lower case. Any other value fetches nothing.
     */
    private fun loadNextPage() {
        currentPage = page
        // The home feed is limited to two pages on its first load
        if (from == "home" && firstLoad) {
            // With this cap, only page 1 can follow page 0 on the home feed's first load. Later
            // calls use the nbPages that fetchClips stores in totalPages.
            totalPages = 2
            firstLoad = false
        }
        currentPage++
        if (totalPages > currentPage) {
            // Emptying remainingClips lets fetchClips append the coming response.
            remainingClips.clear()
            when (from) {
                "home" -> fetchClips(currentPage, 0)
                "profile" -> fetchClips(currentPage, 1)
                "hashtag" -> fetchClips(currentPage, 2)
                "fy" -> fetchClips(currentPage, 3)
                "fe" -> fetchClips(currentPage, 4)
                "fl" -> fetchClips(currentPage, 5)
                "na" -> fetchClips(currentPage, 6)
                else -> {

                    val currentTab = FeedsFragment.getTabs()
                    if (from == currentTab[0].lowercase(Locale.getDefault())) fetchClips(currentPage, 7)
                    else if (from == currentTab[1].lowercase(Locale.getDefault())) fetchClips(currentPage, 8)
                }
            }
        }
    }

    /**
     * An empty id shows the deleted-clip message and sends no request. Otherwise the overlay is
     * shown, and FetchClipTask fetches the clip and sets up the pager when it returns.
     */
    @SuppressLint("StaticFieldLeak")
    private fun loadClipById(clipId: String) {
        if (clipId == "") {
            binding.contentLayout.visibility = View.GONE
            binding.txtStatus.visibility = View.VISIBLE
            binding.txtStatus.text = "The clip was deleted by user"
        } else {
            showLoading()
            try {
                FetchClipTask(
                    clipId,
                    this
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
            } catch (e: IOException) {
                println(e)
            }
        }
    }

    /**
     * Builds the query maps for the clip feed requests in fetchClips from the user's details and
     * the current nextPage, categoryIds and language. A null age rating or store id falls back to
     * a fixed value, and a null nickname to an empty string. Each getter returns a new map on
     * every call.
     */
    class ClipRequestParams(
        private val userDetails: UserDetails,
        private val context: Context,
        private val nextPage: String,
        private val categoryIds: String,
        private val language: String
    ) {

        fun getAgeRating(): String {
            return userDetails.ageRating ?: "8"
        }

        fun getStoreId(): String {
            return userDetails.storeID ?: "4"
        }

        fun getNickName(): String {
            return userDetails.nickName ?: ""
        }

        /**
         * Profile and hashtag requests carry only age_rating and nextpage. The nickname for them
         * is passed as a separate argument of the API call.
         */
        fun getProfileParams(): HashMap<String, String> = hashMapOf(
            "age_rating" to getAgeRating(),
            "nextpage" to nextPage
        )

        /**
         * Used by both the home request (code 0) and the fe request (code 4). lang is the language
         * that fetchClips has already normalised.
         */
        fun getFeaturedParams(): HashMap<String, String> = hashMapOf(
            "storeID" to getStoreId(),
            "splcat" to "fe",
            "age_rating" to getAgeRating(),
            "lang" to language,
            "nextpage" to nextPage
        )

        /**
         * Omits lang, unlike getNaLanguageParams. fetchClips uses this map for code 8 and
         * getNaLanguageParams for code 6.
         */
        fun getNaParams(): HashMap<String, String> = hashMapOf(
            "storeID" to getStoreId(),
            "splcat" to "na",
            "nextpage" to nextPage,
            "age_rating" to getAgeRating()
        )

        fun getNaLanguageParams(): HashMap<String, String> = hashMapOf(
            "storeID" to getStoreId(),
            "splcat" to "na",
            "nextpage" to nextPage,
            "age_rating" to getAgeRating(),
            "lang" to language
        )

        /**
         * Uses splcat fd with categoryIds and the user's nickname as m_nickname, for code 7.
         */
        fun getFdParams(): HashMap<String, String> = hashMapOf(
            "storeID" to getStoreId(),
            "splcat" to "fd",
            "cat" to categoryIds,
            "nextpage" to nextPage,
            "age_rating" to getAgeRating(),
            "m_nickname" to getNickName()
        )

        /**
         * Uses splcat fl with the user's nickname as m_nickname, plus lang, for code 5.
         */
        fun getFlParams(): HashMap<String, String> = hashMapOf(
            "storeID" to getStoreId(),
            "splcat" to "fl",
            "m_nickname" to getNickName(),
            "nextpage" to nextPage,
            "age_rating" to getAgeRating(),
            "lang" to language
        )

        /**
         * Uses splcat fy with categoryIds and lang, for code 3.
         */
        fun getFyParams(): HashMap<String, String> = hashMapOf(
            "storeID" to getStoreId(),
            "splcat" to "fy",
            "cat" to categoryIds,
            "nextpage" to nextPage,
            "age_rating" to getAgeRating(),
            "lang" to language
        )

        fun getHashtagParams(): HashMap<String, String> = hashMapOf(
            "age_rating" to getAgeRating(),
            "nextpage" to nextPage
        )
    }

    /**
     * Requests the next batch of clips on a pool thread and appends it on the main thread.
     * position selects the API call and the parameter map, from 0 for home to 8 for the second
     * feed tab; other values send no request. Each request carries the nextPage returned by the
     * previous response. A failed or null response leaves clips and the paging state unchanged,
     * and the overlay is hidden in every case.
     */
    @SuppressLint("StaticFieldLeak")
    private fun fetchClips(page: Int, position: Int) {
        showLoading()
        try {
            object : AsyncTask<Void?, Void?, ReaderClipsResponse?>() {
                @Deprecated("Deprecated in Java")
                override fun onPreExecute() {
                    super.onPreExecute()
                }

                @Deprecated("Deprecated in Java")
                override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
                    var readerClipsResponse: ReaderClipsResponse? = null
                    try {
                        val apiService: ApiServicesKotlin = ApiServiceFactory().buildClipApi()
                        // The stored language defaults to mag_lang='All'. That value, or "All", is
                        // turned into an empty string before it goes into the maps.
                        var language = "" + PrefsManager.getInstance(
                            this@TrendingClipsReaderActivity
                        ).getStringWithDefault("store_language", "mag_lang='All'")
                        language = if (language.equals("mag_lang='All'", true) ||
                            language.equals("All", true)
                        ) {
                            ""
                        } else {
                            language
                        }
                        val clipRequestParams =
                            ClipRequestParams(userDetails, this@TrendingClipsReaderActivity, nextPage, categoryIds, language)
                        val call = when (position) {
                            0 -> apiService.getTrendingClips(clipRequestParams.getFeaturedParams())
                            // Profile and hashtag requests take nickname, which is read from the
                            // extras. The hashtag request also sends userToken.
                            1 -> apiService.getClipsByNickName(nickname, clipRequestParams.getProfileParams())
                            2 -> apiService.getClipByHashtag(userToken, nickname, clipRequestParams.getHashtagParams())
                            3 -> apiService.getTrendingClips(clipRequestParams.getFyParams())
                            4 -> apiService.getTrendingClips(clipRequestParams.getFeaturedParams())
                            5 -> apiService.getTrendingClips(clipRequestParams.getFlParams())
                            6 -> apiService.getTrendingClips(clipRequestParams.getNaLanguageParams())
                            7 -> apiService.getTrendingClips(clipRequestParams.getFdParams())
                            8 -> apiService.getTrendingClips(clipRequestParams.getNaParams())
                            else -> null
                        }
                        // execute blocks, which is acceptable only because doInBackground runs off
                        // the main thread. Any exception makes the task return null.
                        val response = call?.execute()
                        if (response != null) {
                            readerClipsResponse = response.body()
                        }
                        return readerClipsResponse
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return null
                    }
                }

                @Deprecated("Deprecated in Java")
                override fun onPostExecute(readerClipsResponse: ReaderClipsResponse?) {
                    super.onPostExecute(readerClipsResponse)
                    if (readerClipsResponse != null) {
                        if (readerClipsResponse.hits != null) {
                            // page, nextpage and nbPages are unwrapped with !!, so a response with
                            // hits must carry all three, or this throws on the main thread.
                            this@TrendingClipsReaderActivity.page = readerClipsResponse.page!!
                            nextPage = readerClipsResponse.nextpage!!
                            totalPages = readerClipsResponse.nbPages!!
                            if (remainingClips.size <= 0) {
                                remainingClips = readerClipsResponse.hits!!
                                swipePagerAdapter.appendClips(remainingClips)
                            }
                        }
                    }
                    hideLoading()
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
        } catch (e: IOException) {
            println(e)
        }
    }

    /**
     * Creates one page per clip from trending_clips_reader_list, showing the clip image through
     * Glide and opening a zoom preview on tap. The object for each page is its root view, and the
     * page's ImageView is recorded in imageViewsByPosition for sharing. getCount reads the outer
     * clips while pages read currentClips, and setupPager makes these the same list.
     */
    inner class SwipePagerAdapter(
        private val mContext: Context,
        private val currentClips: ArrayList<ReaderClips>
    ) : PagerAdapter() {
        private val inflater: LayoutInflater =
            mContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return clips.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The object returned by instantiateItem is the page view itself, so identity is the
            // match. The layout's root must be a LinearLayout, or the casts here and in
            // destroyItem throw.
            return view === `object` as LinearLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            imageViewsByPosition.remove(position)
            container.removeView(`object` as LinearLayout)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView: View = inflater.inflate(R.layout.trending_clips_reader_list, container, false)
            val clipImage: ImageView = itemView.findViewById(R.id.imgClipReader)
            val imgClipBackground: ImageView = itemView.findViewById(R.id.imgClipBackground)
            val imageUrl = Regex("\\/").replace(currentClips[position].image!!, "/")
            val clip = currentClips[position]
            val colorCode = clip.color_code
            // A non-empty color_code is parsed with Color.parseColor, which throws
            // IllegalArgumentException for an unknown format; a null or empty value falls back to
            // grey. The colour fills the placeholder while the image loads.
            val bgColor = if (colorCode != null && colorCode != "") Color.parseColor(colorCode)
            else resources.getColor(R.color.grey)
            // SIZE_ORIGINAL loads the image at its full source size, and DiskCacheStrategy.ALL
            // caches both the source image and the transformed one.
            val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ColorDrawable(bgColor)).override(
                    Target.SIZE_ORIGINAL,
                    Target.SIZE_ORIGINAL
                )

            Glide.with(mContext).load(imageUrl).apply(options).into(clipImage)
            clipImage.setOnClickListener { view: View? ->
                if (CommonUtils.isMobileOrWifiConnected(this@TrendingClipsReaderActivity)) {
                    val map = HashMap<String, Any?>()
                    map["OS"] = "Android"
                    map["Action"] = "ClpsP - Clips Tapped"
                    map["Page"] = "Clips Page"
                    CommonUtils.trackAppClick(this@TrendingClipsReaderActivity, map)
                    // The preview shows the image of clips[currentPosition], the clip that
                    // onPageSelected last recorded, not the clip at this page's position.
                    val readerPreview = ClipPreviewDialog()
                    readerPreview.setImage(
                        Regex("\\/").replace(currentClips[currentPosition].image!!, "/"), true
                    )
                    readerPreview.show(supportFragmentManager, "zoomDialog")
                }
            }
            imageViewsByPosition[position] = clipImage
            container.addView(itemView)
            return itemView
        }

        /**
         * Adds to clips, the list that getCount reads, then redraws every page. Callers pass the
         * hits of the latest fetch.
         */
        fun appendClips(remainingList: ArrayList<ReaderClips>) {
            clips.addAll(remainingList)
            notifyDataSetChanged()
        }
    }

    /**
     * Shares the image of the current pager item. Its ImageView is looked up with !!, so the
     * current item must have been instantiated and still be held in imageViewsByPosition.
     */
    @SuppressLint("InflateParams", "StaticFieldLeak")
    private fun shareClip(s: String) {
        binding.txtProgressMsg.text = "We are sharing your post. Please wait..."
        showLoading()
        val view = imageViewsByPosition[binding.trendingClipsViewPager.currentItem]!!
        val drawable = view.drawable
        try {
            // Only a BitmapDrawable is shared. For any other drawable, such as the colour
            // placeholder shown while the image loads, the overlay is removed and the share
            // button becomes clickable again.
            if (drawable is BitmapDrawable) {
                object : AsyncTask<BitmapDrawable?, Void?, Bitmap?>() {
                    @Deprecated("Deprecated in Java")
                    override fun onPreExecute() {
                        super.onPreExecute()
                    }

                    @Suppress("deprecation")
                    override fun doInBackground(vararg params: BitmapDrawable?): Bitmap? {
                        try {
                            val bitmapDrawable = params[0]
                            return bitmapDrawable?.bitmap
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return null
                    }

                    override fun onPostExecute(s: Bitmap?) {
                        super.onPostExecute(s)
                        // A null bitmap hides the overlay and re-enables the share button here.
                        // Otherwise shareBitmap takes over and restores both itself.
                        if (s != null) shareBitmap(s) else {
                            hideLoading()
                            binding.shareLayout.isClickable = true
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, drawable)
            } else {
                hideLoading()
                binding.shareLayout.isClickable = true
            }
        } catch (e: IOException) {
            println(e)
        }
    }

    /**
     * Builds an off-screen card on the main thread from the clip bitmap, a logo row with the app
     * name, and two lines naming the magazine and issue of clips[currentPosition]. The card is
     * measured without size limits, laid out at that size, drawn into an ARGB_8888 bitmap of the
     * same size, saved by saveBitmapToFile and offered through an ACTION_SEND chooser as
     * image/jpeg. Any exception, including a failed save, hides the overlay and re-enables the
     * share button without sharing.
     */
    private fun shareBitmap(s: Bitmap) {
        try {
            val shareLayout = LinearLayout(this)
            val shareLayoutParam =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // Margins and the 35 by 35 logo size are raw pixels, not scaled for screen density.
            shareLayoutParam.setMargins(10, 10, 10, 10)
            shareLayout.layoutParams = shareLayoutParam
            shareLayout.orientation = LinearLayout.VERTICAL
            shareLayout.setBackgroundColor(resources.getColor(R.color.clip_share_bg_color))
            val shareImage = ImageView(this)
            val shareImageParam =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            shareImageParam.setMargins(10, 10, 10, 10)
            shareImage.layoutParams = shareImageParam
            val shareLogoLayout = LinearLayout(this)
            val shareLogoLayoutParam = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            shareLogoLayoutParam.setMargins(20, 10, 20, 0)
            shareLogoLayout.layoutParams = shareLogoLayoutParam
            shareLogoLayout.orientation = LinearLayout.HORIZONTAL
            val shareLogoIcon = ImageView(this)
            val shareLogoIconParam =
                LayoutParams(35, 35)
            shareLogoIconParam.setMargins(0, 0, 10, 10)
            shareLogoIcon.layoutParams = shareLogoIconParam
            val shareLogoText: TextView = EvrorexTextViewDaysOne(this)
            shareLogoText.textSize = 10.0f
            shareLogoText.isSingleLine = true
            shareLogoText.text = "EVROREX"
            shareLogoText.setTextColor(resources.getColor(R.color.app_name_color))
            shareLogoIcon.setImageResource(R.drawable.mag_logo_high_res)
            shareLogoLayout.addView(shareLogoIcon)
            shareLogoLayout.addView(shareLogoText)
            val shareSubTitleLayout = LinearLayout(this)
            val shareSubTitleLayoutParam = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            shareSubTitleLayoutParam.setMargins(20, 0, 20, 10)
            shareSubTitleLayout.layoutParams = shareSubTitleLayoutParam
            shareSubTitleLayout.orientation = LinearLayout.VERTICAL
            val shareSubTitle1: TextView = EvrorexTextViewHindRegular(this)
            val shareSubTitle2: TextView = EvrorexTextViewHindRegular(this)
            shareSubTitle1.textSize = 7.0f
            shareSubTitle2.textSize = 7.0f
            shareSubTitle1.isSingleLine = true
            shareSubTitle2.isSingleLine = true
            // Html.fromHtml renders the font tag, so the magazine name is drawn in the given
            // colour and the issue name in the text colour.
            shareSubTitle1.text = Html.fromHtml(
                "Clipped from - <font color='#169bd5'>" + clips[currentPosition].magName + "</font> - " +
                        clips[currentPosition].issue_name
            )
            shareSubTitle2.text = Html.fromHtml("Read it digitally on the Evrorex app")
            shareSubTitle1.setTextColor(resources.getColor(R.color.black))
            shareSubTitle2.setTextColor(resources.getColor(R.color.black))
            shareImage.setImageBitmap(s)
            shareSubTitleLayout.addView(shareSubTitle1)
            shareSubTitleLayout.addView(shareSubTitle2)
            shareLayout.addView(shareImage)
            shareLayout.addView(shareLogoLayout)
            shareLayout.addView(shareSubTitleLayout)
            // Both size and mode are UNSPECIFIED here, so the card takes whatever size its
            // children ask for.
            val measureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            shareLayout.measure(measureSpec, measureSpec)
            shareLayout.layout(0, 0, shareLayout.measuredWidth, shareLayout.measuredHeight)
            val b = Bitmap.createBitmap(
                shareLayout.measuredWidth,
                shareLayout.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(b)
            shareLayout.layout(
                shareLayout.left,
                shareLayout.top,
                shareLayout.right,
                shareLayout.bottom
            )
            shareLayout.draw(c)
            val bmpUri = saveBitmapToFile(b)
            hideLoading()
            binding.txtProgressMsg.text = ""
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/jpeg"
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri)
            startActivity(Intent.createChooser(intent, "Share Post"))
            binding.shareLayout.isClickable = true
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoading()
            binding.shareLayout.isClickable = true
        }
    }

    /**
     * Writes the card as a full-quality JPEG, named by the current millisecond, into .Evrorex
     * under external storage, one new file per share. The directory is created when missing. A
     * write failure is printed and rethrown, so no Uri is returned for it; shareBitmap catches
     * that. getUriForFile throws IllegalArgumentException unless a FileProvider with the package
     * name plus .provider as authority is declared with paths covering this directory; shareBitmap
     * catches that.
     */
    private fun saveBitmapToFile(b: Bitmap): Uri {
        val directory = Environment.getExternalStorageDirectory().absolutePath + "/.Evrorex"
        val file = File(directory, System.currentTimeMillis().toString() + ".jpg")
        try {
            File(directory).mkdirs()
            val out: OutputStream = FileOutputStream(file)
            out.use {
                if (!b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw IOException("Bitmap could not be written")
                }
                out.flush()
                out.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
        return FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider", file.absoluteFile
        )
    }

    /**
     * Acts only when there is a connection. A user with no id gets the login screen with
     * RC_DIALOG_SIGN_FOR_LIKE, and one with an id but no nickname gets GetStartedClipsActivity
     * with RC_DIALOG_UPDATE_USER_INFO; when the expected result code comes back, onActivityResult
     * sends the like. Otherwise a click event is tracked, and the clip's isFavourited flag chooses
     * between unlikeClip and likeClip. A null cid sends nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private fun toggleLike() {
        if (CommonUtils.isMobileOrWifiConnected(this)) {
            if (userDetails.userID != null && userDetails.userID != "") {
                if (userDetails.nickName != null && userDetails.nickName != "") {
                    val cid = clips[currentPosition].cid
                    if (clips[currentPosition].isFavourited) {
                        // unLiked Event
                        val map1 = HashMap<String, Any?>()
                        map1["OS"] = "Android"
                        map1["Action"] = "ClpsP - Unlike Click"
                        map1["Page"] = "Clips Page"
                        CommonUtils.trackAppClick(this, map1)
                        // /unLiked Event
                        if (cid != null) unlikeClip(cid, currentPosition)
                    } else {
                        // Like Event
                        val map1 = HashMap<String, Any?>()
                        map1["OS"] = "Android"
                        map1["Action"] = "ClpsP - Like Click"
                        map1["Page"] = "Clips Page"
                        CommonUtils.trackAppClick(this, map1)
                        // /Like Event
                        if (cid != null) likeClip(cid, currentPosition)
                    }
                } else {
                    startActivityForResult(
                        Intent(
                            this,
                            GetStartedClipsActivity::class.java
                        ), RC_DIALOG_UPDATE_USER_INFO
                    )
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            } else {
                startActivityForResult(
                    Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register"), RC_DIALOG_SIGN_FOR_LIKE
                )
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }

    /**
     * Sends a like for clipId and applies the answer to clips[position], the index taken when the
     * button was tapped. A success status marks the clip liked, stores the returned total_likes
     * and tracks the event. Any other status, a null body or a failed call marks it not liked. The
     * overlay and the heart button are restored in every case, even after the activity has begun
     * finishing.
     */
    @SuppressLint("StaticFieldLeak")
    private fun likeClip(clipId: String, position: Int) {
        showLoading()
        binding.currentClipFav.isEnabled = false
        object : AsyncTask<Void?, Void?, Like?>() {
            @Deprecated("Deprecated in Java")
            override fun onPreExecute() {
                super.onPreExecute()
            }

            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void?): Like? {
                var like: Like? = null
                try {
                    val apiService: ApiServicesKotlin = ApiServiceFactory().buildClipApi()
                    val call = apiService.doLike(userToken, clipId)
                    val response = call.execute()
                    if (response != null) like = response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return like
            }

            @Deprecated("Deprecated in Java")
            override fun onPostExecute(like: Like?) {
                super.onPostExecute(like)
                if (!isFinishing) {
                    if (like != null) {
                        // && binds tighter than ||, so this condition is true exactly when status
                        // equals "Success" or "success".
                        if (like.status != null && like.status == "Success" || like.status == "success") {
                            val readerClip = clips[position]
                            readerClip.isFavourited = true
                            readerClip.total_likes = like.total_likes
                            clips[position] = readerClip
                            binding.currentClipFav.setImageResource(R.drawable.heart_fill)
                            binding.likesText.setTextColor(resources.getColor(R.color.red))
                            updateLikeCount(like.total_likes ?: "0")
                            // Clip Liked
                            val map = HashMap<String, Any?>()
                            map["Clip Page No"] = readerClip.page
                            map["Clip ID"] = readerClip.cid
                            map["Profile Name"] = readerClip.nickname
                            map["Magazine ID"] = readerClip.mid
                            map["Magazine Name"] = readerClip.magName
                            map["Is Gold"] = readerClip.isGold
                            map["Issue ID"] = readerClip.iid
                            map["OS"] = "Android"
                            map["Magazine Language"] = readerClip.lang
                            map["Category"] = readerClip.cat
                            map["Age Rating"] = readerClip.ageRat
                            map["Magazine Origin"] = readerClip.con
                            map["Post"] = "Public"
                            CommonUtils.trackClipLiked(this@TrendingClipsReaderActivity, map)
                            // /Clip Liked
                        } else {
                            val readerClip = clips[position]
                            readerClip.isFavourited = false
                            clips[position] = readerClip
                            binding.currentClipFav.setImageResource(R.drawable.heart_outline)
                            binding.likesText.setTextColor(resources.getColor(R.color.black))
                        }
                    } else {
                        val readerClip = clips[position]
                        readerClip.isFavourited = false
                        clips[position] = readerClip
                        binding.currentClipFav.setImageResource(R.drawable.heart_outline)
                        binding.likesText.setTextColor(resources.getColor(R.color.black))
                    }
                }
                hideLoading()
                binding.currentClipFav.isEnabled = true
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Mirrors likeClip using doUnLike. Success marks clips[position] not liked, stores total_likes
     * and tracks an unlike; any other outcome puts the clip back to liked.
     */
    @SuppressLint("StaticFieldLeak")
    private fun unlikeClip(clipId: String, position: Int) {
        showLoading()
        binding.currentClipFav.isEnabled = false
        object : AsyncTask<Void?, Void?, Like?>() {
            @Deprecated("Deprecated in Java")
            override fun onPreExecute() {
                super.onPreExecute()
            }

            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void?): Like? {
                var like: Like? = null
                try {
                    val apiService: ApiServicesKotlin = ApiServiceFactory().buildClipApi()
                    val call = apiService.doUnLike(userToken, clipId)
                    val response = call.execute()
                    if (response != null) like = response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return like
            }

            @Deprecated("Deprecated in Java")
            override fun onPostExecute(like: Like?) {
                super.onPostExecute(like)
                if (!isFinishing) {
                    if (like != null) {
                        if (like.status != null && like.status == "Success" || like.status == "success") {
                            val readerClip = clips[position]
                            readerClip.isFavourited = false
                            readerClip.total_likes = like.total_likes
                            clips[position] = readerClip
                            binding.currentClipFav.setImageResource(R.drawable.heart_outline)
                            binding.likesText.setTextColor(resources.getColor(R.color.black))
                            updateLikeCount(like.total_likes ?: "0")
                            // Clip UnLiked
                            val map = HashMap<String, Any?>()
                            map["Clip Page No"] = readerClip.page
                            map["Clip ID"] = readerClip.cid
                            map["Profile Name"] = readerClip.nickname
                            map["Magazine ID"] = readerClip.mid
                            map["Magazine Name"] = readerClip.magName
                            map["Is Gold"] = readerClip.isGold
                            map["Issue ID"] = readerClip.iid
                            map["OS"] = "Android"
                            map["Magazine Language"] = readerClip.lang
                            map["Category"] = readerClip.cat
                            map["Age Rating"] = readerClip.ageRat
                            map["Magazine Origin"] = readerClip.con
                            map["Post"] = "Public"
                            CommonUtils.trackClipUnliked(this@TrendingClipsReaderActivity, map)
                            // /Clip UnLiked
                        } else {
                            val readerClip = clips[position]
                            readerClip.isFavourited = true
                            clips[position] = readerClip
                            binding.currentClipFav.setImageResource(R.drawable.heart_fill)
                            binding.likesText.setTextColor(resources.getColor(R.color.red))
                        }
                    } else {
                        val readerClip = clips[position]
                        readerClip.isFavourited = true
                        clips[position] = readerClip
                        binding.currentClipFav.setImageResource(R.drawable.heart_fill)
                        binding.likesText.setTextColor(resources.getColor(R.color.red))
                    }
                }
                hideLoading()
                binding.currentClipFav.isEnabled = true
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Needs a connection and a non-empty nickname, and otherwise does nothing. featured holds "1"
     * for a featured clip, so "1" calls unfeatureClip and any other value, null included, calls
     * featureClip. A null cid sends nothing.
     */
    private fun toggleFeature() {
        if (CommonUtils.isMobileOrWifiConnected(this)) {
            if (userDetails.nickName != null && userDetails.nickName != "") {
                val cid = clips[currentPosition].cid
                if (clips[currentPosition].featured == "1") {
                    if (cid != null) {
                        unfeatureClip(cid, currentPosition)
                    }
                } else {
                    if (cid != null) {
                        featureClip(cid, currentPosition)
                    }
                }
            }
        }
    }

    /**
     * Sends doFeature for clipId. A success status sets clips[position].featured to "1" and fills
     * the star; any other status, a null body or a failed call sets it to "0" and outlines the
     * star. The star is disabled during the request, and the overlay and star are restored in
     * every case.
     */
    @SuppressLint("StaticFieldLeak")
    private fun featureClip(clipId: String, position: Int) {
        showLoading()
        binding.currentClipStar.isEnabled = false
        object : AsyncTask<Void?, Void?, Like?>() {
            @Deprecated("Deprecated in Java")
            override fun onPreExecute() {
                super.onPreExecute()
            }

            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void?): Like? {
                var feature: Like? = null
                try {
                    val apiService: ApiServicesKotlin = ApiServiceFactory().buildClipApi()
                    val call = apiService.doFeature(userToken, clipId)
                    val response = call.execute()
                    if (response != null) feature = response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return feature
            }

            @Deprecated("Deprecated in Java")
            override fun onPostExecute(feature: Like?) {
                super.onPostExecute(feature)
                if (!isFinishing) {
                    if (feature != null) {
                        if (feature.status != null && feature.status == "Success" || feature.status == "success") {
                            val readerClip = clips[position]
                            readerClip.featured = "1"
                            clips[position] = readerClip
                            binding.currentClipStar.setImageResource(R.drawable.star_filled)
                        } else {
                            val readerClip = clips[position]
                            readerClip.featured = "0"
                            clips[position] = readerClip
                            binding.currentClipStar.setImageResource(R.drawable.star_out_line)
                        }
                    } else {
                        val readerClip = clips[position]
                        readerClip.featured = "0"
                        clips[position] = readerClip
                        binding.currentClipStar.setImageResource(R.drawable.star_out_line)
                    }
                }
                hideLoading()
                binding.currentClipStar.isEnabled = true
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Mirrors featureClip using doUnFeature. Success stores "0" and outlines the star; any other
     * outcome stores "1" and fills the star.
     */
    @SuppressLint("StaticFieldLeak")
    private fun unfeatureClip(clipId: String, position: Int) {
        showLoading()
        binding.currentClipStar.isEnabled = false
        object : AsyncTask<Void?, Void?, Like?>() {
            @Deprecated("Deprecated in Java")
            override fun onPreExecute() {
                super.onPreExecute()
            }

            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void?): Like? {
                var feature: Like? = null
                try {
                    val apiService: ApiServicesKotlin = ApiServiceFactory().buildClipApi()
                    val call = apiService.doUnFeature(userToken, clipId)
                    val response = call.execute()
                    if (response != null) feature = response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return feature
            }

            @Deprecated("Deprecated in Java")
            override fun onPostExecute(feature: Like?) {
                super.onPostExecute(feature)
                if (!isFinishing) {
                    if (feature != null) {
                        if (feature.status != null && feature.status == "Success" || feature.status == "success") {
                            val readerClip = clips[position]
                            readerClip.featured = "0"
                            clips[position] = readerClip
                            binding.currentClipStar.setImageResource(R.drawable.star_out_line)
                        } else {
                            val readerClip = clips[position]
                            readerClip.featured = "1"
                            clips[position] = readerClip
                            binding.currentClipStar.setImageResource(R.drawable.star_filled)
                        }
                    } else {
                        val readerClip = clips[position]
                        readerClip.featured = "1"
                        clips[position] = readerClip
                        binding.currentClipStar.setImageResource(R.drawable.star_filled)
                    }
                }
                hideLoading()
                binding.currentClipStar.isEnabled = true
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Fills the header for clips[currentPosition], so currentPosition must be a valid index.
     * userDetails is reloaded first because a login can change it while this screen is open. The
     * heart starts outlined and black. It then shows liked from the stored flag, or, for an
     * unliked clip, a checkLikeStatus request corrects it when it returns. Both need a user id
     * other than "0" and a nickname.
     */
    @SuppressLint("SetTextI18n")
    private fun bindCurrentClip() {
        userDetails = db.userDetails
        val requestOptions = RequestOptions().placeholder(R.drawable.profile_android)
        requestOptions.circleCrop()
        // thumbnail(0.5f) first shows the same image at half size while the full image loads, and
        // the profile placeholder shows until then.
        Glide
            .with(this)
            .load(clips[currentPosition].profile_thumb)
            .thumbnail(0.5f)
            .apply(requestOptions)
            .into(binding.imgUser)
        binding.txtNickName.text = "@" + (clips[currentPosition].nickname ?: "guest")
        val timePosted = clips[currentPosition].ad
        if (timePosted != null && timePosted != "") {
            // ad is taken as a Unix time in seconds. toLong throws NumberFormatException for a
            // value that is not numeric.
            binding.txtTimePosted.text = timePosted.toLong().let { formatTimeAgo(it) }.toString()
        }
        val totalLikes = clips[currentPosition].total_likes
        updateLikeCount(totalLikes ?: "0")
        val description = clips[currentPosition].description
        if (description != null && description != "") {
            binding.txtDescription.visibility = View.VISIBLE
            // Newlines are replaced by spaces before the text is handed to HashTagHelper.
            binding.txtDescription.text = "" + description.replace("\n", " ")
            // Queued with post, so the helper runs on a later turn of the UI thread, after the new
            // text has been set. This activity is passed to it as its HashTagCallback.
            binding.txtDescription.post {
                val hashTagHelper = HashTagHelper.HashTagHelperFactory.create(
                    resources.getColor(R.color.magazineColor),
                    this
                )
                hashTagHelper.attachMoreToThreeLines(
                    binding.txtDescription,
                    true
                )
            }
        } else {
            binding.txtDescription.visibility = View.GONE
        }
        binding.txtMagazineName.text = "" + clips[currentPosition].magName
        binding.currentClipFav.setImageResource(R.drawable.heart_outline)
        binding.likesText.setTextColor(resources.getColor(R.color.black))

        if (userDetails.userID != null && userDetails.userID?.length != 0 && userDetails.userID != "0") {
            if (userDetails.nickName != null && userDetails.nickName != "") {
                if (clips[currentPosition].isFavourited) {
                    binding.currentClipFav.setImageResource(R.drawable.heart_fill)
                    binding.likesText.setTextColor(resources.getColor(R.color.red))
                } else {
                    // For an unliked clip the server is asked for the current state. While
                    // offline, the heart stays outlined.
                    if (CommonUtils.isMobileOrWifiConnected(this)) {
                        pendingLikeCheck = false
                        clips[currentPosition].cid?.let {
                            checkLikeStatus(
                                it,
                                currentPosition,
                                false
                            )
                        }
                    }
                }

                // Runs a status check for a liked clip when the last finished check reported a
                // featured value. This is the only path that refreshes the star for a clip already
                // marked liked.
                if (pendingLikeCheck) {
                    if (CommonUtils.isMobileOrWifiConnected(this)) {
                        clips[currentPosition].cid?.let {
                            checkLikeStatus(
                                it,
                                currentPosition,
                                false
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server whether the user likes clipId and whether the clip is featured, then updates
     * clips[position] and the header. like true marks the clip liked and shows total_likes.
     * Otherwise it is marked not liked, and when callLike is set, likeClip is sent for the clip at
     * currentPosition. A null body or a failed call changes nothing, and no loading overlay is
     * used.
     */
    @SuppressLint("StaticFieldLeak")
    private fun checkLikeStatus(clipId: String, position: Int, callLike: Boolean) {
        object : AsyncTask<Void?, Void?, Like?>() {
            @Deprecated("Deprecated in Java")
            override fun onPreExecute() {
                super.onPreExecute()
            }

            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void?): Like? {
                var like: Like? = null
                try {
                    val apiService: ApiServicesKotlin = ApiServiceFactory().buildClipApi()
                    val call = apiService.getLikeStatus(userToken, clipId)
                    val response = call.execute()
                    if (response != null) like = response.body()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return like
            }

            @Deprecated("Deprecated in Java")
            override fun onPostExecute(like: Like?) {
                super.onPostExecute(like)
                if (!isFinishing) {
                    if (like != null) {
                        if (like.like == true) {
                            val readerClip = clips[position]
                            readerClip.isFavourited = true
                            clips[position] = readerClip
                            binding.currentClipFav.setImageResource(R.drawable.heart_fill)
                            binding.likesText.setTextColor(resources.getColor(R.color.red))
                            updateLikeCount(like.total_likes ?: "0")
                        } else {
                            val readerClip = clips[position]
                            readerClip.isFavourited = false
                            clips[position] = readerClip
                            binding.currentClipFav.setImageResource(R.drawable.heart_outline)
                            binding.likesText.setTextColor(resources.getColor(R.color.black))
                            if (callLike) {
                                clips[currentPosition].cid?.let { likeClip(it, currentPosition) }
                            }
                        }
                        // "true" or "false" sets featured to "1" or "0" and shows the star.
                        // Kotlin's String?.equals handles null, so a missing featured value falls
                        // to the last branch, which hides the star.
                        if (like.featured.equals("true")) {
                            binding.currentClipStar.setImageResource(R.drawable.star_filled)
                            val readerClip = clips[position]
                            readerClip.featured = "1"
                            clips[position] = readerClip
                            binding.starLayout.visibility = View.VISIBLE
                            binding.currentClipStar.visibility = View.VISIBLE
                            pendingLikeCheck = true
                        } else if (like.featured.equals("false")) {
                            binding.currentClipStar.setImageResource(R.drawable.star_out_line)
                            val readerClip = clips[position]
                            readerClip.featured = "0"
                            clips[position] = readerClip
                            binding.starLayout.visibility = View.VISIBLE
                            binding.currentClipStar.visibility = View.VISIBLE
                            pendingLikeCheck = true
                        } else {
                            binding.starLayout.visibility = View.GONE
                            binding.currentClipStar.visibility = View.GONE
                            pendingLikeCheck = false
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Takes the count as text: "1" gives "1 Like", "0" hides the label, and anything else, for
     * example "12", gives "12 Likes".
     */
    private fun updateLikeCount(likeCount: String) {
        when {
            likeCount == "1" -> {
                binding.txtLikesCount.visibility = View.VISIBLE
                binding.txtLikesCount.text = "$likeCount Like"
            }
            likeCount == "0" -> binding.txtLikesCount.visibility = View.GONE
            else -> {
                binding.txtLikesCount.visibility = View.VISIBLE
                binding.txtLikesCount.text = "$likeCount Likes"
            }
        }
    }

    /**
     * Dims the content to 20% opacity and fades the progress overlay in over the short system
     * animation time. Nothing happens once the activity is finishing.
     */
    private fun showLoading() {
        if (!isFinishing) {
            binding.readerProgressLayout.visibility = View.VISIBLE
            binding.readerContentLayout.animate().alpha(.2f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)
            // A ViewPropertyAnimator keeps its listener for later animations. Setting a new
            // listener here replaces the one that hideLoading sets, so this fade-in does not end
            // by setting the overlay to GONE.
            binding.readerProgressLayout.animate().alpha(1f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(AnimationEndListener())
        }
    }

    /**
     * Restores full opacity and fades the overlay out over the longer system animation time, then
     * sets it to GONE so it stops covering the content.
     */
    private fun hideLoading() {
        if (!isFinishing) {
            binding.readerContentLayout.animate().alpha(1f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)
            binding.readerProgressLayout.animate().alpha(0f)
                .setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.readerProgressLayout.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * timeStamp is in seconds. Minutes, hours and days are whole numbers from integer division, so
     * the rounding leaves them unchanged. For example, 150 s gives "2 mins ago", 7,200 s gives "2
     * hrs ago", 100,000 s gives "1 day ago", 10 days gives "1 week ago" and 45 days gives "1 month
     * ago". A future time gives "just now", and from 120 days on the month and year are shown as
     * MM yyyy.
     */
    fun formatTimeAgo(timeStamp: Long): String {
        val diff = ((Calendar.getInstance().timeInMillis / 1000) - (timeStamp))
        val diffMin = ((diff / 60).toFloat()).roundToInt()
        val diffHr = ((diff / 3600).toFloat()).roundToInt()
        val diffDay = ((diff / 86400).toFloat()).roundToInt()
        return when {
            diff < 60 -> {
                "just now"
            }
            diffMin < 60 -> {
                if (diffMin == 1) {
                    "1 min ago"
                } else {
                    "$diffMin mins ago"
                }
            }
            diffHr < 24 -> {
                if (diffHr == 1) {
                    "1 hr ago"
                } else {
                    "$diffHr hrs ago"
                }
            }
            diffDay <= 1 -> {
                "1 day ago"
            }
            diffDay < 7 -> {
                "$diffDay days ago"
            }
            diffDay < 14 -> {
                "1 week ago"
            }
            diffDay < 21 -> {
                "2 weeks ago"
            }
            diffDay < 31 -> {
                "3 weeks ago"
            }
            diffDay < 61 -> {
                "1 month ago"
            }
            diffDay < 91 -> {
                "2 month ago"
            }
            diffDay < 120 -> {
                "3 month ago"
            }
            else -> DateFormat.format("MM yyyy", timeStamp * 1000L).toString()
        }
    }


    /**
     * isDesclick opens the full description in ClipReaderMoreDialog. A tag opens
     * HashTagDetailsActivity only when the clip's hashtag value contains it in lower case; for
     * example, "Travel#" becomes "Travel" and is looked up as "travel". Otherwise the description
     * dialog is shown instead.
     */
    override fun onHashTagClicked(hashTag: String, isDesclick: Boolean) {
        if (isDesclick) {
            val description = ClipReaderMoreDialog.newInstance()
            description.setClipData(clips[currentPosition].description, this)
            description.show(supportFragmentManager, "TrendingClipDescription")
        } else {
            var finalHashtag = hashTag

            // Drop the trailing character when the tag ends with "#"
            if (finalHashtag.endsWith("#")) {
                finalHashtag = finalHashtag.substring(0, finalHashtag.length - 1)
            }

            if (clips[currentPosition].hashtag != null && clips[currentPosition].hashtag?.contains(
                    finalHashtag.lowercase(Locale.getDefault())
                ) == true
            ) {
                openHashtagPage(finalHashtag)
            } else {
                val description = ClipReaderMoreDialog.newInstance()
                description.setClipData(clips[currentPosition].description, this)
                description.show(supportFragmentManager, "TrendingClipDescription")
            }
        }
    }

    /**
     * Tracks the click and opens HashTagDetailsActivity with the tag under the hashtag extra.
     */
    private fun openHashtagPage(hashTag: String) {
        val map = HashMap<String, Any?>()
        map["OS"] = "Android"
        map["Action"] = "ClpsP - Hashtag Click"
        map["Page"] = "Clips Page"
        map["Type"] = "Clips Hashtag Page"
        CommonUtils.trackAppClick(this, map)

        val intent = Intent(this, HashTagDetailsActivity::class.java)
        intent.putExtra("hashtag", hashTag)
        startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * userDetails and userToken are reloaded for every result, since a login may have changed
     * them. After sign-in, a user with an id and a nickname gets checkLikeStatus with callLike
     * set, which sends the like only if the clip is not liked yet. A user without a nickname is
     * sent on to GetStartedClipsActivity. After RC_UPDATE_INFO the like is sent directly. Both
     * branches need a connection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        userDetails = db.userDetails
        userToken = PrefsManager.getInstance(this).getUserToken(this)
        if (requestCode == RC_DIALOG_SIGN_FOR_LIKE && resultCode == RC_SIGN_FOR_LIKE) {
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                showLoading()

                if (userDetails.userID != null && userDetails.userID?.length != 0 && userDetails.userID != "0") {
                    // Records the sign-in through setLoginTClips when the reloaded user id is not
                    // null, empty or "0".
                    PrefsManager.getInstance(this).setLoginTClips(true)
                }

                if (userDetails.userID != null && userDetails.userID?.length != 0 && userDetails.userID != "0" &&
                    userDetails.nickName != null && userDetails.nickName != ""
                ) {
                    // hideLoading runs right away. The status request continues in the background
                    // and updates the header when it returns.
                    clips[currentPosition].cid?.let { checkLikeStatus(it, currentPosition, true) }
                    hideLoading()
                } else {
                    startActivityForResult(
                        Intent(
                            this,
                            GetStartedClipsActivity::class.java
                        ), RC_DIALOG_UPDATE_USER_INFO
                    )
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            }
        } else if (requestCode == RC_DIALOG_UPDATE_USER_INFO && resultCode == RC_UPDATE_INFO) {
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                showLoading()
                clips[currentPosition].cid?.let { likeClip(it, currentPosition) }
                hideLoading()
            }
        }
    }

    /**
     * Launched from a notification while PrefsManager reports the app as not active, this screen
     * starts SplashActivity with CLEAR_TOP and SINGLE_TOP before it closes. Otherwise RESULT_OK is
     * returned to the caller. The exit animation is set in both cases.
     */
    override fun onBackPressed() {
        if (intent.hasExtra("from") && intent.getStringExtra("from")
                .equals("notification", true) && PrefsManager.getInstance(this).isActive == false
        ) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            super.onBackPressed()
        } else {
            setResult(RESULT_OK)
            super.onBackPressed()
        }
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, which initialize calls, or the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        initialize()
    }

    override fun onPause() {
        super.onPause()
        /*Page exit Event Tracking*/
        val eventTracker = EventTracker(this@TrendingClipsReaderActivity)
        // A page exit is recorded on every pause, including when another screen, such as login or
        // the PDF reader, opens on top of this one.
        eventTracker.trackPageExit(null, 1)
        /*/Page exit Event Tracking*/
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume, so a login made on another screen is used by the next request.
        userDetails = db.userDetails
        userToken = PrefsManager.getInstance(this).getUserToken(this)
    }

    /**
     * Fetches one clip by id for the notification and menu paths. On a response with hits it
     * records page and nbPages (both unwrapped with !!) and appends the hits to clips. If any
     * clips exist, it sets up the pager and binds clips[currentPosition], which is 0 unless
     * item_position or page extras were given; an empty hits list shows the deleted-clip message.
     */
    private class FetchClipTask(private val clipId: String, private val activity: TrendingClipsReaderActivity) :
        AsyncTask<Void, Void, ReaderClipsResponse>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
            return try {
                val call = ApiServiceFactory().buildClipApi().getClipByID(clipId)
                call?.execute()?.body()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: ReaderClipsResponse?) {
            super.onPostExecute(result)
            val clipsList = result?.hits
            if (result != null && clipsList != null) {
                val count = clipsList.size
                activity.currentPage = result.page!!
                activity.totalPages = result.nbPages!!
                activity.clips.addAll(result.hits!!)
                if (activity.clips != null && activity.clips.size > 0) {
                    activity.setupPager()
                    activity.bindCurrentClip()
                    activity.binding.contentLayout.visibility = View.VISIBLE
                } else {
                    activity.binding.contentLayout.visibility = View.GONE
                    activity.binding.txtStatus.visibility = View.VISIBLE
                    activity.binding.txtStatus.text = "The clip was deleted by user"
                }
                activity.hideLoading()
            }
        }
    }

    /**
     * On a pool thread, tracks the click, saves the issue as last read, and builds the PDFActivity
     * intent. magazineName, magazineId, editionId and page come from params 3, 0, 1 and 2, with
     * "bookmark" as user_selected. The activity is started on the main thread only while this
     * screen is not finishing.
     */
    private class OpenPdfTask(private val activity: TrendingClipsReaderActivity) :
        AsyncTask<String, Void, Intent>() {
        override fun doInBackground(vararg params: String?): Intent? {
            val appClick = HashMap<String, String>()
            appClick["OS"] = "Android"
            appClick["Action"] = "ClpsP - Magazine Name Click"
            appClick["Page"] = "Clips Page"
            appClick["Type"] = "Magazine Reader Page"
            CommonUtils.trackAppClick(activity, appClick)
            val magazineId = params[0]
            val editionId = params[1]
            activity.db.saveLastReadIssue(magazineId, "", editionId)
            val intent = Intent(activity, PDFActivity::class.java)
            intent.putExtra("magazineName", params[3])
            intent.putExtra("magazineId", params[0])
            intent.putExtra("editionId", params[1])
            intent.putExtra("page", params[2])
            intent.putExtra("user_selected", "bookmark")
            intent.action = Intent.ACTION_VIEW
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        override fun onPostExecute(result: Intent?) {
            super.onPostExecute(result)
            if (!activity.isFinishing && result != null) {
                activity.startActivity(result)
            }
        }
    }

    /**
     * Ends the fade-in without changing the overlay's visibility.
     */
    private class AnimationEndListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
        }
    }
}
