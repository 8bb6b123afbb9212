/*
 * A fragment that shows one tab of clips ("FEED", "DISCOVER" or "MY POSTS") in a staggered grid
 * and pages more clips in from the clip API. onCreateView reads the arguments set by newInstance,
 * loads the user from the local database, builds the grid and ClipsAdapter, then calls
 * loadInitialClips. A scroll listener calls loadNextPage when the end of the list is reached on
 * Wi-Fi. The clips list is shared by reference with the adapter, so every change to it is followed
 * by a notify call. Loading, removal and messages go to the host through IFeedsFragment, which
 * onAttach must set up before onCreateView runs.
 */
package com.evrorex.mynewstand.trendingclips

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.api.ApiServiceFactory
import com.talvarex.evrorex.utils.BackgroundTask
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.PrefsManager
import com.evrorex.mynewstand.models.Like
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.evrorex.mynewstand.models.UserDetails
import com.evrorex.yctbooks.R
import app.databinding.FragmentFeedsBinding
import retrofit2.Call
import storage.DatabaseHelper
import java.io.IOException

/**
 * Serves as the adapter's ClipActionListener, so delete and selection events from the grid come
 * back to this fragment.
 */
class FeedsFragment : Fragment(), ClipsAdapter.ClipActionListener {

    private lateinit var binding: FragmentFeedsBinding
    private var userDetails: UserDetails? = null
    private var session: DatabaseHelper? = null
    /**
     * Index of the first visible item in the first span, updated on each scroll event.
     */
    private var firstVisibleItem = 0
    var visibleItemCount = 0
    var totalItemCount = 0
    /**
     * Stops loadNextPage from starting a second request while one is still running; the result
     * handler sets it back to false.
     */
    private var isLoading = false
    var adapter: ClipsAdapter? = null
    private var context: Context? = null
    /**
     * Page number worked out by the scroll listener (currentPage + 1); only used to check it
     * against totalPages.
     */
    private var loadedPage = 0
    private var totalPages = 0
    private var currentPage = 0
    var isOwnAccount = false
    /**
     * True when this account's "MY POSTS" tab is empty; makes the post button open the how-to-post
     * screen instead of profile creation.
     */
    var profileCreated = false
    private var listener: IFeedsFragment? = null
    private var columnCount = 0
    private var firstLoad = true
    private var selectedTab = ""
    private var nickName = ""
    /**
     * The list shown by the adapter; it is cleared and refilled on the first load and appended to
     * on later pages.
     */
    private var clips = ArrayList<ReaderClips>()
    /**
     * Holds one page of results before it is added to clips; the scroll listener clears it before
     * each next-page request.
     */
    private var newClips = ArrayList<ReaderClips>()
    /**
     * Paging cursor returned by the server and sent back on the next request.
     */
    private var nextPage = ""
    private var screenType = ""



    /**
     * Creates the fragment with its arguments, and holds the tab names whose indexes 0, 1 and 2
     * are compared throughout the class.
     */
    companion object FeedsFragmentFactory {

        private const val categoryKey = "selected_category"
        private const val nickNameKey = "nick_name"
        private const val ownAccountKey = "is_own_account"
        private val tabs = arrayOf(
            "FEED",
            "DISCOVER",
            "MY POSTS",
        )

        fun getTabs(): Array<String> {
            return tabs
        }


        /**
         * Position must be 0 to 2 when isOwnAccount is true; otherwise the tab is always "MY
         * POSTS". For example, position 0 with isOwnAccount false gives "MY POSTS", not "FEED".
         */
        fun newInstance(
            position: Int,
            nickName: String,
            isOwnAccount: Boolean
        ): FeedsFragment {
            val fragment = FeedsFragment()
            val args = Bundle()
            if (isOwnAccount) {
                args.putString(categoryKey, getTabs()[position])
            } else {
                args.putString(categoryKey, getTabs()[2])
            }
            args.putString(nickNameKey, nickName)
            args.putBoolean(ownAccountKey, isOwnAccount)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Sends the delete request on a background thread. Only a "success" status tells the host to
     * remove the clip, and the loading indicator is hidden either way.
     */
    private fun deleteClip(position: Int, currentClipID: String, items: ArrayList<ReaderClips>) {
        listener?.showLoading()

        object : BackgroundTask<Void, Void, Like>() {
            override fun doInBackground(vararg voids: Void?): Like? {
                try {

                    val apiServicesKotlin = ApiServiceFactory().buildClipApi()
                    // The user token is read from preferences and sent with the delete call.
                    val usertoken: String = PrefsManager.getInstance(getContext()).getUserToken(getContext())
                    val es: Call<Like> = apiServicesKotlin.deleteCurrentClip(usertoken, currentClipID)
                    // Any exception, including a network failure, results in null, which
                    // postResult treats as a failed delete.
                    return es.execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

            }

            override fun onPostExecute(response: Like?) {
                postResult(response)
            }

            fun postResult(response: Like?) {
                super.onPostExecute(response)
                // The status is compared without regard to case; a null response or status counts
                // as a failure.
                if (response?.status != null && response.status.equals("success", ignoreCase = true)) {
                    // The clip is taken from the list the adapter passed in at the same position,
                    // not from this fragment's clips.
                    listener?.onClipRemoved(items[position])
                    // The "start posting" empty state is shown only if clips is already empty when
                    // this runs and the account is the user's own.
                    if (clips.size == 0 && isOwnAccount) {
                        profileCreated = true
                        binding.profileNotCreated?.visibility = View.VISIBLE
                        binding.createProfileButton?.text = "START POSTING"
                        binding.emptyText?.text = "Start posting what you love to get more followers and hog the limelight"
                        binding.profileImageEmpty?.setImageResource(R.drawable.start_post)
                        binding.clipUndelete?.visibility = View.GONE
                    }
                    listener?.hideLoading()
                } else {
                    listener?.hideLoading()
                }
            }
        }.executeOnExecutor(BackgroundTask.executor)
    }
    /**
     * The clip is deleted only when the user taps Yes; Cancel only closes the dialog.
     */
    override fun onClipDeleteRequested(position: Int, currentClipID: String, items: ArrayList<ReaderClips>) {
        val builder = AlertDialog.Builder(
            getContext(),
            R.style.AlertDialogCustom
        )
        builder.setMessage("Are you sure you want to delete this post?")

        builder.setPositiveButton("Yes") { dialog, which ->
            deleteClip(position, currentClipID, items)
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
    /**
     * The Done button for leaving delete mode is shown only on the "MY POSTS" tab.
     */
    override fun onSelectionStarted() {
        if (selectedTab==tabs[2]) {
                binding.clipUndelete?.visibility = View.VISIBLE
        } else {
            binding.clipUndelete?.visibility = View.GONE
        }
    }

    // The paging cursor is taken from the nextPage argument.
    private fun buildRequestParams(nextPage: String): HashMap<String, String?> {
        // Used for the "FEED" and "DISCOVER" requests; "MY POSTS" requests build their own smaller
        // map.
        val parameters: HashMap<String, String?> = HashMap()
        // When there is no user or no rating, age_rating falls back to "8".
        if (userDetails!=null && userDetails!!.ageRating != null)
            parameters["age_rating"] = userDetails!!.ageRating
        else
            parameters["age_rating"] = "8"
        // storeID is null when no user details were loaded; the map accepts null values.
        parameters["storeID"] = userDetails?.storeID
        parameters["nextpage"] = nextPage
        // "FEED" adds the category saved in preferences, the nickname and its own splcat value;
        // "DISCOVER" adds only a splcat; "MY POSTS" adds neither.
        if (selectedTab == tabs[0]) {
            parameters["cat"] = PrefsManager.getInstance(activity).getStringValue("mag_temp_selected")
            if (userDetails!=null && userDetails!!.nickName != null) {
                parameters["m_nickname"] =userDetails?.nickName
            } else {
                parameters["m_nickname"] = ""
            }
            parameters["splcat"] = "fd"
        } else if (selectedTab == tabs[1]) {
            parameters["splcat"] = "na"
        }
        return parameters
    }

        /**
         * Fetches the first page and replaces the contents of clips with it. "MY POSTS" uses the
         * nickname endpoint with page "0"; the other tabs use buildRequestParams("0").
         */
        private fun loadInitialClips() {
            object : BackgroundTask<Void, Void, ReaderClipsResponse>() {
                override
                public fun doInBackground(vararg voids: Void?): ReaderClipsResponse? {
                    try {
                        var call: Call<ReaderClipsResponse>
                        val parameters: HashMap<String, String?> = HashMap()
                        if (userDetails != null && userDetails!!.ageRating != null)
                            parameters["age_rating"] = userDetails!!.ageRating
                        else
                            parameters["age_rating"] = "8"
                        parameters["page"] = "0"
                        if (selectedTab == tabs[2]) {
                             call = ApiServiceFactory().getClipApi().getClipsByNickName(nickName, parameters)
                        } else {
                             val apiServicesKotlin = ApiServiceFactory().buildClipApi()
                             call = apiServicesKotlin.getTrendingClips(buildRequestParams("0"))
                        }
                        return call.execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return null
                    }

                }

                override fun onPostExecute(response: ReaderClipsResponse?) {
                    postResult(response)
                }

                public fun postResult(response: ReaderClipsResponse?) {
                    super.onPostExecute(response)
                    // A page with at least one hit replaces the list. page, nbPages and nextpage
                    // are taken as present, because they are read with !!.
                    if (response != null && response.hits != null && response.hits!!.size > 0) {
                        currentPage = response.page!!
                        totalPages = response.nbPages!!
                        nextPage = response.nextpage!!
                        clips.clear()
                        for (data in response.hits!!) {
                            data.tempPage = currentPage
                            data.tmpNextPage = nextPage
                            data.firstPosition = 0
                            // Each clip records the index range of its page in the list. For
                            // example, 30 hits gives firstPosition 0, lastPosition 29 and
                            // totalRecords 30.
                            data.lastPosition = response.hits!!.size - 1
                            data.totalRecords = response.hits!!.size
                            clips.add(data)
                        }
                        // The adapter gets the paging state, with 30 per page when hitsPerPage is
                        // missing.
                        adapter?.setPagingInfo(
                            currentPage,
                            totalPages,
                            nickName,
                            response.hitsPerPage ?: 30
                        )
                        adapter?.notifyDataSetChanged()
                    } else if (response != null) {
                        if (selectedTab == tabs[2]) {
                            if (isOwnAccount) {
                                profileCreated = true
                                binding.profileNotCreated?.visibility = View.VISIBLE
                                binding.createProfileButton?.text = "START POSTING"
                                binding.emptyText?.text = "Start posting what you love to get more followers and hog the limelight"
                                binding.profileImageEmpty?.setImageResource(R.drawable.start_post)
                            } else {
                                listener?.showMessage("This user hasn't shared any posts yet")
                            }
                        }
                    }
                    listener?.hideLoading()
                }
            }.executeOnExecutor(BackgroundTask.executor)
        }


        /**
         * Appends the page after the current one, using the stored nextPage cursor. The loadedPage
         * argument is not read inside the method.
         */
        private fun loadNextPage(loadedPage: Int) {
            if (!isLoading) {
                isLoading = true
                listener?.showLoading()
                try {
                    object : BackgroundTask<Void, Void, ReaderClipsResponse>() {
                        override
                        fun doInBackground(vararg voids: Void?): ReaderClipsResponse? {
                             try {
                                var call: Call<ReaderClipsResponse>
                                val parameters: HashMap<String, String?> = HashMap()
                                if (userDetails != null && userDetails!!.ageRating != null)
                                    parameters["age_rating"] = userDetails!!.ageRating
                                 else
                                     parameters["age_rating"] = "8"
                                    // The cursor from the previous response picks which page the
                                    // server returns.
                                    parameters["nextpage"] = nextPage
                                if (selectedTab == tabs[2]) {
                                    call = ApiServiceFactory().getClipApi().getClipsByNickName(nickName, parameters)
                                } else {
                                    val apiServicesKotlin = ApiServiceFactory().buildClipApi()
                                    call = apiServicesKotlin.getTrendingClips(buildRequestParams(nextPage))
                                }
                                return call.execute().body()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                return null
                            }
                        }


                        public fun postResult(response: ReaderClipsResponse?) {
                            super.onPostExecute(response)
                            isLoading = false
                            // Unlike the first load, a response with an empty hits list is still
                            // processed and updates the paging fields.
                            if (response != null && response.hits != null) {
                                 currentPage = response.page!!
                                   totalPages = response.nbPages!!
                                  nextPage = response.nextpage!!
                                  // The page is appended only while newClips is empty, so a batch
                                  // is added to clips once; the scroll listener clears it before
                                  // each request.
                                  if (newClips.size==0) {
                                    for (data in response.hits!!) {
                                        data.tempPage = currentPage
                                        data.tmpNextPage = nextPage
                                        // Positions continue from the current list. For example,
                                        // with 30 clips already loaded and 30 hits, the new clips
                                        // get firstPosition 30 and lastPosition 59.
                                        data.firstPosition = clips.size
                                        data.lastPosition = clips.size + response.hits!!.size - 1
                                        data.totalRecords = response.hits!!.size
                                        newClips.add(data)
                                    }
                                    clips.addAll(newClips)
                                    adapter?.setPagingInfo(
                                        currentPage,
                                        totalPages,
                                        nickName,
                                        response.hitsPerPage ?: 30
                                    )
                                    adapter?.notifyDataSetChanged()
                                    listener?.hideLoading()
                                }
                            } else {
                                listener?.hideLoading()
                            }

                         }

                        override fun onPostExecute(response: ReaderClipsResponse?) {
                            postResult(response)
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)


                } catch (e: IOException) {
                    println(e)
                }
            }
        }

    /**
     * Removes every clip with the same cid as txt, then notifies the adapter of each removed
     * position so the grid animates per item.
     */
    fun removeClip(txt: ReaderClips) {
        val feedsToRemove: List<ReaderClips> = clips.filter {
            it.cid == txt.cid
        }
        for (feedToRemove in feedsToRemove) {
            val position = clips.indexOf(feedToRemove)
            clips.removeAt(position)
            adapter?.notifyItemRemoved(position)
        }
    }

    override
    /**
     * The host context must implement IFeedsFragment; if it does not, the cast throws a
     * ClassCastException.
     */
    fun onAttach(activity: Context) {
        super.onAttach(activity)
        context = activity
        listener = activity as IFeedsFragment
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFeedsBinding.inflate(layoutInflater, container, false)
        // The arguments must have been set by newInstance; a missing tab or nickname throws at the
        // !!.
        selectedTab = requireArguments().getString(categoryKey)!!
        nickName = requireArguments().getString(nickNameKey)!!
        isOwnAccount = requireArguments().getBoolean(ownAccountKey)
        // The database is opened only to read the stored user details and is closed right after.
        session = DatabaseHelper(activity)
        session!!.open()
        userDetails = session?.getUserDetails()
        session?.close()
        // Viewing a profile whose nickname matches the stored user counts as the user's own
        // account, even if the arguments said otherwise.
        if (nickName == userDetails?.nickName) {
            isOwnAccount = true
        }
        listener?.showLoading()
        screenType = getResources().getString(R.string.screen_type)
        // The number of columns comes from a screen_type resource: "1" gives 2, "2" gives 3, and
        // any other value gives 4.
        if (screenType == "1") {
            columnCount = 2
        } else if (screenType == "2") {
            columnCount = 3
        } else {
            columnCount = 4
        }
        val layoutManager = StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)
        // Lets items move between spans so gaps left by uneven item heights get filled.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS)
        binding.recyclerviewFeeds?.layoutManager = layoutManager
        binding.recyclerviewFeeds?.setHasFixedSize(true)
        binding.recyclerviewFeeds?.itemAnimator = null
        // The adapter gets the same clips list, so later changes to clips are shown once the
        // matching notify call is made.
        adapter = ClipsAdapter(clips, context!!, isOwnAccount, selectedTab, this)
        binding.recyclerviewFeeds?.adapter = adapter

        binding.recyclerviewFeeds?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                val i=layoutManager.findFirstVisibleItemPositions(null)
                if (i!=null && i.size>0)
                firstVisibleItem = i[0]
                // The scroll-to-top button appears once the visible count plus the first visible
                // index reaches 20. For example, first 15 plus 6 visible gives 21, so the button
                // shows.
                if (visibleItemCount + firstVisibleItem >= 20) {
                    binding.btnScrollToTop?.visibility = View.VISIBLE
                } else {
                    binding.btnScrollToTop?.visibility = View.GONE
                }
                // Loads more only when the last item is on screen and Wi-Fi is connected. For
                // example, 6 visible from index 24 with 30 items, currentPage 0 and totalPages 3
                // gives loadedPage 1, which is below 3, so the next page loads.
                if (visibleItemCount + firstVisibleItem >= totalItemCount && CommonUtils.isWifiConnected(
                        context
                    )
                ) {
                    loadedPage = currentPage
                    loadedPage += 1
                    if (totalPages > loadedPage) {
                        newClips.clear()
                        if (CommonUtils.isWifiConnected(context))
                            loadNextPage(loadedPage)
                    }
                }


            }
        })
        SpeedScroller(context)
        // Jumps straight to the top, then records a click event whose action name depends on the
        // tab and on whose posts are shown.
        binding.btnScrollToTop?.setOnClickListener {
            binding.recyclerviewFeeds?.scrollToPosition(0)
            if (selectedTab == tabs[0]) {
                CommonUtils.trackAppClick(
                    getContext(), hashMapOf("OS" to "Android", "Action" to "CNP - Feed - Go To Top Click", "Page" to "Connect Page")
                )
            } else if (selectedTab == tabs[1]) {
                CommonUtils.trackAppClick(
                    getContext(), hashMapOf("OS" to "Android", "Action" to "CNP - Discover - Page Up Click", "Page" to "Connect Page")
                )
            } else if (selectedTab == tabs[2]) {
                if (isOwnAccount) {
                    CommonUtils.trackAppClick(
                        getContext() , hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Page Up Click", "Page" to "Connect Page")
                    )
                } else {
                    CommonUtils.trackAppClick(
                        getContext() , hashMapOf("OS" to "Android", "Action" to "CPP - Page Up Click", "Page" to "Connect Profile page")
                    )
                }
            }
        }
        binding.postButton?.setOnClickListener {
            // Without a profile, the host must be a ClipProfileActivity to start profile creation;
            // otherwise the how-to-post screen opens with a custom transition.
            if (!profileCreated) {
                CommonUtils.trackAppClick(
                    getContext(),hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Create Your Profile Click", "Page" to "Connect Page")
                )
                val activity = getActivity() as ClipProfileActivity
                activity.startProfileCreation()
            } else {
                CommonUtils.trackAppClick(
                    getContext(),hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Start Post Click", "Page" to "Connect Page", "Type" to "Search Page")
                )
                val intent = Intent(context, HowToPostClipActivity::class.java)
                intent.putExtra("key", "")
                intent.putExtra("activity", "profile")
                startActivity(intent)
                (context as ClipProfileActivity).overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
        // With no nickname on "MY POSTS" there is no profile to fetch, so the empty state is shown
        // and no request is sent.
        if (nickName == "" && selectedTab == "MY POSTS") {
            binding.profileNotCreated?.visibility = View.VISIBLE
            listener?.hideLoading()
        } else {
            listener?.showLoading()
            loadInitialClips()
        }
        // "Done" ends delete mode and redraws every item so the adapter drops its selection state.
        binding.clipUndelete?.setOnClickListener{
            CommonUtils.trackAppClick(getContext(), hashMapOf("OS" to "Android", "Action" to "CNP - My Posts - Done", "Page" to "Connect Page")
            )
            adapter?.setDeleteMode(false)
            adapter?.notifyDataSetChanged()
            binding.clipUndelete?.visibility = View.GONE
        }
        return binding.root
    }


    /**
     * Clears the stored context once the fragment is no longer attached to its host.
     */
    override fun onDetach() {
        super.onDetach()
        context = null
    }



    /**
     * Callbacks the host activity must provide: removing a deleted clip, showing or hiding
     * loading, and showing messages.
     */
    interface IFeedsFragment {
        fun onClipRemoved(txt: ReaderClips)
        fun showLoading()
        fun hideLoading()
        fun showMessage(message: String)
    }

    // Smooth scroller whose speed depends on the screen density.
    private class SpeedScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * Returns milliseconds per pixel. At 320 dpi, each pixel takes 1/320 ms, so higher
         * densities scroll each pixel in less time.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 1f / displayMetrics.densityDpi
        }
    }

}
