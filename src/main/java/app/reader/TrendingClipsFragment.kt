/*
 * Shows trending clips for one category in a two-column staggered grid and loads more pages as the
 * user scrolls. onCreateView reads the category, loads user details from the database and binds an
 * adapter over the shared clips list. It then fetches the first page with loadTrendingClips, which
 * replaces the list. Reaching the end of the list calls fetchPage, which runs TrendingClipsTask.
 * The task's onClipsLoaded callback appends that page. The loading and pageClips fields keep page
 * requests from overlapping or being appended twice.
 */
package app.reader

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapters.TrendingClipsAdapter
import app.api.ApiServiceFactory
import app.databinding.TrendingClipsListBinding2
import app.tasks.TrendingClipsTask
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.PrefsManager
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.evrorex.mynewstand.models.UserDetails
import storage.DatabaseHelper

class TrendingClipsFragment : Fragment(), TrendingClipsTask.ClipsListener {

    private lateinit var binding: TrendingClipsListBinding2
    lateinit var clipsAdapter: TrendingClipsAdapter
    private lateinit var userDetails: UserDetails

    /**
     * currentPage and totalPages come from the latest response; requestPage is the next page to
     * ask for.
     */
    private var requestPage: Int = 0
    private var totalPages: Int = 0
    private var currentPage: Int = 0
    private var firstVisibleItem: Int = 0
    private lateinit var dbHelper: DatabaseHelper

    var visibleItemCount = 0
    var totalItemCount = 0
    lateinit var rootView: View
    private var mContext: Context? = null
    /**
     * Set only by fetchPage and cleared in onClipsLoaded. The first-page load does not use it.
     */
    private var loading = false
    private var clips = ArrayList<ReaderClips>()
    private var category = String()
    /**
     * Holds the hits of the page most recently appended. It is cleared before each fetchPage so
     * onClipsLoaded accepts exactly one batch.
     */
    private var pageClips = ArrayList<ReaderClips>()

    /**
     * The index passed to create picks the string sent as splcat. An index outside 0..3 throws.
     */
    companion object Factory {
        private val categoryKey = "selected_category"
        private val categories = arrayOf(
            "fe",
            "fy",
            "fl",
            "na"
        )

        // onCreateView reads the category argument with !!, so the fragment must be built through
        // this method.
        fun create(category: Int): TrendingClipsFragment {
            val fragment = TrendingClipsFragment()
            val args = Bundle()
            args.putString(categoryKey, TrendingClipsFragment.categories[category])
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Appends a later page. For example, with 30 clips already shown and 30 hits, each hit gets
     * firstPosition 30, lastPosition 59 and totalRecords 30. Both page and nbPages must be
     * present.
     */
    override fun onClipsLoaded(result: ReaderClipsResponse) {
        if(result.hits != null && result.hits!= null){

            val count = result.hits?.size
            currentPage = result.page!!
            totalPages = result.nbPages!!


            // Non-empty pageClips means this request's batch was already appended, so a repeat
            // callback adds nothing.
            if(pageClips.size==0) {
                result.hits!!.forEach {
                    it.tempPage = currentPage
                    it.firstPosition = clips.size
                    it.lastPosition = clips.size + result.hits!!.size - 1
                    it.totalRecords = result.hits!!.size
                    pageClips.add(it)
                }
                clips.addAll(pageClips)
                // Falls back to 30 per page when the response has no hitsPerPage.
                clipsAdapter.setPaginationInfo(currentPage, totalPages, result.hitsPerPage ?: 30)
                clipsAdapter.notifyDataSetChanged()
                showContent()
            }
        }
        // Runs whatever the result was, so an empty page still unblocks later requests and removes
        // the dimming.
        loading = false
        showContent()
    }

    private fun loadTrendingClips(){
        // Loads the first page on the thread pool. Any exception from the call is printed and
        // turned into null, which takes the empty branch.
        object : AsyncTask<Void,Void,ReaderClipsResponse?>(){
            override fun doInBackground(vararg params: Void?): ReaderClipsResponse? {
                return try {
                    ApiServiceFactory().buildClipApi().getTrendingClips(buildQueryParams()).execute().body()
                }catch (ex: Exception){
                    ex.printStackTrace()
                    null
                }
            }

            override fun onPostExecute(result: ReaderClipsResponse?) {
                super.onPostExecute(result)
                if (result != null && result.hits != null && result.hits!!.size > 0) {
                    currentPage = result.page!!
                    // The first page replaces the list, so positions run from 0 to size-1.
                    clips.clear()
                    totalPages = result.nbPages!!

                    result.hits!!.forEach {
                        it.tempPage = currentPage
                        it.firstPosition = 0
                        it.lastPosition = result.hits!!.size -1
                        it.totalRecords = result.hits!!.size
                        clips.add(it)
                    }
                    clipsAdapter.setPaginationInfo(currentPage, totalPages, result.hitsPerPage ?: 30)
                    clipsAdapter.notifyDataSetChanged()
                    showContent()
                } else {
                    // Only categories[2] shows the no-clips message when the result is empty or
                    // the request failed; the others hide it.
                    if(category == "fl"){
                        binding.noFollowClipsFound.visibility = View.VISIBLE
                    } else{
                        binding.noFollowClipsFound.visibility = View.GONE
                    }
                    showContent()
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun showContent() {
        // Skips the UI update when the fragment is no longer attached to a context.
        if (context != null && rootView != null) {
            binding.trendingClipsListLayout.animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(null)
            binding.trendingClipsListProgress.visibility = View.GONE
        }
    }

    private fun showLoading() {
        if (context != null && rootView != null) {
            // Dims the list to 30% opacity and shows the progress indicator while a request runs.
            binding.trendingClipsListLayout.animate().alpha(0.3f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(null)
            binding.trendingClipsListProgress.visibility = View.VISIBLE
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs on the background thread, so userDetails must already be loaded by onCreateView.
     */
    private fun buildQueryParams(): HashMap<String, String> {
        val queryParams = HashMap<String, String>()

        if(userDetails.ageRating!=null) {
            queryParams["age_rating"] = userDetails.ageRating
        } else{
            // Users with no age rating are sent as "8".
            queryParams["age_rating"] = "8"
        }

        queryParams["storeID"] = userDetails.storeID

        var langTemp = ""
        langTemp += PrefsManager.getInstance(activity).getStringWithDefault("store_language", "mag_lang='All'")

        // The preference default contains "All", so lang is sent only when a stored language value
        // has no "All" in it, in any case.
        if(!langTemp.contains("mag_lang='All'", true) && !langTemp.contains("All", true)) {
            queryParams["lang"] = langTemp
        }
        if(category!="") {
            queryParams["splcat"] = category
            // categories[1] adds the category from the mag_temp_selected preference, and
            // categories[2] adds the user's nickname, or an empty one.
            if(category == categories[1]){
                queryParams["cat"] = PrefsManager.getInstance(activity).getStringOrEmpty("mag_temp_selected")
            } else if(category == categories[2]) {
                if(userDetails.nickName!=null){
                    queryParams["m_nickname"] = userDetails.nickName
                } else{
                    queryParams["m_nickname"] = ""
                }

            }
        }


        return queryParams
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TrendingClipsListBinding2.inflate(layoutInflater, container, false)
        rootView = binding.root
        category = requireArguments().getString(categoryKey)!!
        // Opens the database and reads the user details synchronously before any request is built.
        dbHelper = DatabaseHelper(activity)
        dbHelper.open()
        userDetails = dbHelper.getUserDetails()

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerviewTrendingClips.layoutManager = layoutManager
        binding.recyclerviewTrendingClips.setHasFixedSize(true)
        // With no item animator, notifyDataSetChanged redraws the grid without change animations.
        binding.recyclerviewTrendingClips.itemAnimator = null

        // Create adapter for the clips list
        clipsAdapter = TrendingClipsAdapter(clips, mContext!!, category)
        // Attach the adapter to the recyclerview to populate items
        binding.recyclerviewTrendingClips.adapter = clipsAdapter

        showLoading()
        loadTrendingClips()
        binding.recyclerviewTrendingClips.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            @SuppressLint("WrongConstant")
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                visibleItemCount = layoutManager.childCount

                totalItemCount = layoutManager.itemCount
                // Only the first span's position is used. For example, 8 visible children with a
                // first position of 12 gives 20, which shows the scroll-to-top button.
                val firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null)
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.isNotEmpty()) {
                    firstVisibleItem = firstVisibleItemPositions[0]
                }

                if ((visibleItemCount + firstVisibleItem) >= 20) {
                    binding.btnScrollToTop.visibility = View.VISIBLE
                } else {
                    binding.btnScrollToTop.visibility = View.GONE
                }

                // Request the next page once the end of the list is reached
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount && CommonUtils.isMobileOrWifiConnected(activity)) {
                    // For example, with currentPage 0 and totalPages 3, page 1 is requested. At
                    // currentPage 2, requestPage 3 is not below 3, so nothing more is fetched.
                    requestPage = currentPage
                    requestPage++

                    if (totalPages > requestPage) {
                        pageClips.clear()
                        if (CommonUtils.isMobileOrWifiConnected(activity)) {
                            fetchPage(requestPage)
                        }
                    }
                }
            }
        })



        val linearSmoothScroller = TopSmoothScroller(activity)

        binding.btnScrollToTop.setOnClickListener{
            // Jumps straight to the top without smooth scrolling.
            binding.recyclerviewTrendingClips.scrollToPosition(0)
        }




        return binding.root
    }

    /**
     * Scroll events arriving while a request is in flight are dropped by the loading check instead
     * of starting parallel tasks.
     */
    private fun fetchPage(page: Int) {
        if (!loading) {
            loading = true
            showLoading()
            val task = TrendingClipsTask()
            task.configure(this, mContext!!, userDetails, page, category)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Aligns the target item with the top of the list. The speed is 1/densityDpi milliseconds per
     * pixel, for example about 0.0021 ms at 480 dpi.
     */
    class TopSmoothScroller(activity: FragmentActivity?) : LinearSmoothScroller(activity) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 1F / displayMetrics.densityDpi
        }
    }

    override fun onDetach() {
        super.onDetach()
        // fetchPage and onCreateView use mContext with !!, so both must run while the fragment is
        // attached.
        mContext = null
    }
}
