package com.evrorex.mynewstand.trendingclips

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.AsyncTask
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiServiceFactory
import com.talvarex.evrorex.utils.CommonUtils
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.evrorex.mynewstand.pdf.PDFActivity

class TrendingClipsReaderActivity : AppCompatActivity() {
    /**
     * Loads one clip by id off the main thread, then fills the activity's pager from the result on
     * the main thread.
     */
    private class FetchClipTask(private val clipId: String, private val activity: TrendingClipsReaderActivity) :
        AsyncTask<Void, Void, ReaderClipsResponse>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Any failure in the call or parse is printed and turned into null, which leaves the
         * screen unchanged, including the loading indicator.
         */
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
            // The UI is updated only when both the response and its hits list arrived; otherwise
            // nothing happens.
            if (result != null && clipsList != null) {
                val count = clipsList.size
                // Non-null assertions: a response with hits but no page or nbPages throws here.
                activity.currentPage = result.page!!
                activity.totalPages = result.nbPages!!
                // Hits are appended to the existing clips, so repeated fetches accumulate.
                activity.clips.addAll(result.hits!!)
                if (activity.clips != null && activity.clips.size > 0) {
                    activity.setupPager()
                    activity.bindClip()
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

    private class OpenPdfTask(private val activity: TrendingClipsReaderActivity) :
        AsyncTask<String, Void, Intent>() {
        /**
         * Params must be magazineId, editionId, page, magazineName in that order; fewer than four
         * throws. Tracking and the issue save also run off the main thread.
         */
        override fun doInBackground(vararg params: String?): Intent? {
            val appClick = HashMap<String, String>()
            appClick["OS"] = "Android"
            appClick["Action"] = "ClpsP - Magazine Name Click"
            appClick["Page"] = "Clips Page"
            appClick["Type"] = "Magazine Reader Page"
            CommonUtils.trackAppClick(activity, appClick)
            val magazineId = params[0]
            val editionId = params[1]
            activity.db.saveIssueEntry(magazineId, "", editionId)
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
            // Skips the launch if the activity closed while the task ran.
            if (!activity.isFinishing && result != null) {
                activity.startActivity(result)
            }
        }
    }

    private class AnimationEndListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
        }
    }
}
