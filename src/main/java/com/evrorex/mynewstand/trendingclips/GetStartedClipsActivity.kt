/*
 * Lets the user set a nickname, bio and round profile picture, either as a signup step or, when
 * started with a "from_edit" extra, as an edit of an existing profile with the nickname locked. A
 * picture comes from the gallery or camera and goes through the crop screen into photoFile. At
 * signup it can also come from a Facebook picture, which is saved to disk at upload time. The save
 * button starts uploadProfileAsync, which picks one of several API calls by editMode and by which
 * of bio and photoFile are present. It then closes the screen with a result code. The stored user
 * record is read in onCreate and again in each onResume.
 */
package com.evrorex.mynewstand.trendingclips

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import app.api.ApiServiceFactory
import app.databinding.GetStartedClipsBinding
import storage.DatabaseHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.utils.CommonUtils
import com.talvarex.evrorex.utils.PrefsManager
import com.evrorex.mynewstand.clip.CropImage
import com.evrorex.mynewstand.clip.CropImageView
import com.evrorex.mynewstand.models.CreateNicknameProfileResponse
import com.evrorex.mynewstand.models.UserDetails
import com.evrorex.yctbooks.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

class GetStartedClipsActivity : Activity() {

    private lateinit var binding: GetStartedClipsBinding
    private lateinit var db: DatabaseHelper
    private var userDetails: UserDetails? = null

    /**
     * Image to upload; null means no new picture has been chosen, which steers both the edit and
     * create branches of the upload toward their no-image API calls.
     */
    var photoFile: File? = null
    /**
     * Set only in onCreate when the launching intent has "from_edit"; it switches the upload
     * between edit and create calls and the finishing result code.
     */
    var editMode = false
        private set
    /**
     * Full-size camera output; launchCamera creates it and the camera result feeds it to the crop
     * screen, whose output goes to photoFile instead.
     */
    private var capturedFile: File? = null
    /**
     * True once loadFacebookPicture has started loading a Facebook picture; the upload then saves
     * facebookImage's bitmap as photoFile if no other picture was picked.
     */
    var facebookPicLoaded = false
        private set

    /**
     * Read from the screen_type string resource; the value "1" locks the screen to portrait.
     */
    private var screenType = ""
    /**
     * Runs the profile upload on AsyncTask's thread pool and reports back on the main thread; the
     * result string is "success", a server failure reason, a fixed message, or empty after an
     * exception.
     */
    private fun uploadProfileAsync(applicationContext: Context) {
        object : AsyncTask<Void, Void, String>() {
            /**
             * These initializers run when the task object is built on the main thread, so the text
             * is read from the views before any background work starts.
             */
            val nickName = binding.nicknameText.text.toString()
            val bio = binding.bioText.text.toString()
            /**
             * Server's success message, set in doInBackground and shown as a toast by
             * onPostExecute only when non-empty.
             */
            var message = ""

            /**
             * Every path returns a string that onPostExecute matches on; the API calls use
             * execute(), which blocks, so this must stay off the main thread.
             */
            override fun doInBackground(vararg params: Void): String {
                try {
                    // Save the Facebook picture shown on screen so it can be uploaded as the profile image
                    if (facebookPicLoaded && photoFile == null) {
                        // Relies on Glide having finished loading a bitmap into facebookImage; any
                        // exception here is caught by the outer catch, which yields an empty
                        // result and no toast.
                        val bitmap = (binding.facebookImage.drawable as BitmapDrawable).bitmap
                        val stream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        // Same folder that the camera and crop steps use, built by appending
                        // appFolderName to the external storage root.
                        val folder = File(Environment.getExternalStorageDirectory().toString() + appFolderName)
                        if (!folder.exists()) folder.mkdirs()

                        var outputStream: FileOutputStream? = null
                        try {
                            val cal = Calendar.getInstance()
                            val time = cal.timeInMillis
                            // Named by the current time in milliseconds, e.g. 1234567 gives
                            // "1234567.jpg".
                            val file = File(folder, "$time.jpg")
                            file.createNewFile()
                            outputStream = FileOutputStream(file)
                            outputStream.write(stream.toByteArray())
                            MediaScannerConnection.scanFile(
                                applicationContext,
                                arrayOf(file.path),
                                arrayOf("image/jpeg"),
                                null
                            )
                            outputStream.close()
                            val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                            val timeInSeconds = System.currentTimeMillis() / 1000
                            val prefix = android_id.substring(0, 5)
                            // Setting photoFile here makes the code below take the image-upload
                            // branches, exactly as if the user had picked a picture.
                            photoFile = file
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                    val apiService = ApiServiceFactory().getUserMetaApi()
                    val user_token = PrefsManager.getInstance(this@GetStartedClipsActivity).getUserToken(this@GetStartedClipsActivity)

                    val mbody: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), bio)
                    val uuid: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), userDetails?.uuID ?: "")
                    val os: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), "android")
                    val nick_name: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), nickName)

                    // Edit mode never sends the nickname, since it is read-only on this screen;
                    // only bio and image changes are uploaded.
                    if (editMode) {
                        // The "bio" extra is the text the screen was opened with, so an unchanged
                        // bio such as "hi" with no new photo returns this message without any
                        // network call.
                        if (intent.getStringExtra("bio") == bio && photoFile == null) {
                            return "It seems you have not edited anything"
                        } else {
                            val call: Call<CreateNicknameProfileResponse>?
                            if (photoFile == null) {
                                call = apiService.editProfileWithbio(user_token, uuid, os, mbody)
                            } else {
                                val file2: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), photoFile!!)
                                val body: MultipartBody.Part = MultipartBody.Part.createFormData("image", photoFile!!.name, file2)
                                if (intent.getStringExtra("bio") == bio) {
                                    call = apiService.editProfileWithImage(user_token, uuid, os, body)
                                } else {
                                    call = apiService.editProfileWithBioAndImage(user_token, uuid, os, mbody, body)
                                }
                            }
                            // A null body covers both a failed HTTP response and a null call; it
                            // maps to the fixed upload error message.
                            val profileResponse = call?.execute()?.body()
                            if (profileResponse != null) {
                                if (profileResponse.status == "Success") {
                                    message = profileResponse.msg.toString()
                                    return "success"
                                } else {
                                    return profileResponse.Failure_Reason
                                }
                            } else {
                                return "There was a problem uploading your image due to a server error or slow internet connection. Please try again."
                            }
                        }
                    } else {
                        val call: Call<CreateNicknameProfileResponse>?
                        if (bio.isEmpty() && photoFile == null) {
                            call = apiService.createNickNameWithoutBioAndImage(user_token, uuid, os, nick_name)
                        } else if (photoFile == null) {
                            call = apiService.createNickNameWithoutImage(user_token, mbody, uuid, os, nick_name)
                        } else {
                            val file2: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), photoFile!!)
                            val body: MultipartBody.Part = MultipartBody.Part.createFormData("image", photoFile!!.name, file2)
                            if (bio.isEmpty()) {
                                call = apiService.createNickNameWithoutBio(user_token, uuid, os, nick_name, body)
                            } else {
                                call = apiService.createNickName(user_token, mbody, uuid, os, nick_name, body)
                            }
                        }
                        val profileResponse = call?.execute()?.body()
                        if (profileResponse != null) {
                            if (profileResponse.status == "Success") {
                                // After a successful create, the returned nickname is written to
                                // the local user record and the returned token to the "usersync"
                                // preferences, so later screens and onResume see them.
                                val values = ContentValues()
                                values.put("nick_name", profileResponse.Nickname)
                                db.updateUserDetails(values)
                                val sharedpreferencesnew = getSharedPreferences("usersync", 0)
                                val editor = sharedpreferencesnew.edit()
                                editor.putString("MGZ_TKN", profileResponse.User_token)
                                // commit() writes synchronously, which is acceptable here because
                                // this runs on the background thread.
                                editor.commit()
                                message = profileResponse.msg.toString()
                                return "success"
                            } else {
                                return profileResponse.Failure_Reason
                            }
                        } else {
                            return "There was a problem uploading your image due to a server error or slow internet connection. Please try again."
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached only when an exception was caught; the empty string makes onPostExecute
                // hide progress silently.
                return ""
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                // If the activity is closing, no view or result handling is attempted.
                if (this@GetStartedClipsActivity.isFinishing) return

                hideProgress()
                // An edit returns RESULT_OK with the launching intent so the caller can react to
                // the saved profile.
                if (editMode && result == "success") {
                    if (message != "") Toast.makeText(this@GetStartedClipsActivity, message, Toast.LENGTH_LONG).show()
                    val i = intent
                    setResult(Activity.RESULT_OK, i)
                    finish()
                    overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                } else if (result == "success") {
                    if (message != "") Toast.makeText(this@GetStartedClipsActivity, message, Toast.LENGTH_LONG).show()
                    val clipHelpIntent = Intent(this@GetStartedClipsActivity, ClipHelpScreenActivity::class.java)
                    startActivity(clipHelpIntent)
                    val i = intent
                    setResult(125, i)
                    finish()
                    overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                } else {
                    // Any other non-empty result is a failure reason or message and is shown to
                    // the user; the screen stays open so they can retry.
                    if (result != "") Toast.makeText(this@GetStartedClipsActivity, result, Toast.LENGTH_LONG).show()
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Offers gallery or camera; the click-tracking event is sent only in signup mode.
     */
    private fun showPhotoOptions() {
        if (!editMode) {
            val map = HashMap<String, String>()
            map["OS"] = "Android"
            map["Action"] = "SgnUpP - Profile Pic Click"
            map["Page"] = "Connect Signup Page"
            CommonUtils.trackAppClick(this, map)
        }

        val alert = AlertDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light))
        alert.setTitle("Select Action")
        val items = arrayOf<CharSequence>("Select photo from gallery", "Capture photo from camera")
        // The index matches the order of items: 0 is the gallery, 1 is the camera.
        alert.setItems(items) { _, which ->
            when (which) {
                0 -> openGallery()
                1 -> openCamera()
            }
        }
        alert.show()
    }

    /**
     * Dims the form to 10% opacity and fades the progress overlay in; hideProgress reverses both.
     */
    private fun showProgress() {
        if (isFinishing) return
        binding.progressLayout.visibility = View.VISIBLE
        binding.contentLayout.animate().alpha(0.1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(null)
        binding.progressLayout.animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(ShowProgressListener())
    }

    /**
     * Listener attached to the fade-in; it takes no action when the animation ends.
     */
    class ShowProgressListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Nothing to do once the progress view has faded in
        }
    }

    /**
     * Goes through the permission check, which opens the camera directly or after the permission
     * is granted.
     */
    private fun openCamera() {
        checkCameraPermission()
    }

    /**
     * Creates an empty timestamp-named file and hands the camera a content URI to it. The camera
     * result then reads the photo from capturedFile, not from the result intent.
     */
    private fun launchCamera() {
        val folder = File(Environment.getExternalStorageDirectory().toString() + appFolderName)
        if (!folder.exists()) folder.mkdirs()

        val cal = Calendar.getInstance()
        val time = cal.timeInMillis
        capturedFile = File(folder, "$time.jpg")
        capturedFile?.createNewFile()

        // The authority is the package name plus ".provider"; FileProvider needs a provider
        // declared with that authority that covers this folder.
        val photoURI: Uri = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider",
            capturedFile!!
        )

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        startActivityForResult(intent, cameraRequestCode)
    }

    /**
     * Both rationale branches request the CAMERA permission with request code 0;
     * onRequestPermissionsResult then launches the camera. Without a request, the camera is
     * launched at once.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
            }
        } else {
            launchCamera()
        }
    }

    /**
     * Request code 0 matches checkCameraPermission. A denial or an empty result array, as when the
     * request is cancelled, leaves the camera closed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            }
        }
    }

    /**
     * Needs isFBUser and fb_graphid both non-null and non-empty; otherwise nothing is loaded and
     * facebookPicLoaded stays false.
     */
    private fun loadFacebookPicture() {
        if (userDetails?.isFBUser != null) {
            if (userDetails?.isFBUser != "") {
                if (userDetails?.fb_graphid != null) {
                    if (userDetails?.fb_graphid != "") {
                        Glide.with(this)
                            .load("http://graph.facebook.com/" + userDetails!!.fb_graphid + "/picture?width=256&height=256")
                            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle))
                            .into(binding.profileImage)

                        // An uncropped copy goes into facebookImage, which is the bitmap source
                        // the upload saves as photoFile.
                        Glide.with(this)
                            .load("http://graph.facebook.com/" + userDetails!!.fb_graphid + "/picture?width=256&height=256")
                            .into(binding.facebookImage)

                        facebookPicLoaded = true
                    }
                }
            }
        }
    }

    /**
     * The chosen image returns to onActivityResult under pickRequestCode.
     */
    fun openGallery() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode)
    }

    /**
     * Restores the form quickly but fades the overlay over the longer duration.
     */
    private fun hideProgress() {
        if (isFinishing) return
        binding.contentLayout.animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).setListener(null)
        binding.progressLayout.animate().alpha(0f).setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Setting GONE at the end of the fade stops the invisible overlay from taking
                // layout space or touches.
                binding.progressLayout.visibility = View.GONE
            }
        })
    }

    /**
     * Both the gallery and camera paths go through the same crop screen into a new photoFile,
     * which the crop result branch then displays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == pickRequestCode) {
            // Null data means the pick was cancelled, so the previous photoFile is kept.
            if (data != null) {
                val imageurl = data.data
                try {
                    val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                    val folder = File(Environment.getExternalStorageDirectory().toString() + appFolderName)
                    if (!folder.exists()) folder.mkdirs()

                    val timeInSeconds = System.currentTimeMillis() / 1000
                    val prefix = android_id.substring(0, 5)
                    // Name is seconds plus the first five ANDROID_ID characters; 1234567 ms and an
                    // ID starting "a1b2c" give "1234a1b2c.jpg".
                    photoFile = File(folder, "$timeInSeconds$prefix.jpg")

                    // Crops to a square oval at 800x800, written to photoFile; auto zoom is turned
                    // off only for gallery images.
                    CropImage.activity(imageurl)
                        .setOutputUri(Uri.fromFile(photoFile))
                        .setAspectRatio(1, 1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(800, 800)
                        .setAutoZoomEnabled(false)
                        .start(this)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this@GetStartedClipsActivity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == cameraRequestCode) {
            // Only RESULT_OK is handled, so a cancelled capture leaves the empty capturedFile and
            // the previous photoFile in place.
            if (resultCode == RESULT_OK) {
                val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val folder = File(Environment.getExternalStorageDirectory().toString() + appFolderName)
                if (!folder.exists()) folder.mkdirs()

                val timeInSeconds = System.currentTimeMillis() / 1000
                val prefix = android_id.substring(0, 5)
                photoFile = File(folder, "$timeInSeconds$prefix.jpg")

                CropImage.activity(Uri.fromFile(capturedFile))
                    .setOutputUri(Uri.fromFile(photoFile))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setRequestedSize(800, 800)
                    .start(this)
            }
        } else if (resultCode == cropResultCode) {
            // Triggered when resultCode equals CropImage.CROP_RESULT_CODE; it shows the cropped
            // photoFile as a circle in the profile image.
            Glide.with(this)
                .load(photoFile)
                .apply(RequestOptions.circleCropTransform())
                .into(binding.profileImage)
        }
    }

    /**
     * Uses the same exit animation as the back button and the finishes after an upload.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Request codes for the gallery and camera results; both must differ from each other and from
     * the permission request code 0.
     */
    private val pickRequestCode = 1
    private val cameraRequestCode = 2
    private val cropResultCode = CropImage.CROP_RESULT_CODE
    /**
     * Leading slash lets it be appended directly to the external storage path.
     */
    private val appFolderName = "/.Evrorex"

    /**
     * Order matters: the binding must be inflated before any view access, and db must be opened
     * before onResume reads from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Page-visit tracking is sent on every creation, in both signup and edit mode.
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Page"] = "Connect Signup Page"
        CommonUtils.trackPageVisit(this, map)

        screenType = resources.getString(R.string.screen_type)
        // Compared ignoring case, so only a resource value of "1" locks the orientation.
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = GetStartedClipsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        db = DatabaseHelper(this)
        db.open()
        userDetails = db.getUserDetails()

        // Any typing hides the nickname hint; the before and after callbacks just print empty
        // lines.
        binding.nicknameText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                println("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                println("")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.nicknameHint.visibility = View.GONE
            }
        })

        // Toggles the hint; when shown, it hides itself again after 5000 ms unless typing hides it
        // first.
        binding.nicknameInfo.setOnClickListener {
            if (binding.nicknameHint.visibility == View.GONE) {
                binding.nicknameHint.visibility = View.VISIBLE
                binding.nicknameHint.postDelayed({
                    binding.nicknameHint.visibility = View.GONE
                }, 5000)
            } else {
                binding.nicknameHint.visibility = View.GONE
            }
        }

        // Edit mode swaps signup chrome for edit chrome, pre-fills the fields from extras and
        // shows the stored profile picture.
        if (intent.hasExtra("from_edit")) {
            binding.editHeader.visibility = View.VISIBLE
            binding.editTitle.visibility = View.VISIBLE
            binding.nicknameText.setTextColor(ContextCompat.getColor(this, R.color.gray))
            binding.nicknameText.background = null
            binding.nicknameInfo.visibility = View.GONE
            editMode = true
            binding.saveButton.setText("Save")
            binding.signupHeader.visibility = View.GONE
            binding.signupIndicator.visibility = View.INVISIBLE
            binding.signupFooter.visibility = View.GONE
            binding.nicknameText.setText(intent.extras?.getString("nick_name"))
            // This pre-filled bio is the baseline that the upload compares against to decide
            // whether the bio changed.
            binding.bioText.setText(intent.extras?.getString("bio"))
            // With no key listener the nickname cannot be typed into, which matches the edit calls
            // never sending it.
            binding.nicknameText.keyListener = null
            val scale = resources.displayMetrics.density
            Glide.with(this)
                .load(intent.extras?.getString("profile_pic"))
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profile_circle))
                .into(binding.profileImage)
            binding.progressMessage.setText("We're updating your profile. Please wait...")
        }

        // One icon font asset is shared by the back and info icons.
        val typeface = Typeface.createFromAsset(assets, "trending_clips_icon_new.ttf")
        binding.backIcon.typeface = typeface
        binding.nicknameInfoIcon.typeface = typeface

        binding.backButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        }

        binding.profileImageLayout.setOnClickListener {
            showPhotoOptions()
        }

        binding.editPhotoButton.setOnClickListener {
            showPhotoOptions()
        }

        // An empty nickname only shows a toast. Otherwise progress is shown first and the upload
        // starts only if a mobile or Wi-Fi connection is reported.
        binding.saveButton.setOnClickListener {
            if (!TextUtils.isEmpty(binding.nicknameText.text)) {
                if (!editMode) {
                    val map2 = HashMap<String, String>()
                    map2["OS"] = "Android"
                    map2["Action"] = "SgnUpP - Save and Continue"
                    map2["Page"] = "Connect Signup Page"
                    CommonUtils.trackAppClick(this, map2)
                }
                showProgress()
                if (CommonUtils.isMobileOrWifiConnected(this)) {
                    uploadProfileAsync(this)
                }
            } else {
                Toast.makeText(this@GetStartedClipsActivity, "Enter Nickname", Toast.LENGTH_SHORT).show()
            }
        }

        // The Facebook picture is only offered during signup; an edit keeps the existing profile
        // picture.
        if (!editMode) {
            loadFacebookPicture()
        }
    }

    /**
     * Reloads the user record on each resume, so changes made elsewhere, such as the nickname
     * written after a create, are seen before the next upload.
     */
    override fun onResume() {
        super.onResume()
        userDetails = db.getUserDetails()
    }
}
