/*
 * Shows one image full-screen in a dialog that closes when the image or the close control is
 * tapped. The caller sets the image path with setImage before showing the dialog. The path and the
 * animate flag are written to the saved state and read back in onCreate, so a recreated dialog
 * loads the same image. onCreateView strips the title and sets fullscreen flags. onStart stretches
 * the window to the full screen with a transparent background. onViewCreated applies the icon font
 * and loads the image.
 */
package app.reader

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.databinding.ZoomClipLayoutBinding
import com.talvarex.evrorex.utils.ImageLoader

class ClipPreviewDialog : DialogFragment() {

    private lateinit var binding: ZoomClipLayoutBinding
    private var imagePath = ""
    private var animate = true
    private var imageLoader: ImageLoader? = null

    /**
     * Must run before the view is created, because onViewCreated reads imagePath once to load the
     * image.
     */
    fun setImage(imagePath: String, animate:Boolean) {
        this.imagePath = imagePath
        this.animate = animate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // The current field value is the fallback, so a missing key leaves what setImage
            // stored.
            imagePath = it.getString("imagePath", imagePath)
            animate = it.getBoolean("animate", animate)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imagePath", imagePath)
        outState.putBoolean("animate", animate)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // These window settings are made before the layout is inflated and returned, so they are
        // in place before the dialog's content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        binding = ZoomClipLayoutBinding.inflate(layoutInflater,container,false)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The size is set here rather than in onCreateView because it needs to take effect on the
        // dialog's window once it is being shown.
        dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val font = Typeface.createFromAsset(activity?.assets, "clips_icons.ttf")
        binding.closeZoomView.typeface = font

        imageLoader = ImageLoader(activity)
        // The path is used as given, and an empty path is passed straight to the loader.
        imageLoader!!.loadCursorImage(imagePath, binding.imgZoomClip)

        binding.closeZoomView.setOnClickListener {
            dismiss()
        }

        binding.imgZoomClip.setOnClickListener {
            dismiss()
        }

    }
}
