package com.evrorex.mynewstand.trendingclips

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrorex.mynewstand.models.ReaderClips
import com.evrorex.yctbooks.R
import com.google.android.material.tabs.TabLayout
import storage.DatabaseHelper

/**
 * A clip author's profile: the "nick_name" extra names the author. The signed-in user's own profile
 * (no extra, or the stored nickname) shows the FEED, DISCOVER and MY POSTS tabs; another author's
 * shows that author's clips alone. Each tab is a FeedsFragment, which loads through
 * getClipsByNickName and reports back through IFeedsFragment.
 */
class ClipProfileActivity : AppCompatActivity(), FeedsFragment.IFeedsFragment {

    companion object {
        private const val READER_OPERATION_REQUEST_CODE = 125
        private const val PROFILE_CREATION_REQUEST_CODE = 124

        /** The request code callers use when opening a profile for a result. */
        fun TRENDING_CLIPS_READER_OPERATION_REQUEST_CODE(): Int = READER_OPERATION_REQUEST_CODE
    }

    private lateinit var progressLayout: View
    private lateinit var messageText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clip_profile)
        progressLayout = findViewById(R.id.progressLayout)
        messageText = findViewById(R.id.messageText)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }

        val db = DatabaseHelper(this)
        db.open()
        val ownNickName = db.getUserDetails()?.nickName ?: ""
        db.close()
        val nickName = intent.getStringExtra("nick_name") ?: ownNickName
        val isOwnAccount = nickName == ownNickName
        findViewById<TextView>(R.id.titleText).text = nickName

        val tabs = if (isOwnAccount) FeedsFragment.getTabs().size else 1
        val pager = findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = FeedsFragment.newInstance(position, nickName, isOwnAccount)
            override fun getCount(): Int = tabs
            override fun getPageTitle(position: Int): CharSequence =
                if (isOwnAccount) FeedsFragment.getTabs()[position] else FeedsFragment.getTabs()[2]
        }
        tabLayout.setupWithViewPager(pager)
        tabLayout.visibility = if (isOwnAccount) View.VISIBLE else View.GONE
    }

    /** Opens the clip profile form; the tabs are built again once a profile is saved. */
    fun startProfileCreation() {
        startActivityForResult(Intent(this, GetStartedClipsActivity::class.java), PROFILE_CREATION_REQUEST_CODE)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PROFILE_CREATION_REQUEST_CODE && resultCode == RESULT_OK) {
            recreate()
        }
    }

    override fun onClipRemoved(txt: ReaderClips) {
        supportFragmentManager.fragments.filterIsInstance<FeedsFragment>().forEach { it.removeClip(txt) }
    }

    override fun showLoading() {
        messageText.visibility = View.GONE
        progressLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressLayout.visibility = View.GONE
    }

    override fun showMessage(message: String) {
        messageText.text = message
        messageText.visibility = View.VISIBLE
    }
}
