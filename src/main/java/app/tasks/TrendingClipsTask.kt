/*
 * Fetches one page of trending reader clips through a blocking Retrofit call on the background
 * thread, then hands the result to one of two callers. Call setup or configure before the task
 * runs. setup stores the home-row callback, while configure also sets a listener, a page and a
 * category. doInBackground builds query parameters from the user details and stored preferences,
 * stamps paging data on each returned clip, and wraps the clips in one HomeSection. The raw
 * response is kept in pageResult, and a set ClipsListener takes precedence in onPostExecute.
 */
package app.tasks

import android.content.Context
import app.api.ApiServiceFactory
import com.talvarex.evrorex.utils.BackgroundTask
import com.talvarex.evrorex.utils.PrefsManager
import com.evrorex.mynewstand.models.HomeSection
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.evrorex.mynewstand.models.UserDetails
import retrofit2.Call
import java.util.ArrayList
import java.util.HashMap

/**
 * Loads trending clips. Call setup with a non-null callback before running for the home section's
 * row, or configure for one page of a clips tab (delivered whole to ClipsListener).
 */
class TrendingClipsTask : BackgroundTask<Void, Void, ArrayList<HomeSection>>() {


    private var userDetails: UserDetails? = null
    /**
     * Filled by doInBackground and passed by reference into the HomeSection it builds.
     */
    private var clips = ArrayList<ReaderClips>()
    private var context: Context? = null
    /**
     * Assigned only by setup with a non-null callback, and read by onPostExecute whenever no
     * ClipsListener is set.
     */
    private lateinit var iTrendingClipsTask : TrendingClipsCallback
    interface TrendingClipsCallback{
        fun onClipsLoaded(clips: ArrayList<HomeSection>)
    }
    interface ClipsListener {
        fun onClipsLoaded(result: ReaderClipsResponse)
    }
    /**
     * Non-null only after configure; it makes doInBackground send paging and category parameters
     * and makes onPostExecute deliver pageResult instead of the section list.
     */
    private var clipsListener: ClipsListener? = null
    private var page = 0
    private var category = "fe"
    /**
     * Raw body of the last response, which stays null if the call threw or returned no body.
     */
    private var pageResult: ReaderClipsResponse? = null

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Void?): ArrayList<HomeSection> {
        val homeSection = ArrayList<HomeSection>()
        try {
            var readerClipsParams = HashMap<String, String>()
            // Missing user fields fall back to fixed default strings for age_rating and storeID.
            if (userDetails?.ageRating!= null)
                readerClipsParams["age_rating"] = userDetails?.ageRating!!
            else
                readerClipsParams["age_rating"] = "8"
            if (userDetails?.storeID!= null)
                readerClipsParams["storeID"] = userDetails?.storeID!!
            else
                readerClipsParams["storeID"] = "4"
            readerClipsParams["splcat"] = category
            // Only configured page requests send a page number. The fy category also sends the
            // stored mag_temp_selected value as cat, and fl sends the user's nickname, or an empty
            // string when it is null.
            if (clipsListener != null) {
                readerClipsParams["page"] = page.toString()
                if (category == "fy")
                    readerClipsParams["cat"] = PrefsManager.getInstance(context).getStringOrEmpty("mag_temp_selected")
                else if (category == "fl")
                    readerClipsParams["m_nickname"] = userDetails?.nickName ?: ""
            }
            // The stored language is sent as lang only when it does not contain All in any letter
            // case. The default value contains All, so no lang is sent when the key is unset.
            var lang = "" + PrefsManager.getInstance(context).getStringWithDefault("store_language", "mag_lang='All'")

            if (!lang.contains("mag_lang='All'", ignoreCase = true) && !lang.contains("All", ignoreCase = true)) {
                readerClipsParams["lang"] = lang
            }
            val readerClipsCall: Call<ReaderClipsResponse> = ApiServiceFactory().buildClipApi().getTrendingClips(readerClipsParams)
            // execute blocks this background thread, and body() is null for a non-success
            // response, which leaves clips unchanged.
            val getClips = readerClipsCall.execute().body()
            pageResult = getClips
            if (getClips?.getHits()!= null){
                val clipList = getClips.getHits()!!
                if (clipList.size>0){
                    // Each hit gets the response page, the next page and positions 0 to size-1, so
                    // with 3 hits every item records last position 2 and total 3. A null page
                    // throws on the first item; the catch below swallows it and the result is
                    // empty.
                    for (i in 0 until clipList.size){
                        val item = clipList[i]
                        item.setTempPage(getClips.getPage()!!)
                        item.setTmpNextPage(getClips.getNextpage())
                        item.setFirstPosition(0)
                        item.setLastPosition(getClips.getHits()!!.size-1)
                        item.setTotalRecords(getClips.getHits()!!.size)
                        clips.add(item)
                    }
                }
            }
            // The numeric argument is 15 when any clips are present and 8 otherwise, and the title
            // stays the same either way.
            val section = if (clips.size>0) HomeSection(
                "READER COMMUNITY",
                "",
                15, clips,
                false
            ) else HomeSection(
                "READER COMMUNITY",
                "",
                8, clips,
                false
            )
            homeSection.add(section)

        }catch (e: Exception){
            e.printStackTrace()
        }
        return homeSection

    }

    override fun onPostExecute(result: ArrayList<HomeSection>) {
        super.onPostExecute(result)
        if (clipsListener != null) {
            // The listener always receives a response object, an empty ReaderClipsResponse when
            // the call failed, and the return skips the home-row callback.
            clipsListener!!.onClipsLoaded(pageResult ?: ReaderClipsResponse())
            return
        }
        iTrendingClipsTask.onClipsLoaded(result)
    }

    fun setup(callback: TrendingClipsCallback?, context: Context, userDetails: UserDetails){
        this.context = context
        this.userDetails = userDetails
        if (callback != null)
            this.iTrendingClipsTask = callback
    }

    fun configure(listener: ClipsListener, context: Context, userDetails: UserDetails, page: Int, category: String) {
        this.clipsListener = listener
        this.context = context
        this.userDetails = userDetails
        this.page = page
        this.category = category
    }
}
