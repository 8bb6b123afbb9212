/*
 * Shows a fullscreen help screen that lists five image-and-caption pairs in a vertical
 * RecyclerView. The nested adapter builds each row by pairing a drawable array with a string array
 * by the same index. The close icon and the back button both just finish the activity.
 */
package com.evrorex.mynewstand.trendingclips

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ClipHelpScreenBinding
import app.databinding.HelpClipsItemBinding
import com.evrorex.yctbooks.R

class ClipHelpScreenActivity : AppCompatActivity() {
    private lateinit var binding:ClipHelpScreenBinding

    class ClipHelpAdapter(private val context: Context) :
        RecyclerView.Adapter<ClipHelpAdapter.ClipHelpViewHolder>() {

        /**
         * images and helpTexts are parallel arrays: row n shows images[n] beside helpTexts[n].
         * Both must keep the same length and order, because getItemCount counts only images, so a
         * shorter helpTexts would throw during binding.
         */
        private val images = intArrayOf(
            R.drawable.clip_help1,
            R.drawable.clip_help2,
            R.drawable.clip_help3,
            R.drawable.clip_help4,
            R.drawable.clip_help5
        )

        /**
         * Resolved once, when the adapter is built, through the context passed to the constructor.
         */
        private val helpTexts = arrayOf(
            context.resources.getString(R.string.clip_help_1),
            context.resources.getString(R.string.clip_help_2),
            context.resources.getString(R.string.clip_help_3),
            context.resources.getString(R.string.clip_help_4),
            context.resources.getString(R.string.clip_help_5)
        )


        /**
         * Keeps the image and text views from the row binding so that each bind can reach them
         * directly.
         */
        class ClipHelpViewHolder(view: HelpClipsItemBinding) : RecyclerView.ViewHolder(view.root) {
            val image: ImageView = view.helpClips
            val text: TextView = view.helpClipsText
        }

        /**
         * For example, position 2 shows clip_help3 with the string clip_help_3.
         */
        fun bindItem(holder: ClipHelpViewHolder, position: Int) {
            holder.image.setImageResource(images[position])
            holder.text.text = helpTexts[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipHelpViewHolder {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            val itemView = HelpClipsItemBinding.inflate(LayoutInflater.from(parent.context),parent,false)
            return ClipHelpViewHolder(itemView)
        }

        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun onBindViewHolder(holder: ClipHelpViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount() = images.size
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        binding = ClipHelpScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The font is loaded from assets so that the close icon's text draws as an icon glyph. It
        // is loaded again on every onCreate.
        val iconFont = Typeface.createFromAsset(assets, "clips_trendz_new.ttf")
        binding.closeIcon.typeface = iconFont
        binding.closeIcon.setOnClickListener { onCloseClicked(it) }

        val layoutManager = LinearLayoutManager(this)
        binding.helpList.layoutManager = layoutManager
        // Nested scrolling is turned off on the list, which changes how the list handles scrolling
        // inside a scrolling parent.
        binding.helpList.isNestedScrollingEnabled = false
        binding.helpList.adapter = ClipHelpAdapter(this)
        binding.backButton.setOnClickListener { onBackClicked(it) }
    }
}
