/*
 * Sets up the trending clips screen. It locks portrait when the screen_type resource is "1" and
 * adds a single "Featured Clips" tab label. If the device is offline at creation, it shows an
 * offline group of three views.
 */
package com.evrorex.mynewstand.trendingclips

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talvarex.evrorex.utils.CommonUtils
import app.databinding.ActivityTrendingClipsListBinding
import com.evrorex.yctbooks.R

class TrendingClipsListActivity : AppCompatActivity() {
    private var tabs = ArrayList<String>()
    private var clips = ArrayList<Any?>()
    private var screenType = ""
    private var searchQuery = ""
    private var selectedItems = ArrayList<Any?>()
    private lateinit var binding:ActivityTrendingClipsListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTrendingClipsListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        screenType = resources.getString(R.string.screen_type)
        if (screenType.equals("1", ignoreCase = true))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        tabs.add("Featured Clips")
        // Connectivity is checked once, in onCreate. When connected, the mondayTrending, bg and
        // wifiLogo views are hidden; otherwise they are shown.
        if (CommonUtils.isMobileOrWifiConnected(this)){
            binding.mondayTrending.visibility = View.GONE
            binding.wifiLogo.visibility = View.GONE
            binding.bg.visibility = View.GONE
        }else{
            binding.mondayTrending.visibility = View.VISIBLE
            binding.bg.visibility = View.VISIBLE
            binding.wifiLogo.visibility = View.VISIBLE
            // The listener exists only in the offline branch. Each tap checks connectivity again
            // and hides all three views once a connection is found; while still offline, a tap
            // changes nothing.
            binding.wifiLogo.setOnClickListener {
                if(CommonUtils.isMobileOrWifiConnected(this)) {
                    binding.bg.visibility = View.GONE
                    binding.wifiLogo.visibility = View.GONE

                    binding.mondayTrending.visibility = View.GONE
                }

            }
        }
    }
}
