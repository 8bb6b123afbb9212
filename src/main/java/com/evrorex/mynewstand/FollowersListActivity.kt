/*
 * Shows a scrollable, paged list of users and lets the viewer follow or unfollow each one. The
 * intent extras pick the list: users who liked a clip, followers, followed accounts or suggested
 * accounts. onCreate picks the list type and starts loadInitialFollowers. Its page counters drive
 * PaginationScrollListener, which calls loadPage near the end of the list, and both loaders append
 * rows to FollowersAdapter. A row's follow button calls back into toggleFollow, which needs a
 * logged-in user with a nickname; otherwise it starts login or a get-started screen, and
 * onActivityResult later retries the same row from selectedFollowUser and selectedPosition. Fields
 * such as loading, loadedPage, totalPages, nextPage, useCursorPaging, userDetails and userToken
 * are shared by these callbacks, and showLoader and hideLoader fade a progress overlay over the
 * content during each request.
 */
package com.evrorex.mynewstand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiServiceFactory
import app.databinding.ActivityFollowersBinding
import app.databinding.FollowUserDetailsItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.utils.BackgroundTask
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.PrefsManager
import com.google.gson.JsonObject
import com.evrorex.mynewstand.loginnew.LoginNewActivity
import com.evrorex.mynewstand.models.Model
import com.evrorex.mynewstand.models.Model.FollowListModel.Hit
import com.evrorex.mynewstand.models.UserDetails
import storage.DatabaseHelper
import com.evrorex.mynewstand.trendingclips.ClipProfileActivity
import com.evrorex.mynewstand.trendingclips.GetStartedClipsActivity
import com.evrorex.yctbooks.R
import retrofit2.Call

class FollowersListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFollowersBinding

    /**
     * Set to true after a follow or unfollow succeeds, and never reset; onBackPressed reads it to
     * decide whether to return RESULT_OK.
     */
    var followChanged: Boolean = false
    /**
     * Created in onCreate; the loaders and toggleFollow reach it through ?. so results only land
     * in the list while it is set.
     */
    var adapter: FollowersAdapter? = null
    /**
     * Opened in onCreate and closed in onDestroy; userDetails is reread from it in onResume,
     * onActivityResult and toggleFollow.
     */
    lateinit var dbHelper : DatabaseHelper
    lateinit var userDetails : UserDetails

    /**
     * Kept so onActivityResult can retry the same follow toggle after the login or get-started
     * screen returns.
     */
    lateinit var selectedFollowUser : Hit
    private var selectedPosition : Int = 0

    /**
     * currentPage is the page about to be requested, loadedPage is the "page" field of the latest
     * response and totalPages its "nbPages"; all stay 0 until a response with hits arrives.
     */
    private var currentPage : Int = 0
    private var totalPages : Int = 0
    private var loadedPage : Int = 0

    /**
     * Cursor from the last response in cursor mode; null or empty makes loadPage send a page
     * number instead.
     */
    private var nextPage: String? = ""
    /**
     * Set by loadPage before its task starts and cleared in its result callback, so overlapping
     * scroll events start at most one page request; loadInitialFollowers does not touch it.
     */
    private var loading = false

    /**
     * Reassigned on every request: true only when the intent carries "clipId".
     */
    private var useCursorPaging : Boolean = false
    /**
     * Read from the "follow_status" extra: 0 selects followers, 1 following, any other value
     * suggestions; it stays 0 for the clip-likes list.
     */
    private var followStatus : Int = 0

    /**
     * Token passed to every API call, refreshed in onCreate, onResume, onActivityResult and
     * toggleFollow.
     */
    var userToken = ""

    /**
     * Loaded from R.string.screen_type; the value "1" locks the screen to portrait.
     */
    private var screenType = ""

    /**
     * Attached to the overlay's fade-in in showLoader. Because a view animator keeps one listener,
     * setting this replaces the listener left by hideLoader, whose end handler would otherwise set
     * the overlay to GONE.
     */
    class NoOpAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Do nothing
        }
    }

    /**
     * Owns the growing list of rows: addItems appends pages and updateItem replaces one row in
     * place. context must be a FollowersListActivity, because click handlers cast it. ownNickname
     * marks the viewer's own row.
     */
    class FollowersAdapter (
        private var items: ArrayList<Model.FollowListModel.Hit>,
        private val context: Context,
        private val ownNickname: String,
    ) : RecyclerView.Adapter<FollowersAdapter.FollowerViewHolder>() {

        /**
         * Redraws every row; nothing is de-duplicated, so a page that is appended twice shows its
         * users twice.
         */
        fun addItems(itemList: List<Model.FollowListModel.Hit>) {
            items.addAll(itemList)
            notifyDataSetChanged()
        }

        /**
         * Caches the row's views once per holder so bindItem can restyle them on every rebind.
         */
        class FollowerViewHolder(binding: FollowUserDetailsItemBinding) : RecyclerView.ViewHolder(binding.root) {
            val profilePic: ImageView = binding. followProfilePic
            val username: TextView = binding.followUsername
            val usernameStatus: TextView = binding.followUsernameStatus
            val followButton: Button = binding.followButton
        }

        /**
         * Opens the tapped user's profile, keyed by nickname, and plays the same enter/exit
         * animation used elsewhere in the activity.
         */
        private fun openProfile(position: Int, v: View?) {
            val intent = Intent(context, ClipProfileActivity::class.java)
            intent.putExtra("nick_name", items[position].nickname)
            context.startActivity(intent)
            (context as FollowersListActivity).overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        /**
         * While offline the tap is ignored without feedback; otherwise the activity runs the
         * request and later calls updateItem for this position.
         */
        private fun onFollowButtonClick(position: Int, v: View?) {
            if (CommonUtils.isMobileOrWifiConnected(context)) {
                (context as FollowersListActivity).toggleFollow(items[position], position)
            }
        }

        /**
         * Both branches of each check set visibility or style, because RecyclerView reuses holders
         * and a row must not keep the previous user's state.
         */
        fun bindItem(holder: FollowerViewHolder, position: Int) {

            holder.username.text = items[position].nickname
            // A null or empty bio hides the status line with GONE, so the row closes up that
            // space.
            if (items[position].bio != null && !items[position].bio.equals("")) {
                holder.usernameStatus.visibility = View.VISIBLE
                holder.usernameStatus.text = items[position].bio
            } else {
                holder.usernameStatus.visibility = View.GONE
            }

            // Glide loads the avatar cropped to a circle and shows profile_circle while the image
            // loads.
            Glide
                .with(context)
                .load(items[position].profile_image)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle))
                .into(holder.profilePic)

            // Users cannot follow themselves
            if (items[position].nickname == ownNickname) {
                holder.followButton.visibility = View.GONE
            } else {
                holder.followButton.visibility = View.VISIBLE
                // The style follows the is_following flag: blue stroke with "Following", or grey
                // stroke with "Follow"; toggleFollow flips the flag only after the server reports
                // success.
                if (items[position].is_following) {
                    holder.followButton.background = ContextCompat.getDrawable(context, R.drawable.blue_stroke_noradius)
                    holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.magazineColor))
                    holder.followButton.text = "Following"
                } else {
                    holder.followButton.background = ContextCompat.getDrawable(context, R.drawable.grey_stroke)
                    holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.new_grey))
                    holder.followButton.text = "Follow"
                }
            }

            // The listeners capture position at bind time. That holds because rows are only
            // appended or replaced in place, never removed or moved.
            holder.itemView.setOnClickListener(View.OnClickListener { v -> openProfile(position, v) })
            holder.followButton.setOnClickListener { onFollowButtonClick(position, it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowerViewHolder {
            val binding = FollowUserDetailsItemBinding.inflate(LayoutInflater.from(context), parent, false)
            return FollowerViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * Rebinds only this row; position must be inside items or the assignment throws.
         */
        fun updateItem(item: Hit, position: Int) {
            items[position] = item
            notifyItemChanged(position)
        }

        override fun onBindViewHolder(holder: FollowerViewHolder, position: Int) {
            bindItem(holder, position)
        }
    }

    /**
     * Requests the next page once the last item is on screen. Example: 8 children with first
     * visible position 12 in a 20-item list gives 8 + 12 = 20, so it fires. With loadedPage 1 and
     * totalPages 3, currentPage becomes 2 and, since 3 > 2, loadPage(2) runs. With loadedPage 2,
     * currentPage 3 is not below 3, so nothing loads.
     */
    class PaginationScrollListener(
        private val manager: LinearLayoutManager,
        private val activity: FollowersListActivity
    ) : RecyclerView.OnScrollListener() {
        /**
         * Runs on every scroll event. Repeated hits at the end are dropped by loadPage's loading
         * flag while a request is in flight.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = manager.childCount
            val totalItemCount = manager.itemCount
            val pastVisibleItems = manager.findFirstVisibleItemPosition()

            // Request the next page once the end of the list is reached
            if (visibleItemCount + pastVisibleItems == totalItemCount) {
                activity.currentPage = activity.loadedPage
                activity.currentPage +=1
                if (activity.totalPages > activity.currentPage) {
                    if (CommonUtils.isMobileOrWifiConnected(activity)) {
                        activity.loadPage(activity.currentPage)
                    }
                }
            }
        }
    }

    /**
     * Fetches one more page on the thread pool and appends it to the adapter. It returns at once
     * while another loadPage request is running.
     */
    private fun loadPage(page: Int) {

        if (loading) return

        loading = true
        showLoader()
        object : BackgroundTask<Void, Void, Model.FollowListModel>() {
            override fun doInBackground(vararg params: Void?): Model.FollowListModel? {
                return loadInBackground()
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }

            private fun loadInBackground(): Model.FollowListModel? {
                try {

                    val map = HashMap<String, String>()
                    // In cursor mode with a non-empty cursor, the stored cursor is sent under the
                    // "nextpage" key. Otherwise the page number goes under "page". The mode checked here is the
                    // one left by the previous request, because useCursorPaging is reassigned only
                    // below.
                    if (useCursorPaging && !nextPage.isNullOrEmpty()) {
                        map["nextpage"] = nextPage.orEmpty()
                    } else {
                        map["page"] = page.toString()
                    }
                    val call : Call<Model.FollowListModel>
                    // The endpoint is chosen in this order: "clipId" extra for clip likes,
                    // followStatus 0 for followers, any value other than 1 for suggestions (which
                    // also need the nickname and a store ID in the map), and otherwise following.
                    if (intent.hasExtra("clipId")) {
                        useCursorPaging = true
                        call = ApiServiceFactory().getClipApi().getClipLikeList(userToken,
                            getIntent().getStringExtra("clipId"),
                            map)
                    } else if (followStatus == 0)  {
                        useCursorPaging = false
                        call = ApiServiceFactory().getClipApi().getFollowers(userToken,
                            getIntent().getStringExtra("nick_name"),
                            map)
                    } else if (followStatus != 1) {
                        useCursorPaging = false
                        map["nickname"] = getIntent().getStringExtra("nick_name")!!
                        // Fall back to the default store when the user has none
                        userDetails?.storeID?.let { map["storeID"] = userDetails.storeID } ?: run {
                            map["storeID"] = "4"
                        }
                        call = ApiServiceFactory().getClipApi().getUserSuggests(userToken,
                            map)
                    } else {
                        useCursorPaging = false
                        call = ApiServiceFactory().getClipApi().getFollowing(userToken,
                            getIntent().getStringExtra("nick_name"),
                            map)
                    }

                    // execute() blocks, which is why it runs inside doInBackground. Any exception,
                    // including a missing "nick_name" extra hitting !!, is printed and becomes a
                    // null result.
                    val response = call.execute()
                    return response.body()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(followListModel: Model.FollowListModel?) {
                onResult(followListModel)
            }

            // The loading flag is cleared even when the result is null, so a failed page can be
            // requested again on the next scroll to the end.
            private fun onResult(followListModel: Model.FollowListModel?) {
                super.onPostExecute(followListModel)
                hideLoader()
                loading = false
                if (!isFinishing && followListModel != null && followListModel.hits != null) {
                    // Counters come from the response, not from the requested page, so the scroll
                    // listener's next request follows the server's numbering.
                    loadedPage = followListModel.page
                    totalPages = followListModel.nbPages
                    if (useCursorPaging) {
                        // A missing or empty cursor is stored as "", which makes the next request
                        // fall back to a page number.
                        if (followListModel.nextpage != null && !followListModel.nextpage.equals("")) {
                            nextPage = followListModel.nextpage
                        } else {
                            nextPage = ""
                        }
                    }

                    adapter?.addItems(followListModel.hits)
                }

                hideLoader()

            }
        }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Restores the content to full opacity and fades the overlay out over the longer system
     * duration. The overlay is set to GONE when that fade ends so it stops covering the list.
     * Nothing is animated once the activity is finishing.
     */
    private fun hideLoader() {
        if (!isFinishing) {
            binding.contentLayout.animate().alpha(1.0f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)

            binding.progressLayout.animate().alpha(0f)
                .setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.progressLayout.visibility = View.GONE
                    }
                })

        }
    }

    /**
     * Requests the first page, always page "0", using the same endpoint choice as loadPage. It
     * neither checks nor sets the loading flag, and it appends its result like any later page.
     */
    fun loadInitialFollowers() {
        object : BackgroundTask<Void, Void, Model.FollowListModel>() {
            override fun doInBackground(vararg params: Void?): Model.FollowListModel? {
                return loadInBackground()
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }

            private fun loadInBackground(): Model.FollowListModel? {
                try {

                    val map = HashMap<String, String>()
                    // Cursor mode also starts from a page number, since there is no cursor before
                    // the first response.
                    map["page"] = "0"
                    val call : Call<Model.FollowListModel>
                    if (intent.hasExtra("clipId")) {
                        useCursorPaging = true
                        call = ApiServiceFactory().getClipApi().getClipLikeList(userToken,
                            getIntent().getStringExtra("clipId"),
                            map)
                    } else if (followStatus == 0)  {
                        useCursorPaging = false
                        call = ApiServiceFactory().getClipApi().getFollowers(userToken,
                            getIntent().getStringExtra("nick_name"),
                            map)
                    } else if (followStatus == 1) {
                        useCursorPaging = false
                        call = ApiServiceFactory().getClipApi().getFollowing(userToken,
                            getIntent().getStringExtra("nick_name"),
                            map)
                    } else {
                        map["nickname"] = getIntent().getStringExtra("nick_name")!!
                        // Fall back to the default store when the user has none
                        userDetails?.storeID?.let { map["storeID"] = userDetails.storeID } ?: run {
                            map["storeID"] = "4"
                        }
                        useCursorPaging = false
                        call = ApiServiceFactory().getClipApi().getUserSuggests(userToken,
                            map)
                    }

                    val response = call.execute()
                    return response.body()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(followListModel: Model.FollowListModel?) {
                onResult(followListModel)
            }

            private fun onResult(followListModel: Model.FollowListModel?) {
                super.onPostExecute(followListModel)
                hideLoader()
                if (!isFinishing && followListModel != null && followListModel.hits != null) {
                    loadedPage = followListModel.page
                    totalPages = followListModel.nbPages
                    if (useCursorPaging) {
                        // Stores the cursor as returned, possibly null; loadPage's isNullOrEmpty
                        // check treats null the same as empty.
                        nextPage = followListModel.nextpage
                    }
                    adapter?.addItems(followListModel.hits)
                }
            }
        }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Chooses the call from the row's current flag: an unfollowed user gets followNickName, a
     * followed one gets unFollowNickName.
     */
    private fun createFollowCall(hit: Hit): Call<JsonObject> {
        return if (!hit.is_following)
            ApiServiceFactory().getClipApi().followNickName(userToken, hit.nickname)
        else
            ApiServiceFactory().getClipApi().unFollowNickName(userToken, hit.nickname)
    }

    /**
     * Makes the overlay visible, then fades it in while dimming the content to 30% opacity, both
     * over the short system duration.
     */
    private fun showLoader() {

        if (!isFinishing) {

            binding.progressLayout.visibility = View.VISIBLE

            // Dim the content while the loader is shown
            binding.contentLayout.animate()
                .alpha(0.3f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(null)

            binding.progressLayout.animate()
                .alpha(1f)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .setListener(NoOpAnimatorListener())
        }
    }

    /**
     * Sends a follow or unfollow for one row. Login is required: a user ID that is not null, not
     * "0" and not empty. A nickname is also required. Missing login starts LoginNewActivity with
     * request code 123, and a missing nickname starts GetStartedClipsActivity with 124.
     * onActivityResult retries this call with the stored user and position.
     */
    fun toggleFollow(selectedHit: Hit, position: Int) {

        selectedFollowUser = selectedHit
        selectedPosition = position
        if (dbHelper == null) {
            dbHelper = DatabaseHelper(this)
            dbHelper.open()
        }
        userDetails = dbHelper.getUserDetails()
        if ((((userDetails.userID != null) && (userDetails.userID != "0") && (userDetails.userID != "")))) {
            if ((((userDetails.nickName != null) && (userDetails.nickName != "")))) {
                showLoader()
                userToken = PrefsManager.getInstance(this).getUserToken(this)

                object : BackgroundTask<Void, Void, JsonObject>() {
                    override fun doInBackground(vararg params: Void?): JsonObject? {
                        return loadFollowInBackground()
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                    }

                    private fun loadFollowInBackground(): JsonObject? {

                        try {

                            // Analytics are sent only for the followers and following lists, never
                            // for clip likes or suggestions. They are sent before the request, so
                            // they are recorded even when the request then fails.
                            if (!intent.hasExtra("clipId")) {
                                if (followStatus == 0) {
                                    if (!selectedHit.is_following) {

                                        val followers = HashMap<String, String>()
                                        followers["OS"] = "Android"
                                        followers["Action"] = "FSP - Follow Click"
                                        followers["Page"] = "Followers Page"
                                        CommonUtils.trackAppClick(this@FollowersListActivity, followers)

                                        val followingFollow = HashMap<String, String>()
                                        followingFollow["Follower - Profile Name"] = userDetails.nickName
                                        followingFollow["Following - Profile Name"] = selectedHit.nickname
                                        followingFollow["OS"] = "Android"
                                        CommonUtils.trackProfileFollowed(this@FollowersListActivity, followingFollow)

                                    } else {

                                        val followers = HashMap<String, String>()
                                        followers["OS"] = "Android"
                                        followers["Action"] = "FSP - Unfollow Click"
                                        followers["Page"] = "Followers Page"
                                        CommonUtils.trackAppClick(this@FollowersListActivity, followers)

                                        val unFollowingUnFollow = HashMap<String, String>()
                                        unFollowingUnFollow["Un-Follower - Profile Name"] = userDetails.nickName
                                        unFollowingUnFollow["Un-Following - Profile Name"] = selectedHit.nickname
                                        unFollowingUnFollow["OS"] = "Android"
                                        CommonUtils.trackProfileUnfollowed(this@FollowersListActivity, unFollowingUnFollow)

                                    }
                                } else if (followStatus == 1) {
                                    if (!selectedHit.is_following) {

                                        val followers = HashMap<String, String>()
                                        followers["OS"] = "Android"
                                        followers["Action"] = "FGP - Follow Click"
                                        followers["Page"] = "Following Page"
                                        CommonUtils.trackAppClick(this@FollowersListActivity, followers)

                                        val followingFollow = HashMap<String, String>()
                                        followingFollow["Follower - Profile Name"] = userDetails.nickName
                                        followingFollow["Following - Profile Name"] = selectedHit.nickname
                                        followingFollow["OS"] = "Android"
                                        CommonUtils.trackProfileFollowed(this@FollowersListActivity, followingFollow)

                                    } else {

                                        val followers = HashMap<String, String>()
                                        followers["OS"] = "Android"
                                        followers["Action"] = "FGP - Unfollow Click"
                                        followers["Page"] = "Following Page"
                                        CommonUtils.trackAppClick(this@FollowersListActivity, followers)

                                        val unFollowingUnFollow = HashMap<String, String>()
                                        unFollowingUnFollow["Un-Follower - Profile Name"] = userDetails.nickName
                                        unFollowingUnFollow["Un-Following - Profile Name"] = selectedHit.nickname
                                        unFollowingUnFollow["OS"] = "Android"
                                        CommonUtils.trackProfileUnfollowed(this@FollowersListActivity, unFollowingUnFollow)

                                    }
                                }
                            }

                            // The call is built from is_following as it was at tap time; its
                            // response body, or null on any exception, goes to onResult.
                            val response = createFollowCall(selectedHit).execute()
                            return response.body()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return null
                    }

                    override fun onPostExecute(result: JsonObject?) {
                        onResult(result)
                    }

                    private fun onResult(result: JsonObject?) {
                        super.onPostExecute(result)

                        // Only a "status" of "Success" changes local state. Another status shows
                        // "msg" as a toast if present. A null body, or one without "status",
                        // changes nothing and shows nothing.
                        if (!isFinishing && result != null) {
                            if (result.has("status")) {
                                if (result["status"].asString == "Success") {
                                    followChanged = true

                                    // Flips the flag on the same Hit the adapter holds, then
                                    // updateItem rebinds that row so the button restyles.
                                    selectedHit.is_following = !selectedHit.is_following
                                    adapter?.updateItem(selectedHit, position)

                                } else if (result.has("msg")) {
                                    Toast.makeText(this@FollowersListActivity, result["msg"].asString, Toast.LENGTH_SHORT).show()
                                }
                            }

                        }

                        // Runs on every outcome so the overlay shown before the request always
                        // fades out.
                        hideLoader()
                    }
                }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR)
            } else {

                val getStartedIntent = Intent(this@FollowersListActivity, GetStartedClipsActivity::class.java)
                startActivityForResult(getStartedIntent, 124)
                this.overridePendingTransition(R.anim.enter, R.anim.exit)

            }

        } else {

            val intent = Intent(this@FollowersListActivity, LoginNewActivity::class.java)
            intent.putExtra("fromActivity", "Register")
            startActivityForResult(intent, 123)
            this@FollowersListActivity.overridePendingTransition(R.anim.enter, R.anim.exit)

        }

    }

    /**
     * Reloads user details and the token, then resumes a pending toggle. Code 123 with
     * RESULT_LOGGED_IN and a complete profile retries it at once. Code 123 with a user but no
     * nickname goes on to the get-started screen (124). Code 124 retries only when resultCode is
     * 125. Any other result leaves the row unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (dbHelper == null) {
            dbHelper = DatabaseHelper(this)
            dbHelper.open()
        }
        userDetails = dbHelper.getUserDetails()
        userToken = PrefsManager.getInstance(this).getUserToken(this)

        if (requestCode == 123 && resultCode == LoginNewActivity.RESULT_LOGGED_IN) {
            if ((((userDetails.userID != null) && (userDetails.userID.isNotEmpty()) && (userDetails.userID != "0") && (userDetails.nickName != null) && (userDetails.nickName != "")))) {

                if ((userDetails.userID != null) && userDetails.userID.isNotEmpty() && (userDetails.userID != "0")) {
                    // Records the successful login in PrefsManager before retrying the follow.
                    PrefsManager.getInstance(this).setLoginTClips(true)
                }
                showLoader()
                toggleFollow(selectedFollowUser, selectedPosition)

            } else {

                val getStartedIntent = Intent(this@FollowersListActivity, GetStartedClipsActivity::class.java)
                startActivityForResult(getStartedIntent, 124)
                this.overridePendingTransition(R.anim.enter, R.anim.exit)

            }

        } else if (requestCode == 124) {

            if (resultCode == 125) {

                showLoader()
                toggleFollow(selectedFollowUser, selectedPosition)

            }

        }
    }

    /**
     * Returns RESULT_OK with the launching intent only when a follow changed and the caller's
     * package name equals the given literal. Any other caller gets the default result.
     */
    override fun onBackPressed() {
        val callingActivity = callingActivity

        if (callingActivity?.packageName.equals("com.evrorex.sphmagazines")) {
            if (followChanged) {
                setResult(Activity.RESULT_OK, intent)
            }
        }

        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, so the window flags are set before
        // the layout is inflated and attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        screenType = getResources().getString(R.string.screen_type)

        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The binding must exist before showLoader, which animates its views.
        binding = ActivityFollowersBinding.inflate(layoutInflater)

        val view = binding.root

        setContentView(view)

        // User details and the token are loaded before the first request uses userToken and before
        // the adapter needs the viewer's nickname.
        dbHelper = DatabaseHelper(this)
        dbHelper.open()
        userDetails = dbHelper.getUserDetails()
        userToken = PrefsManager.getInstance(this).getUserToken(this)

        // The "clipId" extra takes priority over "follow_status", which is then not read.
        if (intent.hasExtra("clipId")) {
            binding.titleText.text = "Liked Users"
        } else {
            followStatus = getIntent().getIntExtra("follow_status", 0)

            if (followStatus == 0) {
                binding.titleText.text = "Followers"
                val followers = HashMap<String, String>()
                followers["OS"] = "Android"
                followers["Page"] = "Followers Page"
                CommonUtils.trackPageVisit(this, followers)
            } else if (followStatus == 1) {
                binding.titleText.text = "Following"
                val following = HashMap<String, String>()
                following["OS"] = "Android"
                following["Page"] = "Following Page"
                CommonUtils.trackPageVisit(this, following)
            } else {
                // Any status other than 0 or 1 shows suggestions and sends no page-visit event.
                binding.titleText.text = "Who to Follow"
            }
        }

        binding.backButton.setOnClickListener { onBackPressed() }

        // When offline at start, nothing loads and totalPages stays 0, so the scroll listener
        // never requests a page either.
        if (CommonUtils.isMobileOrWifiConnected(this)) {
            showLoader()
            // The request starts before the adapter is assigned below; its result reaches the list
            // through adapter?.
            loadInitialFollowers()
        }

        val layoutManager = LinearLayoutManager(this@FollowersListActivity)

        binding.followersList.layoutManager = layoutManager

        // The list starts empty. A missing nickname becomes "", so then only a row whose nickname
        // is also empty would hide its follow button.
        adapter = FollowersAdapter(arrayListOf<Hit>(), this@FollowersListActivity, (if (userDetails.nickName != null && userDetails.nickName != "") userDetails.nickName else ""))

        binding.followersList.adapter = adapter
        // The same layoutManager is shared with the scroll listener so it can measure visible and
        // total items.
        binding.followersList.addOnScrollListener(FollowersListActivity.PaginationScrollListener(layoutManager, this@FollowersListActivity))

    }

    /**
     * Rereads user details and the token on each resume, so a login finished on another screen is
     * used by the next request.
     */
    override fun onResume() {
        super.onResume()

        if (dbHelper == null) {
            dbHelper = DatabaseHelper(this)
            dbHelper.open()
        }
        userDetails = dbHelper.getUserDetails()
        userToken = PrefsManager.getInstance(this).getUserToken(this)

    }

    /**
     * Closes the database only if onCreate got far enough to create the helper.
     */
    override fun onDestroy() {
        if (::dbHelper.isInitialized) {
            dbHelper.close()
        }
        super.onDestroy()
    }
}
