/*
 * Lets a signed-in user write a description with hashtag suggestions for a clipped page image,
 * then upload it as a public post or a private saved clip, or share a branded image of it.
 * onCreate reads the clip's details from the launching intent, opens the local database, loads the
 * user and token, and then setupListeners wires the editor, buttons and image. A "#" typed in the
 * description starts a query that searchHashTags hands to HashTagSearchTask, whose suggestion list
 * calls back into onHashTagSelected; these steps share the cursor and hashtag fields declared
 * below. Uploads run on a background task and end by finishing with a result intent, while sharing
 * runs loadClipImage, shareBitmapImage and saveBitmapToFile in turn.
 */
package com.evrorex.mynewstand.trendingclips

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiServiceFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.utils.BackgroundTask
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.PrefsManager
import com.evrorex.mynewstand.loginnew.LoginNewActivity
import com.evrorex.mynewstand.models.AddClipMark
import com.evrorex.mynewstand.models.Clippings
import com.evrorex.mynewstand.models.UserDetails
import com.evrorex.yctbooks.R
import app.databinding.PostClipBinding
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import storage.DatabaseHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PostClipActivity : AppCompatActivity(), HashTagAdapter.OnHashTagClickListener {

    /**
     * Turned on when a "#" is found before the cursor, or by append mode; together with canSearch
     * it lets onTextChanged send a query. Once on, it stays on for the life of the screen.
     */
    private var searchEnabled: Boolean = false
    /**
     * Reset to true at the start of every text change and cleared on the change that finds the
     * "#", so the query is read on the next change, not on the one that inserted the "#".
     */
    private var canSearch: Boolean = true
    /**
     * False while the character just before the cursor is "#", and true after a change that leaves
     * another character there. The add-hashtag button reads it before inserting, and
     * HashTagSearchTask sets it back to true when the cursor is at 0.
     */
    private var cursorAtEnd: Boolean = true
    /**
     * Gates the call to searchHashTags: it is set each time a "#" is found and cleared in
     * onHashTagSelected, so no further query runs for a tag already chosen until a new "#"
     * appears.
     */
    private var searchFlag: Boolean = false
    /**
     * Cursor offset recorded when the "#" was found. The query is the text from here up to the
     * first whitespace. After the end-of-text rewrite shifts the text by one, this offset points
     * at the "#" itself, so the query then includes it.
     */
    private var hashTagIndex: Int = 0
    /**
     * Cursor end after the latest text change. onHashTagSelected splits the text here, so it must
     * still point just after the typed query.
     */
    private var cursorIndex: Int = 0
    /**
     * Cursor end when the add-hashtag button was pressed; the next text change puts the cursor at
     * this value plus one, right after the new "#".
     */
    private var lastSelection: Int = 0
    private var hashTagAdded: Boolean = false
    /**
     * True when a "#" typed mid-text was kept in place, so the query excludes it and
     * onHashTagSelected adds only the tag word after it. False when the "#" was rewritten at the
     * end, where the query includes the "#" and the tag is written with its own "#".
     */
    private var appendHashTagDirectly: Boolean = false
    private var logHashTagSearch: Boolean = false

    private var clipUrl = ""
    private var clipImagePath = ""
    private var magazineId = ""
    private var issueId = ""
    private var clipTitle = ""
    private var pageNo = ""
    private var itemType = ""
    private var magazineName = ""
    private var pdfTitle = ""
    private var author = ""

    private lateinit var userDetails: UserDetails
    private lateinit var dbHelper: DatabaseHelper
    private var userToken = ""
    private var isPublic = false
    /**
     * Last hashtag request, stored by HashTagSearchTask from its worker thread and cancelled from
     * onTextChanged before each new query.
     */
    private var hashTagCall: Call<*>? = null
    /**
     * Request code for GetStartedClipsActivity, opened when the user has no nickname; the login
     * screen uses the literal 111 instead.
     */
    private val GET_STARTED_REQUEST_CODE = 6709

    private lateinit var binding : PostClipBinding

    /**
     * Length of the last query sent, so onHashTagSelected can cut exactly those characters before
     * the cursor and put the chosen tag in their place.
     */
    private var hashTagLength: Int = 0
    /** Set when "#" is inserted by the add-hashtag button, so the next text change moves the cursor past it. */
    private var hashTagPending = false
    /**
     * Last query sent. It is compared case-insensitively, so a repeated query does not start a new
     * request.
     */
    private var lastSearchText = ""
    private var screenType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(R.color.status_bar_color)

        // When the screen_type string is "1", the screen is locked to portrait.
        screenType = resources.getString(R.string.screen_type)

        if (screenType.equals("1", ignoreCase = true)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = PostClipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Calling toString on a missing extra gives the text "null" rather than a Kotlin null, so
        // none of these fields is null afterwards.
        clipUrl = intent.getStringExtra("clip_url").toString()
        clipImagePath = intent.getStringExtra("mClippingImagePath").toString()
        magazineId = intent.getStringExtra("magazineId").toString()
        issueId = intent.getStringExtra("issueId").toString()
        clipTitle = intent.getStringExtra("mTitle").toString()
        pageNo = intent.getStringExtra("pageno").toString()
        itemType = intent.getStringExtra("itemType").toString()
        magazineName = intent.getStringExtra("magazineName").toString()
        pdfTitle = intent.getStringExtra("pdfTitle").toString()
        author = intent.getStringExtra("author").toString()

        // The database stays open for the life of the activity and is closed in onDestroy. Both
        // upload paths read the user from it again, and the private path writes the new clip into
        // it.
        dbHelper = DatabaseHelper(this)
        dbHelper.open()
        userDetails = dbHelper.getUserDetails()
        // Token sent with every upload. It is reread before each upload, so a login finished after
        // onCreate is picked up.
        userToken = PrefsManager.getInstance(this).getUserToken(this)

        val trendingClipsFont: Typeface = Typeface.createFromAsset(assets, "trending_clips_icon_new.ttf")
        binding.publicIcon.setTypeface(trendingClipsFont)
        binding.privateIcon.setTypeface(trendingClipsFont)
        binding.shareButton.setTypeface(trendingClipsFont)
        binding.backButton.setTypeface(trendingClipsFont)

        setupListeners()
    }

    /**
     * Wires all views once, from onCreate, after the binding, intent fields and database are
     * ready; the image load reads clipUrl and the upload buttons read the user fields.
     */
    fun setupListeners()
    {
        binding.backButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        }

        // The suggestion list is vertical, and its adapter is replaced on every result in
        // HashTagSearchTask.
        binding.hashTagRecyclerView.setHasFixedSize(true)
        binding.hashTagRecyclerView.layoutManager = LinearLayoutManager(this)

        // Applies the grey cursor through TextView's private cursor drawable field
        try {
            val fCursor = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            fCursor.isAccessible = true
            fCursor.set(binding.descriptionEditText, R.drawable.grey_cursor)
        } catch (e: Exception) {
            // If the field is missing or blocked, the trace is printed and the default cursor
            // stays.
            e.printStackTrace()
        }


        binding.descriptionEditText.setCursorVisible(true)
        binding.descriptionEditText.setOnLongClickListener {
            false
        }
        binding.descriptionEditText.setLongClickable(false)

        binding.descriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

            // Runs on every edit, including the setText calls made here, by the add-hashtag button
            // and by onHashTagSelected, so each rewrite below re-enters this method. Any edit
            // first hides the suggestions and shows the action bar again.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                binding.hashTagRecyclerView.visibility = View.GONE
                binding.actionLayout.visibility = View.VISIBLE

                // Moves the cursor right after a "#" that the add-hashtag button inserted, because
                // that setText does not keep the old cursor. With lastSelection 2 in "ab#cd", the
                // cursor lands at 3.
                if (hashTagPending) {
                    binding.descriptionEditText.setSelection(lastSelection + 1)
                    hashTagPending = false
                }

                cursorIndex = binding.descriptionEditText.selectionEnd

                canSearch = true

                if (appendHashTagDirectly) {
                    searchEnabled = true
                }

                if (cursorIndex > 0) {
                    if (binding.descriptionEditText.text.toString()[cursorIndex - 1] == ' ') {
                    }
                }


                // A "#" just before the cursor starts a new hashtag: its offset is saved,
                // searching waits for the next change, and the text is reshaped so the tag has
                // room.
                if (cursorIndex > 0) {
                    if (binding.descriptionEditText.text.toString()[cursorIndex - 1].toString() == "#") {
                        cursorAtEnd = false
                        searchEnabled = true
                        canSearch = false
                        hashTagIndex = cursorIndex
                        searchFlag = true

                        // For a "#" typed mid-text, a space is put after it so the tag does not
                        // run into the next word, and the cursor goes back right after the "#".
                        // For "ab#cd" with the cursor at 3, the text becomes "ab# cd" with the
                        // cursor at 3.
                        if (cursorIndex != binding.descriptionEditText.text.toString().length) {
                            var newtext = binding.descriptionEditText.text.toString().substring(0, cursorIndex)
                            val remainingText = binding.descriptionEditText.text.toString().substring(cursorIndex)

                            newtext = "$newtext $remainingText"

                            binding.descriptionEditText.setText(newtext)
                            binding.descriptionEditText.setSelection(hashTagIndex)
                            appendHashTagDirectly = true
                        } else {
                            // For a "#" at the end, it is rewritten with a space before it, so
                            // "ab#" becomes "ab #" and the cursor moves to 4, after the "#", while
                            // hashTagIndex stays 3.
                            if (cursorIndex > 0) {
                                if (binding.descriptionEditText.text.toString().isNotEmpty()) {
                                    val newText = binding.descriptionEditText.text.toString().substring(0, cursorIndex - 1)
                                    binding.descriptionEditText.setText("$newText #")
                                    binding.descriptionEditText.setSelection(newText.length + 2)
                                }
                            }
                            appendHashTagDirectly = false
                        }
                    } else {
                        cursorAtEnd = true
                    }

                    // On later changes the query is read from hashTagIndex up to the first
                    // whitespace. In "ab# cd", typing "f" gives "f cd", which is cut to "f". In
                    // "ab #", typing "f" gives "#f", since hashTagIndex sits on the "#".
                    if (canSearch && searchEnabled) {
                        if (binding.descriptionEditText.text.toString().length > hashTagIndex) {
                            var hashTagQuery: String? = binding.descriptionEditText.text.toString().substring(hashTagIndex)

                            hashTagQuery!!.split("\\s+".toRegex()).toTypedArray()

                            if (logHashTagSearch) {
                                hashTagQuery.trim { it <= ' ' }
                            }

                            hashTagQuery = hashTagQuery.split("\\s".toRegex()).toTypedArray()[0]

                            // An empty query, as when whitespace directly follows hashTagIndex,
                            // sends nothing and keeps the previous hashTagLength.
                            if (hashTagQuery != "") {
                                hashTagLength = hashTagQuery.length

                                // The earlier request is cancelled before each new query, and its
                                // task then ends with an empty list.
                                hashTagCall?.cancel()

                                if (searchFlag) {
                                    if(searchEnabled)
                                    {
                                        searchHashTags(hashTagQuery);
                                    }
                                }
                            }
                        }
                    }

                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Lets the description box scroll its own text inside a scrolling parent: the parent is
        // told not to take the touch, except on scroll events. The event still goes to the view's
        // own handler, and true is returned when there is no view.
        binding.descriptionEditText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (binding.descriptionEditText.isFocusable()) {
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                    if (event?.action == MotionEvent.ACTION_SCROLL && v != null) {
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        // Inserts "#" at the cursor end, keeping any selected text, and leaves cursor placement
        // and spacing to onTextChanged.
        binding.addHashTagButton.setOnClickListener {
            // When the last edit left the cursor right after a "#" and the selection is not at 0,
            // the press does nothing, so two marks are not stacked there.
            if (!cursorAtEnd) {
                if (binding.descriptionEditText.selectionStart != 0 && binding.descriptionEditText.selectionEnd != 0) {
                    return@setOnClickListener
                }
            }

            val mapClickEvent = HashMap<String, String>()
            mapClickEvent["OS"] = "Android"
            mapClickEvent["Action"] = "PostP - Add HashTag"
            mapClickEvent["Page"] = "Post Page"
            CommonUtils.trackAppClick(this, mapClickEvent)

            // These flags must be set before setText, because setText runs onTextChanged at once,
            // and that pass uses hashTagPending together with lastSelection.
            hashTagPending = true
            logHashTagSearch = true
            lastSelection = binding.descriptionEditText.selectionEnd

            cursorIndex = binding.descriptionEditText.selectionEnd
            var newText = binding.descriptionEditText.text.toString().substring(0, cursorIndex)
            val remainingText = binding.descriptionEditText.text.toString().substring(cursorIndex)

            // For example, "ab|cd" becomes "ab#cd"; onTextChanged then moves the cursor to 3 and
            // adds the space, giving "ab# cd".
            newText = "$newText#$remainingText"

            binding.descriptionEditText.setText(newText)

            val nextWord = remainingText.split(" ")[0]
        }

        // The clip image loads at full size, disk-cached, with a grey placeholder; loadClipImage
        // later reads the drawable shown here.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.color.place_holder_grey)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

        val glide = Glide.with(this)
            .load(clipUrl)
            .apply(options)

        glide.into(binding.clipImageView)

        // Post and save act only when a connection is found; otherwise the press does nothing
        // beyond tracking. Each one sets the progress text before starting its upload.
        binding.postButton.setOnClickListener {
            val mapClickEvent = HashMap<String, String>()
            mapClickEvent["OS"] = "Android"
            mapClickEvent["Action"] = "PostP - Post"
            mapClickEvent["Page"] = "Post Page"
            CommonUtils.trackAppClick(this, mapClickEvent)
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                binding.progressText.setText("We are sharing your post. Please wait..")
                uploadPublicClip()
            }
        }

        binding.saveButton.setOnClickListener {
            val mapClickEvent = HashMap<String, String>()
            mapClickEvent["OS"] = "Android"
            mapClickEvent["Action"] = "PostP - Save to Clips"
            mapClickEvent["Page"] = "Post Page"
            CommonUtils.trackAppClick(this, mapClickEvent)
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                binding.progressText.setText("We're saving your post. Please wait...")
                uploadPrivateClip()
            }
        }

        // The starting state matches the public option: the post button is shown and the public
        // icon is highlighted.
        binding.postButton.visibility = View.VISIBLE
        binding.publicIcon.setTextColor(ContextCompat.getColor(this, R.color.collectionColor))
        binding.privateIcon.setTextColor(ContextCompat.getColor(this, R.color.grey))
        isPublic = false

        // The public option highlights its icon and shows the post button again; the save button
        // keeps whatever visibility it had.
        binding.publicLayout.setOnClickListener {
            val mapClickEvent = HashMap<String, String>()
            mapClickEvent["OS"] = "Android"
            mapClickEvent["Action"] = "PostP - Public"
            mapClickEvent["Page"] = "Post Page"
            CommonUtils.trackAppClick(this, mapClickEvent)

            binding.publicIcon.setTextColor(ContextCompat.getColor(this, R.color.collectionColor))
            binding.privateIcon.setTextColor(ContextCompat.getColor(this, R.color.grey))
            isPublic = false
            binding.postButton.visibility = View.VISIBLE
            binding.privateIcon.visibility = View.VISIBLE
        }


        // The private option highlights its icon, hides the post button and shows the save button,
        // so only the private upload can be started.
        binding.privateLayout.setOnClickListener {
            val mapClickEvent = HashMap<String, String>()
            mapClickEvent["OS"] = "Android"
            mapClickEvent["Action"] = "PostP - Private"
            mapClickEvent["Page"] = "Post Page"
            CommonUtils.trackAppClick(this, mapClickEvent)

            binding.privateIcon.setTextColor(ContextCompat.getColor(this, R.color.collectionColor))
            binding.publicIcon.setTextColor(ContextCompat.getColor(this, R.color.grey))
            isPublic = true
            binding.postButton.visibility = View.GONE
            binding.saveButton.visibility = View.VISIBLE
        }

        // Sharing also needs a connection; the progress text is blanked before the overlay shows.
        binding.shareButton.setOnClickListener {
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                if (clipImagePath != null) {
                    val mapClickEvent = HashMap<String, String>()
                    mapClickEvent["OS"] = "Android"
                    mapClickEvent["Action"] = "PostP - Share Click"
                    mapClickEvent["Page"] = "Post Page"
                    CommonUtils.trackAppClick(this, mapClickEvent)
                    binding.progressText.setText("")
                    loadClipImage()
                }
            }
        }

        // The overlay starts hidden; showLoadingOverlay and hideLoadingOverlay toggle it later.
        binding.progressLayout.visibility = View.GONE

    }

    /**
     * Empty listener set on the progress animator in showLoadingOverlay. A ViewPropertyAnimator
     * keeps its listener for later animations, so without this replacement the listener from
     * hideLoadingOverlay would set the overlay to GONE when a show animation ends.
     */
    class AnimationEndListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {}
    }

    /**
     * Reads the displayed clip bitmap off the main thread and shares it, or removes the overlay
     * when there is no bitmap.
     */
    private fun loadClipImage() {
        showLoadingOverlay()
        // Only a BitmapDrawable passes the cast below. A null drawable or any other drawable type
        // becomes null, and onPostExecute then just hides the overlay.
        val drawable: Drawable? = binding.clipImageView.drawable
        try {
            @SuppressLint("StaticFieldLeak")
            val asyncTask = object : AsyncTask<BitmapDrawable?, Void?, Bitmap?>() {

                // Takes the bitmap from the first parameter; a null drawable or any error yields
                // null.
                override fun doInBackground(vararg params: BitmapDrawable?): Bitmap? {
                    var b: Bitmap? = null
                    try {
                        b = params.get(0)?.bitmap
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    return b
                }

                override fun onPreExecute() {
                    super.onPreExecute()
                }

                // Runs on the main thread, where shareBitmapImage can build its views.
                override fun onPostExecute(result: Bitmap?) {
                    super.onPostExecute(result)

                    if (result != null) {
                        shareBitmapImage(result)
                    } else {
                        hideLoadingOverlay()
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, drawable as? BitmapDrawable)
        } catch (e1: IOException) {
            println(e1)
        }
    }

    /**
     * Draws a share card offscreen: the clip on top, then a logo row with the app name, then two
     * lines naming the source magazine. The card is saved as a JPEG and offered through the system
     * chooser. Any error, including a failed save, is printed and the overlay is hidden.
     */
    private fun shareBitmapImage(result: Bitmap)
    {
        try {
            val linearLayout = LinearLayout(this@PostClipActivity)
            var layoutParams: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(10, 10, 10, 10)
            linearLayout.layoutParams = layoutParams
            linearLayout.orientation = LinearLayout.VERTICAL

            linearLayout.setBackgroundColor(resources.getColor(R.color.clip_share_bg_color))

            val imageView = ImageView(this@PostClipActivity)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(10, 10, 10, 10)
            imageView.layoutParams = layoutParams

            val linearLayoutLogo = LinearLayout(this@PostClipActivity)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(20, 10, 20, 0)
            linearLayoutLogo.layoutParams = layoutParams
            linearLayoutLogo.orientation = LinearLayout.HORIZONTAL

            val imageViewLogo = ImageView(this@PostClipActivity)
            // The logo is fixed at 35 by 35 pixels, with a 10-pixel margin on the right and bottom
            // before the text.
            layoutParams = LinearLayout.LayoutParams(35, 35)
            layoutParams.setMargins(0, 0, 10, 10)
            imageViewLogo.layoutParams = layoutParams

            val evrorexTextViewDaysOne =
                com.evrorex.mynewstand.views.EvrorexTextViewDaysOne(this@PostClipActivity)

            evrorexTextViewDaysOne.textSize = 10f
            evrorexTextViewDaysOne.isSingleLine = true
            evrorexTextViewDaysOne.text = "NEWSREEL"
            evrorexTextViewDaysOne.setTextColor(resources.getColor(R.color.app_name_color))

            imageViewLogo.setImageResource(R.drawable.mag_logo_high_res)

            linearLayoutLogo.addView(imageViewLogo)
            linearLayoutLogo.addView(evrorexTextViewDaysOne)

            val infoLinearLayout = LinearLayout(
                this@PostClipActivity
            )
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(20, 0, 20, 10)
            infoLinearLayout.layoutParams = layoutParams
            infoLinearLayout.orientation = LinearLayout.VERTICAL

            val magazineIssuedTextView =
                com.evrorex.mynewstand.views.EvrorexTextViewHindRegular(this@PostClipActivity)
            val magazineRatingTextView =
                com.evrorex.mynewstand.views.EvrorexTextViewHindRegular(this@PostClipActivity)

            magazineIssuedTextView.textSize = 7f
            magazineRatingTextView.textSize = 7f

            magazineIssuedTextView.isSingleLine = true
            magazineRatingTextView.isSingleLine = true

            // The magazine name goes inside a font tag, so it shows in its own color after the
            // plain label.
            magazineIssuedTextView.text =
                Html.fromHtml("Clipped from - <font color='#169bd5'>$magazineName</font>")

            magazineRatingTextView.text =
                Html.fromHtml("Read it digitally on the Newsreel app")

            magazineIssuedTextView.setTextColor(resources.getColor(R.color.black))
            magazineRatingTextView.setTextColor(resources.getColor(R.color.black))

            imageView.setImageBitmap(result)

            infoLinearLayout.addView(magazineIssuedTextView)
            infoLinearLayout.addView(magazineRatingTextView)

            linearLayout.addView(imageView)
            linearLayout.addView(linearLayoutLogo)
            linearLayout.addView(infoLinearLayout)

            // With UNSPECIFIED on both axes, each child takes its natural size, so the card is as
            // wide as its widest child plus that child's margins. The root has no parent, so its
            // own margins do not change the size.
            linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // Laying out at the origin gives the root bounds equal to its measured size, which the
            // bitmap below copies.
            linearLayout.layout(
                0,
                0,
                linearLayout.measuredWidth,
                linearLayout.measuredHeight
            )

            //this is the bitmap
            val bitmap = Bitmap.createBitmap(
                linearLayout.measuredWidth, linearLayout.measuredHeight,
                Bitmap.Config.ARGB_8888
            )

            //draw the view on the bitmap
            val canvas = Canvas(bitmap)

            linearLayout.layout(
                linearLayout.left, linearLayout.top,
                linearLayout.right, linearLayout.bottom
            )

            linearLayout.draw(canvas)

            // Saving can throw; the catch below then hides the overlay and no chooser opens.
            val bmpUri = saveBitmapToFile(bitmap)

            hideLoadingOverlay()

            // The FileProvider content Uri carries the image, and the JPEG type matches the saved
            // file.
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"
            share.putExtra(Intent.EXTRA_STREAM, bmpUri)
            startActivity(Intent.createChooser(share, "Share Post"))
        } catch (e1: Exception) {
            e1.printStackTrace()
            hideLoadingOverlay()
        }
    }

    /**
     * Public upload. A missing user id opens login with request 111, and a missing nickname opens
     * GetStartedClipsActivity; in both cases no upload starts.
     */
    private fun uploadPublicClip() {
        // The user and token are reloaded here, so a login finished after onCreate counts.
        userDetails = dbHelper.getUserDetails()
        userToken = PrefsManager.getInstance(this).getUserToken(this)

        val userId = userDetails.userID
        if (userId == null || userId == "") {

            startActivityForResult(
                Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register"),
                111
            )
            overridePendingTransition(R.anim.enter, R.anim.exit)
        } else {
            val nickName = userDetails.nickName
            if (nickName == null || nickName == "") {

                startActivityForResult(
                    Intent(this, GetStartedClipsActivity::class.java),
                    GET_STARTED_REQUEST_CODE
                )
            } else {
                if (CommonUtils.isMobileOrWifiConnected(this)) {
                    showLoadingOverlay()

                    var mNotes = ""
                    if (itemType == "1") {
                        if (binding.descriptionEditText != null) {
                            if (binding.descriptionEditText.text.toString().length >= 2) {
                                mNotes = "" + binding.descriptionEditText.text
                            } else {
                                mNotes = ""
                            }
                        } else {
                            mNotes = ""
                        }
                    } else {
                        if (binding.descriptionEditText != null) {
                            if (binding.descriptionEditText.text.toString().length >= 2) {
                                mNotes = "" + binding.descriptionEditText.text
                            } else {
                                mNotes = ""
                            }
                        } else {
                            mNotes = ""
                        }
                    }

                    // The upload runs on the thread pool: the request is made with a synchronous
                    // execute on the worker thread, and the reply is handled back in
                    // onPostExecute.
                    object : BackgroundTask<Void?, Void?, AddClipMark?>() {
                        private var timestamp: String = ""

                        override fun onPreExecute() {
                            super.onPreExecute()
                            timestamp = "" + System.currentTimeMillis() / 1000
                        }

                        override fun doInBackground(vararg params: Void?): AddClipMark? {
                            return uploadClip()
                        }

                        private fun uploadClip(): AddClipMark? {

                            var addClipMark: AddClipMark? = null
                            try {
                                // The image part comes from the file at clipImagePath and is sent
                                // under the form name "image" with the file's own name.
                                val file = File(clipImagePath)
                                val file_uri = Uri.fromFile(file)

                                val bitmapFile = File(file_uri.path)

                                val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), bitmapFile)
                                val body = MultipartBody.Part.createFormData("image", bitmapFile.name, requestFile)


                                // Every other field is a text/plain part: the user uuid, the
                                // magazine and issue ids, the clip title, the page, the fixed os
                                // "android", the device's ANDROID_ID and the status "public".
                                val uuidBody = RequestBody.create("text/plain".toMediaTypeOrNull(), userDetails.uuID)
                                val midBody = RequestBody.create("text/plain".toMediaTypeOrNull(), magazineId)
                                val iidBody = RequestBody.create("text/plain".toMediaTypeOrNull(), issueId)
                                val clipTitleBody = RequestBody.create("text/plain".toMediaTypeOrNull(), clipTitle)
                                val pageBody = RequestBody.create("text/plain".toMediaTypeOrNull(), pageNo)

                                val os = "android"
                                val osBody = RequestBody.create("text/plain".toMediaTypeOrNull(), os)

                                val android_id = Settings.Secure.getString(contentResolver,
                                    Settings.Secure.ANDROID_ID)
                                val deviceBody = RequestBody.create("text/plain".toMediaTypeOrNull(), android_id)

                                val statusBody = RequestBody.create("text/plain".toMediaTypeOrNull(), "public")

                                val notesBody = RequestBody.create("text/plain".toMediaTypeOrNull(), binding.descriptionEditText.text.toString())

                                val mApiInterface = ApiServiceFactory().createClipApi()

                                val call : Call<AddClipMark>
                                // An empty description picks the endpoint without a notes part;
                                // one or more characters picks addClipMark, which includes the raw
                                // description.
                                if (binding.descriptionEditText.text.toString().isEmpty()) {
                                    call = mApiInterface.addClipMarkWithoutDescription(
                                        userToken,
                                        uuidBody,
                                        midBody, iidBody,
                                        pageBody,
                                        osBody,
                                        clipTitleBody, deviceBody,
                                        body,
                                        statusBody
                                    )
                                } else {
                                    call = mApiInterface.addClipMark(
                                        userToken,
                                        uuidBody,
                                        midBody, iidBody,
                                        pageBody, osBody,
                                        clipTitleBody, deviceBody,
                                        body,
                                        statusBody,
                                        notesBody
                                    )
                                }
                                // execute blocks this worker thread. A non-2xx reply leaves body
                                // null, and an exception also leaves the result null.
                                addClipMark = call?.execute()?.body()


                            } catch (e: Exception) {
                                e.printStackTrace()
                                hideLoadingOverlay()
                            }

                            return addClipMark
                        }

                        override fun onPostExecute(result: AddClipMark?) {
                            handleUploadResult(result)
                        }

                        private fun handleUploadResult(result: AddClipMark?) {
                            super.onPostExecute(result)

                            // Success needs the activity not to be finishing, a body, and a status
                            // of exactly "Success". It then flags the clip profile for refresh and
                            // returns the clip id, isPublic true and the server message as
                            // RESULT_OK.
                            if (!this@PostClipActivity.isFinishing && result != null && result.status == "Success") {
                                PrefsManager.getInstance(this@PostClipActivity).setClipProfileRefresh(true)

                                hideLoadingOverlay()

                                // The result reuses the launching intent, so the caller also gets
                                // back the extras this screen was started with.
                                val intent = intent
                                intent.putExtra("clip_id", result.clip_id)
                                intent.putExtra("isPublic", true)
                                intent.putExtra("message", result.message)
                                setResult(RESULT_OK, intent)
                                finish()

                                overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                            } else {
                                // A body without success returns its failure_Reason as
                                // RESULT_CANCELED and closes the screen. A null result only hides
                                // the overlay and keeps the screen open.
                                if (result != null) {
                                    val intent = intent
                                    intent.putExtra("message", result.failure_Reason)
                                    setResult(RESULT_CANCELED, intent)
                                    finish()

                                    overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                                }

                                hideLoadingOverlay()
                            }
                        }
                    }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR)
                }
            }
        }
    }

    /**
     * Private save. It runs the same login and nickname checks as uploadPublicClip, but without a
     * transition on the login screen. Its title part carries a built note string instead of the
     * clip title, and a success is also stored locally.
     */
    private fun uploadPrivateClip() {
        userDetails = dbHelper.getUserDetails()
        userToken = PrefsManager.getInstance(this).getUserToken(this)

        val userId = userDetails.userID
        if (userId == null || userId == "") {
            startActivityForResult(
                Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register"),
                111
            )
        } else {
            val nickName = userDetails.nickName
            if (nickName == null || nickName == "") {
                startActivityForResult(
                    Intent(this, GetStartedClipsActivity::class.java),
                    GET_STARTED_REQUEST_CODE
                )
            } else {
                if (CommonUtils.isMobileOrWifiConnected(this)) {
                    showLoadingOverlay()
                    // The note text is the magazine name plus the PDF title when itemType is "1",
                    // and plus the author otherwise. " : " and the description are added when the
                    // description has at least 2 characters. For magazine "Mag", title "Vol2" and
                    // description "ok", the note is "Mag Vol2 : ok"; with "o" it is "Mag Vol2".
                    var mNotes = ""
                    if (itemType == "1") {
                        if (binding.descriptionEditText != null) {
                            if (binding.descriptionEditText.text.toString().length >= 2) {
                                mNotes  = "$magazineName $pdfTitle : ${binding.descriptionEditText.text}"
                            } else {
                                mNotes  = "$magazineName $pdfTitle"
                            }
                        } else {
                            mNotes  = "$magazineName $pdfTitle"
                        }
                    } else {
                        if (binding.descriptionEditText != null) {
                            if (binding.descriptionEditText.text.toString().length >= 2) {
                                mNotes  = "$magazineName $author : ${binding.descriptionEditText.text}"
                            } else {
                                mNotes  = "$magazineName $author"
                            }
                        } else {
                            mNotes  = "$magazineName $author"
                        }
                    }

                    object : BackgroundTask<Void?, Void?, AddClipMark?>() {
                        private var timestamp: String = ""

                        /**
                         * The timestamp is seconds since the epoch, taken on the main thread
                         * before the upload and later stored as the clip's ad value.
                         */
                        override fun onPreExecute() {
                            super.onPreExecute()
                            timestamp = "" + System.currentTimeMillis() / 1000
                        }

                        override fun doInBackground(vararg params: Void?): AddClipMark? {
                            return uploadClip()
                        }

                        private fun uploadClip(): AddClipMark? {
                            var addClipMark: AddClipMark? = null
                            try {
                                val file = File(clipImagePath)
                                val file_uri = Uri.fromFile(file)

                                val bitmapFile = File(file_uri.path)

                                val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), bitmapFile)
                                val body = MultipartBody.Part.createFormData("image", bitmapFile.name, requestFile)


                                val uuidBody = RequestBody.create("text/plain".toMediaTypeOrNull(), userDetails.uuID)
                                val midBody = RequestBody.create("text/plain".toMediaTypeOrNull(), magazineId)
                                val iidBody = RequestBody.create("text/plain".toMediaTypeOrNull(), issueId)
                                // The note string built above goes in the title part, where the
                                // public upload sends clipTitle.
                                val noteTitleBody = RequestBody.create("text/plain".toMediaTypeOrNull(), mNotes)
                                val pageBody = RequestBody.create("text/plain".toMediaTypeOrNull(), pageNo)

                                val os = "android"
                                val osBody = RequestBody.create("text/plain".toMediaTypeOrNull(), os)

                                val android_id = Settings.Secure.getString(contentResolver,
                                    Settings.Secure.ANDROID_ID)

                                val deviceBody = RequestBody.create("text/plain".toMediaTypeOrNull(), android_id)
                                val statusBody = RequestBody.create("text/plain".toMediaTypeOrNull(), "private")

                                val notesBody = RequestBody.create("text/plain".toMediaTypeOrNull(), binding.descriptionEditText.text.toString())

                                val mApiInterface = ApiServiceFactory().createClipApi()
                                val call : Call<AddClipMark>
                                // As in the public path, an empty description picks the endpoint
                                // without notes.
                                if (binding.descriptionEditText.text.toString().isEmpty()) {
                                    call = mApiInterface.addClipMarkWithoutDescription(
                                        userToken,
                                        uuidBody,
                                        midBody, iidBody,
                                        pageBody, osBody,
                                        noteTitleBody, deviceBody,
                                        body, statusBody)
                                } else {
                                    call = mApiInterface.addClipMark(
                                        userToken,
                                        uuidBody,
                                        midBody, iidBody,
                                        pageBody, osBody,
                                        noteTitleBody, deviceBody,
                                        body, statusBody,
                                        notesBody
                                    )
                                }
                                // Unlike the public path, an exception here leaves the overlay
                                // alone; onPostExecute handles the null result.
                                addClipMark = call.execute().body()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            return addClipMark
                        }

                        override fun onPostExecute(result: AddClipMark?) {
                            handleUploadResult(result)
                        }

                        /**
                         * On success, the new clip is added to the local clippings with the
                         * server's clip id, the pre-upload timestamp, status "1" and the note
                         * string. RESULT_OK is then returned with isPublic false and the server
                         * message.
                         */
                        private fun handleUploadResult(result: AddClipMark?) {
                            super.onPostExecute(result)
                            if (!this@PostClipActivity.isFinishing && result != null && result.status == "Success") {
                                val clippings = ArrayList<Clippings>()

                                val clips = Clippings()
                                clips.ad = timestamp
                                clips.mid = magazineId
                                clips.notes = mNotes
                                clips.page = "" + pageNo
                                clips.status = "1"
                                clips.uid = userDetails.uuID
                                clips.cid = result.clip_id
                                clips.iid = issueId
                                clippings.add(clips)
                                dbHelper.insertClippings(false, clippings)

                                hideLoadingOverlay()
                                val intent = intent
                                intent.putExtra("isPublic", false)
                                intent.putExtra("message", result.message)
                                setResult(RESULT_OK, intent)
                                finish()
                                overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                            } else {
                                if (result != null) {
                                    val intent = intent
                                    intent.putExtra("message", result.failure_Reason)
                                    setResult(RESULT_CANCELED, intent)
                                    finish()
                                    overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                                } else {
                                    val intent = intent
                                    intent.putExtra(
                                        "message",
                                        "There was a problem uploading your clip due to a server error or slow internet connection. Please try again."
                                    )
                                    setResult(RESULT_CANCELED, intent)
                                    finish()
                                    overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                                }

                                hideLoadingOverlay()
                            }
                        }
                    }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR)
                }
            }
        }
    }

    /**
     * The flag is needed for the window to paint the status bar background with statusBarColor.
     */
    private fun setStatusBarColor(colorId: Int) {
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, colorId)
    }

    /**
     * Shows the progress layer and dims the content to 10% opacity over the short system animation
     * time. It does nothing once the activity is finishing.
     */
    private fun showLoadingOverlay() {
        if (!isFinishing) {
            binding.progressLayout.visibility = View.VISIBLE

            binding.contentLayout.animate().alpha(0.1f).setDuration(
                resources.getInteger(
                    android.R.integer.config_shortAnimTime
                ).toLong()
            ).setListener(null)

            binding.progressLayout.animate().alpha(1f).setDuration(
                resources.getInteger(
                    android.R.integer.config_shortAnimTime
                ).toLong()
            ).setListener(AnimationEndListener())
        }
    }

    /**
     * Reverses showLoadingOverlay: the content returns to full opacity over the short time, while
     * the progress layer fades over the long time and is set GONE only when that fade ends.
     */
    private fun hideLoadingOverlay() {
        if (!isFinishing) {
            binding.contentLayout.animate().alpha(1f).setDuration(
                resources.getInteger(
                    android.R.integer.config_shortAnimTime
                ).toLong()
            ).setListener(null)

            binding.progressLayout.animate().alpha(0f).setDuration(
                resources.getInteger(
                    android.R.integer.config_longAnimTime
                ).toLong()
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.progressLayout.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Files go into a hidden ".Newsreel" folder on shared storage, named by the current time in
     * milliseconds. The folder is created if missing. A failed write is printed and rethrown, so
     * no Uri is returned; shareBitmapImage catches it.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): Uri {
        val root = Environment.getExternalStorageDirectory()
            .absolutePath + "/.Newsreel"
        val myDir = File(root)
        myDir.mkdirs()

        val file = File(myDir, "" + System.currentTimeMillis() + ".jpg")

        try {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw IOException("Bitmap could not be written")
                }
                out.flush()
            }
        } catch (e1: IOException) {
            e1.printStackTrace()
            throw e1
        }

        val intentShareFile = file

        // getUriForFile needs a provider registered under this authority whose paths cover the
        // folder; otherwise it throws IllegalArgumentException, which shareBitmapImage also
        // catches.
        val bmpUri = FileProvider.getUriForFile(
            this, this.packageName + ".provider",
            intentShareFile.absoluteFile
        )

        return bmpUri
    }

    /**
     * Closes the database opened in onCreate.
     */
    override fun onDestroy() {
        dbHelper.close()
        super.onDestroy()
    }

    /**
     * Back first closes an open suggestion list and restores the action bar; only a second press
     * leaves the screen.
     */
    override fun onBackPressed() {
        if (binding.hashTagRecyclerView.visibility == View.VISIBLE) {
            binding.hashTagRecyclerView.visibility = View.GONE
            binding.actionLayout.visibility = View.VISIBLE
        } else {
            finish()
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        }
    }

    /**
     * Starts a search only when the query differs, ignoring case, from the last one sent, so "Foo"
     * after "foo" sends nothing. lastSearchText is set before the request runs, so it counts even
     * if that request fails.
     */
    fun searchHashTags(typedText: String) {
        if (!lastSearchText.equals(typedText, ignoreCase = true)) {
            lastSearchText = typedText

            HashTagSearchTask(typedText, this).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Fetches suggestions for one query on the thread pool and shows them on the main thread. It
     * holds the activity so it can store its call there and update the activity's views.
     */
    class HashTagSearchTask(
        private val searchText: String,
        private val activity: PostClipActivity
    ) : BackgroundTask<Void?, Void?, ArrayList<String>?>() {

        private var pendingQuery: String = ""

        override fun doInBackground(vararg params: Void?): ArrayList<String>? {
            return fetchHashTags()
        }

        override fun onPostExecute(result: ArrayList<String>?) {
            showHashTags(result)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Sends the text under the query key "query" and publishes the call to
         * activity.hashTagCall, so onTextChanged can cancel it, before executing it synchronously.
         * Any failure, including a cancel or a null body hit by the !!, returns the empty list.
         */
        @Suppress("UNCHECKED_CAST")
        private fun fetchHashTags(): ArrayList<String> {
            var hashTags: ArrayList<String> = ArrayList()
            try {
                val query = HashMap<String, String>()
                query["query"] = searchText

                val apiService = ApiServiceFactory().buildClipApi()
                val call = apiService.getHashTags(query)
                activity.hashTagCall = call

                hashTags.clear()
                hashTags = call.execute().body()!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return hashTags
        }

        /**
         * A non-empty list gets a new HashTagAdapter and replaces the action bar with the list; an
         * empty list does the opposite. Whatever the result, a cursor at 0 then hides the list and
         * sets cursorAtEnd to true. Nothing happens once the activity is finishing.
         */
        private fun showHashTags(hashTags: ArrayList<String>?) {
            super.onPostExecute(hashTags)
            if (!activity.isFinishing) {
                if (hashTags != null && hashTags.isNotEmpty()) {
                    activity.binding.hashTagRecyclerView.adapter = HashTagAdapter(hashTags, activity, activity)
                    activity.binding.hashTagRecyclerView.visibility = View.VISIBLE
                    activity.binding.actionLayout.visibility = View.GONE
                } else {
                    activity.binding.hashTagRecyclerView.visibility = View.GONE
                    activity.binding.actionLayout.visibility = View.VISIBLE
                }

                if (activity.binding.descriptionEditText.selectionStart == 0 || activity.binding.descriptionEditText.selectionEnd == 0) {
                    activity.binding.hashTagRecyclerView.visibility = View.GONE
                    activity.binding.actionLayout.visibility = View.VISIBLE
                    activity.cursorAtEnd = true
                }
            }
        }

    }

    /**
     * Replaces the typed query with the chosen tag and puts the cursor at the end of the whole
     * text. Clearing searchFlag stops queries until the next "#".
     */
    override fun onHashTagSelected(hashTag: String) {
        searchFlag = false
        hashTagAdded = true

        binding.hashTagRecyclerView.visibility = View.GONE
        binding.actionLayout.visibility = View.VISIBLE

        // The text is split at cursorIndex from the last change, which sits just after the typed
        // query.
        val newText = binding.descriptionEditText.text.toString().substring(0, cursorIndex)
        val remainingText = binding.descriptionEditText.text.toString().substring(cursorIndex)

        // Drops the query's hashTagLength characters before the cursor.
        var modText = newText.substring(0, newText.length - hashTagLength)

        // Mid-text example: "ab#f cd" with the cursor at 4, length 1 and tag "food" becomes "ab#"
        // and then "ab#food cd". End-of-text example: "ab #f" with the cursor at 5 and query "#f"
        // of length 2 becomes "ab " and then "ab #food ".
        if (appendHashTagDirectly) modText += hashTag + remainingText else modText =
            "$modText#$hashTag $remainingText"

        binding.descriptionEditText.setText(modText)
        binding.descriptionEditText.setSelection(modText.length)
    }
}
