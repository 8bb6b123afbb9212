/*
 * Runs a three-page swipeable walkthrough on posting a clip. setupPager builds the HelpItem list
 * and hands it to SwipePagerAdapter. It then sets up the ViewPager's padding, margin and
 * transformer and keeps three indicator dots in step with the selected page. The back button, the
 * Get Started button on the last page and the system back key all go through onBackPressed. That
 * method opens SearchNewActivity and finishes this screen.
 */
package com.evrorex.mynewstand.trendingclips

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.databinding.HowToPostBinding
import app.reader.ClipPagerTransformer
import com.evrorex.mynewstand.search.SearchNewActivity
import com.evrorex.yctbooks.R

class HowToPostClipActivity : AppCompatActivity() {
    private lateinit var binding: HowToPostBinding
    private lateinit var swipePagerAdapter: SwipePagerAdapter
    private var screenType = ""

    /**
     * Holds one page's drawable id and HTML description. equals and hashCode both compare the
     * image id and the description.
     */
    class HelpItem(
        private val image: Int,
        private val description: String
    ) {

        fun getImage(): Int {
            return image
        }

        fun getDescription(): String {
            return description
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HelpItem) return false

            if (image != other.image) return false
            if (description != other.description) return false

            return true
        }

        /**
         * Folds the description hash into the image id with the usual 31 multiplier. This keeps it
         * consistent with equals, so equal items hash alike.
         */
        override fun hashCode(): Int {
            var result = image
            result = 31 * result + description.hashCode()
            return result
        }

        override fun toString(): String {
            return "Help(image=$image, desc=$description)"
        }
    }

    /**
     * Declared inner so that the button listener can reach the enclosing HowToPostClipActivity.
     */
    inner class SwipePagerAdapter(
        private val context: Context,
        private val items: ArrayList<HelpItem>
    ) : PagerAdapter() {
        private val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount() = items.size

        /**
         * instantiateItem returns the inflated root view as the page key, so a page view matches
         * only the very object it was returned as.
         */
        override fun isViewFromObject(view: View, `object`: Any) =
            view == `object` as ConstraintLayout

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated with attachToRoot false and added to the container by hand below, because
            // instantiateItem itself has to add the page view.
            val itemView = inflater.inflate(R.layout.how_to_post_item_test, container, false)
            val iv: ImageView = itemView.findViewById(R.id.imgPost)
            val button: Button = itemView.findViewById(R.id.btnGetStarted)
            val desc: TextView = itemView.findViewById(R.id.txtDesc)
            iv.setImageResource(items[position].getImage())
            // Descriptions carry <br> and <font> markup, so Html.fromHtml turns them into line
            // breaks and coloured words.
            desc.text = Html.fromHtml(items[position].getDescription())
            // Only the third page (position 2) shows Get Started. INVISIBLE keeps the button's
            // space, so every page lays out the same way.
            if (position == 2){
                button.visibility = View.VISIBLE
            }else{
                button.visibility = View.INVISIBLE
            }
            // The listener is attached on every page, but only the last page can be tapped because
            // the button is visible only there.
            button.setOnClickListener { onGetStartedClicked(this@HowToPostClipActivity, it) }
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as LinearLayout)
        }

        private fun onGetStartedClicked(activity: HowToPostClipActivity, view: View){
            activity.onBackPressed()
        }
    }

    fun setupPager() {
        // The order of these items fixes positions 0 to 2, which instantiateItem and
        // onPageSelected both depend on. A fourth page would need a fourth dot and branch.
        val listOfHowToPostItems = ArrayList<HelpItem>()
        val item1 = HelpItem(
            R.drawable.post_1,
            "When you are reading any magazine, <br>tap on the '<font color='#1f6de9'>Clip</font>' icon"
        )
        val item2 = HelpItem(
            R.drawable.post_2,
            "<font color='#1f6de9'>Crop</font> your favorite image <br>from the magazine"
        )
        val item3 = HelpItem(
            R.drawable.post_3,
            "<font color='#1f6de9'>Share</font> the Post with exciting description and trending hashtags"
        )
        listOfHowToPostItems.add(item1)
        listOfHowToPostItems.add(item2)
        listOfHowToPostItems.add(item3)
        swipePagerAdapter = SwipePagerAdapter(this, listOfHowToPostItems)
        binding.viewPager.adapter = swipePagerAdapter
        // Turning off clipping and adding 40 px of side padding lets neighbouring pages show at
        // the edges. The page margin adds a 20 px gap between pages. All of these values are raw
        // pixels, not dp.
        binding.viewPager.clipToPadding = false
        binding.viewPager.clipChildren = false
        binding.viewPager.setPadding(40, 0, 40, 0)
        binding.viewPager.pageMargin = 20
        // A limit of 3 keeps all three pages alive, so instantiateItem runs only once per page.
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.setPageTransformer(false, ClipPagerTransformer(this@HowToPostClipActivity))
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Highlights the indicator dot of the selected page
            override fun onPageSelected(position: Int) {
                // Each branch paints the selected dot magazineColor and the other two grey. A
                // position above 2 leaves the dots unchanged. Each cast assumes the dot's
                // background is a GradientDrawable.
                if (position == 0){
                    (binding.dotOne.background as GradientDrawable).setColor(resources.getColor(R.color.magazineColor))
                    (binding.dotTwo.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
                    (binding.dotThree.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
                }else if(position == 1){
                    (binding.dotOne.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
                    (binding.dotTwo.background as GradientDrawable).setColor(resources.getColor(R.color.magazineColor))
                    (binding.dotThree.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
                }else if (position == 2){
                    (binding.dotOne.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
                    (binding.dotTwo.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
                    (binding.dotThree.background as GradientDrawable).setColor(resources.getColor(R.color.magazineColor))
                }
            }
        })
        (binding.dotOne.background as GradientDrawable).setColor(resources.getColor(R.color.magazineColor))
        (binding.dotTwo.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
        (binding.dotThree.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
    }

    private fun onBackClicked(view: View){
        onBackPressed()
    }

    /**
     * Every way out of this screen passes through here. It opens SearchNewActivity with key set to
     * an empty string and activity set to "profile", applies the enter and exit animations, and
     * finishes.
     */
    override fun onBackPressed() {
        val searchIntent =
            Intent(
                this,
                SearchNewActivity::class.java
            )
        searchIntent.putExtra("key", "")
        searchIntent.putExtra("activity", "profile")
        startActivity(searchIntent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // When the screen_type resource equals "1", ignoring case, the screen is locked to
        // portrait.
        screenType = resources.getString(R.string.screen_type)
        if (screenType.equals("1", ignoreCase = true))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = HowToPostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPager()
        // The title is built as HTML so that the second word can be styled through the font tag.
        val finalString1 = "HOW TO " + "<font color='#ff8f1d'>POST?</font>"
        binding.titleText.text = Html.fromHtml(finalString1)
        binding.backButton.setOnClickListener { onBackClicked(it) }

    }
}
