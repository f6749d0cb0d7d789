/*
 * Manages the assistant screen inside a BaseDeviceActivity. It inflates layout sections on demand
 * into the scroll view's LinearLayout, switches their visibility, and fills them with messages,
 * warnings, thumbnails and text fields. Inflated sections are cached by layout id and always
 * inserted at a fixed child index, so a newer section sits above older ones. setUiProfileVisible
 * uses that cache to tell this class's sections from other children of the same layout. Content
 * setters look views up through the activity on each call, so the section they fill should first
 * be inflated through setSectionVisible. A self-posting runnable on the given handler restarts the
 * workflow image animation until its callbacks are removed.
 */
package app.ui.assistant

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.MessageDialogView
import ch.evvarix.nfcapp.ui.parts.ConfigurableScrollView

import util.ViewUtils

import statecontrol.BaseDeviceActivity

class ZalveNixView(
    private val activity: BaseDeviceActivity,
    private val handler: Handler
) {
    companion object {
        /**
         * The first two children of the scroll layout are never touched here; each new section is
         * added at index 2, which pushes earlier sections further down.
         */
        private const val insertIndex = 2
        /**
         * Period of the animation restart loop, in milliseconds.
         */
        private const val animationDelayMs: Long = 6000
    }

    /**
     * Sections inflated so far, keyed by layout resource id. Only setSectionVisible fills it, so
     * each layout is inflated at most once per instance.
     */
    private val sections = mutableMapOf<Int, ViewGroup>()
    /**
     * Set on every animated showWorkflowInformation call. It is null when the shown image's
     * drawable is not an AnimatedVectorDrawable, and the runner then only reposts itself.
     */
    private var animation: Animatable? = null
    /**
     * Each run starts the animation and posts itself again, so the loop keeps going until
     * handler.removeCallbacks(animationRunner) is called.
     */
    private val animationRunner = object : Runnable {
        override fun run() {
            animation?.start()
            handler.postDelayed(this, animationDelayMs)
        }
    }

    /**
     * Both claim options' info icons open the same dialog, whose only button cancels it. Setting
     * the listeners again replaces the previous ones, so repeated calls do not stack them.
     */
    private fun setupClaimButtons() {
        val showDialog = {
            AlertDialog.Builder(activity)
                .setTitle(R.string.device_owner_management_claim_device_to_logged_in_user_with_data)
                .setMessage(R.string.device_owner_management_try_transferring_with_data_info_message)
                .setPositiveButton(R.string.parameter_information_dialog_ok_text) { dialog, _ -> dialog.cancel() }
                .setCancelable(true)
                .show()
        }
        activity.findViewById<View>(R.id.claim_to_logged_in_user_with_data)
            .findViewById<ImageView>(R.id.description_icon).setOnClickListener { showDialog() }
        activity.findViewById<View>(R.id.claim_to_other_user_with_data)
            .findViewById<ImageView>(R.id.description_icon).setOnClickListener { showDialog() }
    }

    /**
     * When scrolling is turned off, the view first jumps to the top with smooth scrolling briefly
     * disabled, so the jump is instant rather than animated. The scrollbar and scrollability
     * follow the flag in both cases.
     */
    private fun setScrollable(isScrollable: Boolean) {
        val scrollableLayout = activity.findViewById<ConfigurableScrollView>(R.id.scrollView)
        if (!isScrollable) {
            scrollableLayout.isSmoothScrollingEnabled = false
            scrollableLayout.fullScroll(View.FOCUS_UP)
            scrollableLayout.isSmoothScrollingEnabled = true
        }
        scrollableLayout.isVerticalScrollBarEnabled = isScrollable
        scrollableLayout.setIsScrollable(isScrollable)
    }

    /**
     * A null view is ignored. Hiding uses GONE, so the view also gives up its layout space.
     */
    private fun setViewVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The root is passed only so the layout params resolve; attachToRoot is false so the view can
     * be added explicitly at insertIndex.
     */
    private fun inflateSection(zalveNixLayoutId: Int): ViewGroup {
        val rootLayout = activity.findViewById<LinearLayout>(R.id.scrollViewLinearLayout)
        val view = activity.layoutInflater.inflate(zalveNixLayoutId, rootLayout, false) as ViewGroup
        rootLayout.addView(view, insertIndex)
        return view
    }

    /**
     * viewId names a container, and the button is its editorView child. If either is missing, the
     * call does nothing.
     */
    private fun setupButton(viewId: Int, buttonText: Int, action: () -> Unit) {
        activity.findViewById<View>(viewId)?.let { inflatedSection ->
            val button = ViewUtils.findView(inflatedSection, R.id.editorView) as TextView?
            button?.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_button_background))
            button?.setTextColor(ContextCompat.getColor(activity, R.color.primary_button_text))
            button?.setText(buttonText)
            button?.setOnClickListener { action() }
        }
    }

    /**
     * Screen width minus the start and end margins of the mid picture section. For example, a 1080
     * px screen with 32 px margins on each side gives 1016.
     */
    private fun getAvailableWidth(): Int {
        val section = activity.findViewById<View>(R.id.mid_picture_section_layout)
        val margins = section.layoutParams as LinearLayout.LayoutParams
        val layoutMargins = margins.marginStart + margins.marginEnd
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels - layoutMargins
    }

    /**
     * Returns the right padding for the workflow image: the negative margin resource when
     * animated, the regular margin otherwise.
     */
    private fun getMarginRight(animated: Boolean): Int {
        return if (animated) {
            activity.resources.getDimensionPixelOffset(R.dimen.global_margin_right_negative)
        } else {
            activity.resources.getDimensionPixelOffset(R.dimen.global_margin_right)
        }
    }

    /**
     * Resolves the ids thumbnail1 to thumbnail5 by name at runtime; callers handle a null
     * container.
     */
    @SuppressLint("DiscouragedApi")
    private fun getThumbnailContainer(i: Int): ViewGroup? {
        val thumbnailId = activity.resources.getIdentifier("thumbnail$i", "id", activity.packageName)
        return activity.findViewById(thumbnailId)
    }

    /**
     * Only screens shorter than 2000 px are capped, to a third of their height: 1920 gives 640 px.
     * Taller screens keep the layout's own height.
     */
    private fun limitImageHeight(imageView: ImageView) {
        val screenHeight = activity.baseContext.resources.displayMetrics.heightPixels
        val responsiveScreenThreshold = 2000
        if (screenHeight < responsiveScreenThreshold) {
            val layoutParams = imageView.layoutParams
            layoutParams.height = screenHeight / 3
            imageView.layoutParams = layoutParams
        }
    }

    /**
     * Both the error and the no-connection variant share the information_message section and
     * differ only in title, so showing one overwrites the other. A null text keeps the previous
     * body, and hiding leaves the content untouched.
     */
    private fun showInformationMessage(visible: Boolean, titleText: Int, text: Int?, icon: Int, iconColor: Int?) {
        setSectionVisible(R.layout.information_message, visible)
        if (visible) {
            activity.findViewById<TextView>(R.id.info_message_title)?.text = activity.getText(titleText)
            text?.let {
                activity.findViewById<TextView>(R.id.info_message_text)?.text = activity.getText(it)
            }
            val iconDrawable = ContextCompat.getDrawable(activity, icon)
            // The matrix drops the drawable's own RGB and adds the color's channels as constants.
            // A red resource therefore turns every pixel red while keeping each pixel's
            // transparency.
            iconColor?.let { color ->
                // tint the icon with the given color, keeping its alpha
                iconDrawable?.colorFilter = ColorMatrixColorFilter(
                    floatArrayOf(
                        0f, 0f, 0f, 0f, Color.red(ContextCompat.getColor(activity, color)).toFloat(),
                        0f, 0f, 0f, 0f, Color.green(ContextCompat.getColor(activity, color)).toFloat(),
                        0f, 0f, 0f, 0f, Color.blue(ContextCompat.getColor(activity, color)).toFloat(),
                        0f, 0f, 0f, 1f, 0f
                    )
                )
            }
            // Also runs when iconColor is null, and then shows the untinted drawable.
            activity.findViewById<ImageView>(R.id.info_message_icon)?.setImageDrawable(iconDrawable)
        }
    }

    fun showNoConnectionMessage(visible: Boolean, text: Int?, icon: Int, iconColor: Int?) {
        showInformationMessage(visible, R.string.mid_report_no_connection_title, text, icon, iconColor)
    }

    /**
     * Shows or hides the UI profile's sections. They share the scroll view with this view's own
     * sections (warnings, information), which keep their own visibility.
     */
    fun setUiProfileVisible(visible: Boolean) {
        // Children from insertIndex onward that are not in sections count as profile content; the
        // first two children never change.
        val rootLayout = activity.findViewById<ViewGroup>(R.id.scrollViewLinearLayout) ?: return
        (insertIndex until rootLayout.childCount).map(rootLayout::getChildAt)
            .filter { it !in sections.values }.forEach { setViewVisible(it, visible) }
    }

    fun showErrorMessage(visible: Boolean, text: Int?, icon: Int, iconColor: Int?) {
        showInformationMessage(visible, R.string.mid_report_error_title, text, icon, iconColor)
    }

    /**
     * Container n is shown only if a bitmap exists at index n-1. With three bitmaps, containers 1
     * to 3 are visible and 4 to 5 are gone; bitmaps past the fifth are ignored. Each image is
     * cropped to the full available width by half of it, e.g. 1016 by 508.
     */
    fun setThumbnails(thumbnails: List<Bitmap>) {
        val availableWidth = getAvailableWidth()
        val thumbnailWidthScaleFactor = 2
        val dimension = availableWidth / thumbnailWidthScaleFactor
        val totalNumberOfThumbnails = 5
        (1..totalNumberOfThumbnails).map { getThumbnailContainer(it) }
            .forEachIndexed { i, thumbnail ->
                setViewVisible(thumbnail, i <= thumbnails.lastIndex)
                // Only the first ImageView child gets the bitmap. A missing container is skipped
                // after the visibility update, which already ignores null.
                if (i <= thumbnails.lastIndex && thumbnail != null) {
                    (0 until thumbnail.childCount).mapNotNull { thumbnail.getChildAt(it) as? ImageView }
                        .firstOrNull()?.apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            setImageBitmap(
                                ThumbnailUtils.extractThumbnail(
                                    thumbnails[i],
                                    availableWidth,
                                    dimension
                                )
                            )
                        }
                }
            }
    }

    /**
     * Synchronized so concurrent calls cannot inflate the same layout twice. A first call with
     * visible false still inflates and adds the section, just hidden.
     */
    @Synchronized
    fun setSectionVisible(viewId: Int, visible: Boolean) {
        setViewVisible(sections[viewId] ?: inflateSection(viewId).apply { sections[viewId] = this }, visible)
    }

    /**
     * A null text keeps whatever warning text was set before.
     */
    fun setWarningVisible(visible: Boolean, text: Int?) {
        setSectionVisible(R.layout.warning_view, visible)
        if (visible) {
            text?.let { activity.findViewById<TextView>(R.id.warning_text)?.text = activity.getText(it) }
        }
    }

    fun runWriteCommand(writeDuration: Int) {
        activity.stateUi.startProgress(writeDuration)
    }

    /**
     * Back button state follows the connection only while the information message is shown; if
     * that section was never inflated, nothing changes.
     */
    fun updateBackButtonForConnection(connected: Boolean) {
        if (sections[R.layout.information_message]?.visibility == View.VISIBLE) {
            setBackwardEnabled(connected)
        }
    }

    /**
     * Returns an empty string when the claiming section has never been inflated. The field is read
     * as an AutoCompleteTextView.
     */
    fun getSpecifiedNewOwner(): String {
        return sections[R.layout.device_claiming_section]?.run {
            ViewUtils.findView(this, R.id.specified_new_owner).let { newOwnerEditText ->
                (newOwnerEditText as AutoCompleteTextView).text.toString()
            }
        }.orEmpty()
    }

    /**
     * Reads the first EditText of each visible container, in order 1 to 5. Every visible container
     * needs an EditText child, or the !! throws.
     */
    fun getEditTexts(): List<String> {
        val totalNumberOfThumbnails = 5
        return (1..totalNumberOfThumbnails).map { getThumbnailContainer(it) }.filterNotNull()
            .filter { it.visibility == View.VISIBLE }
            .map { thumbnail ->
                (0 until thumbnail.childCount).mapNotNull { thumbnail.getChildAt(it) as? EditText }.firstOrNull()!!
            }.map { it.text.toString() }
    }

    /**
     * Does nothing when no view has focus; the focused view's window token identifies the
     * keyboard's window.
     */
    fun hideKeyboard() {
        activity.currentFocus?.run {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Clears the image and text of every existing container but, unlike setThumbnails, leaves
     * their visibility unchanged.
     */
    fun clearThumbnails() {
        val totalNumberOfThumbnails = 5
        for (i in 1..totalNumberOfThumbnails) {
            val thumbnail = getThumbnailContainer(i) ?: continue
            (0 until thumbnail.childCount).mapNotNull {
                thumbnail.getChildAt(it) as? ImageView
            }.firstOrNull()?.setImageBitmap(null)
            (0 until thumbnail.childCount).mapNotNull {
                thumbnail.getChildAt(it) as? EditText
            }.firstOrNull()?.setText(R.string.empty)
        }
    }

    /**
     * Shows the view and sets the text; nothing in this class hides it again.
     */
    fun setAdditionalResultText(text: String) {
        activity.findViewById<TextView>(R.id.additional_result_text)?.apply {
            visibility = View.VISIBLE
            this.text = text
        }
    }

    fun setBackwardEnabled(enabled: Boolean) {
        activity.findViewById<View>(R.id.button_backward).isEnabled = enabled
    }

    fun setBottomBarVisible(z: Boolean) {
        setViewVisible(activity.findViewById(R.id.bottomBar), z)
    }

    fun setCheckBoxClickListener(view: CheckBox?, onClickListener: View.OnClickListener) {
        view?.setOnClickListener(onClickListener)
    }

    fun setCheckBoxText(view: CheckBox?, text: Int) {
        view?.text = activity.getText(text)
    }

    /**
     * The confirm buttons are configured only when the section is shown, while the info icon
     * listeners are set in both cases.
     */
    fun setClaimingSection(
        transferToMe: () -> Unit,
        transferToOther: () -> Unit,
        visible: Boolean
    ) {
        setSectionVisible(R.layout.device_claiming_section, visible)
        if (visible) {
            setupButton(R.id.confirm_claim_to_logged_in_user, R.string.device_owner_management_confirm, transferToMe)
            setupButton(R.id.confirm_claim_to_other_user, R.string.device_owner_management_confirm, transferToOther)
        }
        setupClaimButtons()
    }

    /**
     * A null id shows the empty string resource, which clears the message.
     */
    fun setProgressMessage(messageId: Int?) {
        activity.findViewById<TextView>(R.id.progress_view_message)?.setText(messageId ?: R.string.empty)
    }

    /**
     * A resource image takes precedence over a URI. Showing an image locks scrolling at the top,
     * and hiding the section unlocks it; a call with text only leaves scrolling as it was.
     */
    fun showWorkflowInformation(
        visible: Boolean,
        imageRes: Int?,
        imageUri: Uri?,
        msgRes: Int?,
        msg: String?,
        animated: Boolean,
        scaleOnSmallScreens: Boolean
    ) {
        setSectionVisible(R.layout.workflow_information_section, visible)
        var snackbarView: ImageView? = null
        if (visible && (imageRes != null || imageUri != null)) {
            activity.findViewById<ImageView>(R.id.information_image)?.also { imageView ->
                if (imageRes != null) {
                    imageView.setImageResource(imageRes)
                } else {
                    imageUri?.let { imageView.setImageURI(it) }
                }
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER

                // disable vertical scrolling while the image is shown
                setScrollable(false)
                imageView.setPadding(0, 0, getMarginRight(animated), 0)
                imageView.visibility = View.VISIBLE
                if (scaleOnSmallScreens) {
                    // on smaller screens limit the image height
                    limitImageHeight(imageView)
                }
                snackbarView = imageView
            }
        }
        if (visible && (msg != null || msgRes != null)) {
            activity.findViewById<TextView>(R.id.information_message)?.apply {
                visibility = View.VISIBLE
                // When msg is null, the condition above ensures msgRes is not null.
                text = msg ?: activity.getString(msgRes!!)
            }
        }

        // Callbacks are removed before running so only one loop is ever queued. The animation
        // starts at once and then every six seconds.
        if (animated) {
            animation = snackbarView?.drawable as? AnimatedVectorDrawable
            handler.removeCallbacks(animationRunner)
            animationRunner.run()
        } else {
            // A non-animated call stops the loop but keeps the last animation reference.
            handler.removeCallbacks(animationRunner)
        }

        // maybe enable vertical scrolling again.
        if (!visible) {
            setScrollable(true)
        }
    }
}
