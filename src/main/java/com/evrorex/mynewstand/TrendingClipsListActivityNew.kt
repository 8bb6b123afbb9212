/*
 * Shows a full-screen page of four clip lists, one per tab, with a back button. onCreate builds a
 * TabPagerAdapter, adds a tab for each of its titles, and links tabs and pager both ways: swipes
 * move the selected tab through TabLayoutOnPageChangeListener, and tab taps move the pager. Each
 * page change also sends a click record built from the page title.
 */
package com.evrorex.mynewstand

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.databinding.TrendingClipsListBinding
import app.reader.TrendingClipsFragment
import com.talvarex.evrorex.utils.CommonUtils
import com.google.android.material.tabs.TabLayout
import com.evrorex.yctbooks.R

class TrendingClipsListActivityNew : AppCompatActivity() {

    /**
     * Null until onCreate runs; the page listener reads it through getPagerAdapter.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Holds the screen_type string resource; only the value "1", in any case, changes behaviour.
     */
    private var screenType = ""

    companion object {
        /**
         * Returns the given activity's adapter, which is still null if that activity's onCreate
         * has not run.
         */
        fun getPagerAdapter(activity: TrendingClipsListActivityNew): TabPagerAdapter? {
            return activity.pagerAdapter
        }
    }

    /**
     * The view argument is unused; finishes and plays the same animation pair as the back button.
     */
    private fun closeWithTransition(v: View) {
        finish()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    override fun onBackPressed() {
        // The animation is set after super so that it replaces the default close transition of the
        // finishing activity.
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val binding = TrendingClipsListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        screenType = resources.getString(R.string.screen_type)
        // Example: a value of "1" locks portrait; any other value leaves orientation as it is.
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val fm = getSupportFragmentManager()
        pagerAdapter = TabPagerAdapter(fm)
        binding.container.adapter = pagerAdapter
        binding.container.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Fires only when the selected page changes, so the starting page 0 sends no record.
            // Example: moving to position 1 gives Action "CLP - For You Click".
            override fun onPageSelected(position: Int) {
                val clickData: HashMap<String, String> = HashMap()
                clickData["OS"] = "Android"
                clickData["Action"] = "CLP - " + getPagerAdapter(this@TrendingClipsListActivityNew)?.getPageTitle(position) + " Click"
                clickData["Page"] = "Clips Listing Page"
                CommonUtils.trackAppClick(this@TrendingClipsListActivityNew, clickData)
            }
        }
        )
        // Keeps the tab strip in step with swipes and scrolling of the pager.
        binding.container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        // Tabs are added by hand from the adapter, so their number and titles come from getCount
        // and getPageTitle; a count of 4 gives four tabs.
        val count: Int = pagerAdapter?.count ?: 0
        for (i in 0 until count) {
            binding.tabLayout?.addTab(binding.tabLayout.newTab().setText(pagerAdapter?.getPageTitle(i)))
        }
        // Registered after the tabs are added, so the first tab's automatic selection during
        // addTab does not call setCurrentItem.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) { // 切换选项卡时， ViewPager也切换
                binding.container.setCurrentItem(tab.getPosition())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        binding.back.setOnClickListener { v -> closeWithTransition(v) }
    }

    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Each position gets its own fragment from TrendingClipsFragment.create;
         * FragmentPagerAdapter calls this only when it holds no fragment for that position yet.
         */
        override fun getItem(position: Int): Fragment {
            return TrendingClipsFragment.create(position)
        }

        override fun getCount(): Int {
            // Must match the titles in getPageTitle, since positions past 3 have no title.
            return 4
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "Featured"
                1 -> return "For You"
                2 -> return "Following"
                3 -> return "Recently Added"
            }
            // Reached only for positions outside 0 to 3, which getCount never yields.
            return null
        }
    }
}
