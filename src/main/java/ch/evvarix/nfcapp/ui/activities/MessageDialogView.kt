/*
 * Drives one full-screen status dialog inside an activity. Callers register a StateDefinition for
 * each ActivityState with defineState, then switch with setState, which updates the keep-screen-on
 * flag, the connection-settings button and the cloud status before render repaints every view from
 * the current definition. A ViewSwitcher toggles between a progress bar and an image, and
 * progressShown tracks which child is in front so showNext runs only on a real change. Progress
 * uses a 0 to 10000 scale: startProgress ties a driver job to the activity lifecycle, and
 * advanceProgress cancels that job. StateStyles fills a definition's colours for the error,
 * progress and ready looks.
 */
package ch.evvarix.nfcapp.ui.activities

import kotlinx.coroutines.Job

import header.HeaderHelper

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import ch.evvarix.nfcapp.R

import com.google.common.base.Preconditions

import javax.inject.Provider

import kotlin.math.roundToInt

/**
 * All views are looked up in the constructor, so the activity's content view holding
 * R.id.message_dialog must already be set; otherwise the non-null message_dialog lookup throws
 * during construction.
 */
class MessageDialogView(private val activity: AppCompatActivity, private val cloudStateUiHandler: CloudStateUiHandler) {
    private var showCloudStatusInfo: Boolean = true

    private val messageDialog: View = activity.findViewById(R.id.message_dialog)
    private val appBar = messageDialog.findViewById<Toolbar>(R.id.app_bar)
    private val backButton = appBar.findViewById<TextView>(R.id.back_button)
    private val image = messageDialog.findViewById<ImageView>(R.id.image)
    /**
     * A max of 10000 gives goals four decimal places of resolution, so advanceProgress(0.25) sets
     * 2500.
     */
    private val progress = messageDialog.findViewById<ProgressBar>(R.id.progress).apply {
        max = 10000
        progress = 0
    }
    private val title = messageDialog.findViewById<TextView>(R.id.title)
    private val subtitle: TextView = messageDialog.findViewById(R.id.subtitle)
    private val message = messageDialog.findViewById<TextView>(R.id.message)
    private val messageLink = messageDialog.findViewById<TextView>(R.id.message_dialog_link)
    private val switcher = messageDialog.findViewById<ViewSwitcher>(R.id.switcher)
    private val buttonsList = messageDialog.findViewById<ListView>(R.id.buttons_list_view)
    private val imageButton = messageDialog.findViewById<Button>(R.id.image_button_view)
    private val connectionSettingsButtonLayout = messageDialog.findViewById<View>(R.id.connection_settings_button_layout)
    private var showConnectionSettingsButton: Boolean = false

    /**
     * Holds one definition per state; defineState with an existing key replaces the earlier
     * definition.
     */
    private val states = HashMap<ActivityState, StateDefinition>()

    /**
     * Starts as the private defaultState, which no shown code registers, so render throws until
     * setState or setStateVisible has chosen a registered state.
     */
    var currentState: ActivityState = defaultState
        private set

    /**
     * True when the switcher's first child holds the progress bar. showProgress and showImage flip
     * it with each showNext, so it must always match the child in front, or the two would switch
     * the wrong way.
     */
    private var progressShown = switcher.getChildAt(0).findViewById<View>(R.id.progress) != null
    /**
     * Set by startProgress; pauseProgress, resumeProgress and restartProgress do nothing while it
     * is null.
     */
    private var progressAnimator: ProgressDriver? = null
    /**
     * Job returned by startWithLifecycle. advanceProgress cancels it, and render does so too for
     * every running state.
     */
    private var progressSubscription: Job? = null

    private val window = activity.window
    private var animation: AnimationDrawable? = null

    /**
     * Only stores the flags; the button and the cloud status change at the next setState or
     * updateCloudStatus.
     */
    fun setDisplayOptions(showConnectionSettingsButton: Boolean, showCloudStatusInfo: Boolean) {
        this.showConnectionSettingsButton = showConnectionSettingsButton
        this.showCloudStatusInfo = showCloudStatusInfo
    }

    /**
     * Returns the same definition so the caller can go on configuring it, for example with a
     * StateStyles method or setImageButton; changes appear at the next render.
     */
    fun defineState(state: ActivityState, definition: StateDefinition): StateDefinition {
        states[state] = definition
        return definition
    }

    /**
     * Repaints every view from the definition and resets what the previous state left behind, so
     * each branch below both shows and hides.
     */
    fun render() {
        val stateDefinition = states[currentState]
            ?: throw IllegalStateException("Undefined state: $currentState")

        // The status bar and the dialog body both use backgroundColor, not toolbarColor.
        window.statusBarColor = stateDefinition.backgroundColor
        appBar.setBackgroundColor(stateDefinition.toolbarColor)
        tintOverflowIcon(stateDefinition.overflowIconColor)
        applyImageTint(stateDefinition)
        backButton.setTextColor(stateDefinition.backButtonTextColor)

        messageDialog.setBackgroundColor(stateDefinition.backgroundColor)

        HeaderHelper.applyTextStyle(
            title,
            stateDefinition.title,
            R.dimen.section_title_text_size,
            R.dimen.header_title_height
        )
        title.setTextColor(stateDefinition.textColor)

        HeaderHelper.applyTextStyle(
            subtitle,
            stateDefinition.subtitle,
            R.dimen.param_label_height,
            R.dimen.header_subtitle_height
        )
        subtitle.setTextColor(stateDefinition.textColor)

        // With a link, the text shows linkMessage and a tap opens the link. Without one, the old
        // listener is removed so the previous state's link can no longer be opened.
        stateDefinition.link?.let {
            messageLink.text = stateDefinition.linkMessage
            messageLink.setOnClickListener {
                openLink(stateDefinition, this)
            }
            messageLink.visibility = View.VISIBLE
        } ?: run {
            messageLink.setOnClickListener(null)
            messageLink.visibility = View.GONE
        }

        message.text = stateDefinition.formatMessage()
        message.setTextColor(stateDefinition.textColor)
        // The adapter also serves as the item click listener. Without actions the list becomes
        // INVISIBLE rather than GONE, so it keeps its layout space and its previous adapter.
        if (stateDefinition.actions != null) {
            val buttonsListAdapter = ButtonListAdapter(stateDefinition.actions!!, activity)
            buttonsList.adapter = buttonsListAdapter
            buttonsList.onItemClickListener = buttonsListAdapter
            buttonsList.visibility = View.VISIBLE
        } else {
            buttonsList.visibility = View.INVISIBLE
        }

        // Stops any animation from the previous state before the image or the progress bar is
        // shown.
        clearImage()
        // For a running state, advanceProgress with no goal cancels the old job without moving the
        // bar, and the bar is then reset to 0; nothing here starts a new driver, which is left to
        // startProgress.
        if (currentState.isRunning) {
            advanceProgress()
            progress.progress = 0
            showProgress()
        } else {
            showImage(stateDefinition.drawableId, stateDefinition.keepScreenOn)
        }

        // The button appears when an icon or a text resource id is above 0. For example, an icon
        // with textId 0 gives a tinted icon, empty text and no padding, while both set give
        // label_value_spacing padding.
        if (stateDefinition.imageButtonIcon > 0 || stateDefinition.imageButtonTextId > 0) {
            val imageDrawable = if (stateDefinition.imageButtonIcon > 0) ContextCompat.getDrawable(activity, stateDefinition.imageButtonIcon) else null
            // SRC_IN paints the icon's shape with imageButtonColor and keeps the icon's alpha.
            imageDrawable?.colorFilter =
                (PorterDuffColorFilter(
                    stateDefinition.imageButtonColor,
                    PorterDuff.Mode.SRC_IN
                ))

            imageButton.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null)
            imageButton.text = if (stateDefinition.imageButtonTextId > 0) activity.getString(stateDefinition.imageButtonTextId) else ""
            imageButton.setOnClickListener(stateDefinition.imageButtonListener)
            imageButton.visibility = View.VISIBLE

            if (stateDefinition.imageButtonTextId > 0) {
                imageButton.compoundDrawablePadding = activity.resources.getDimensionPixelSize(R.dimen.label_value_spacing)
            } else {
                imageButton.compoundDrawablePadding = 0
            }
        } else {
            // Passing 0 for each side clears all four compound drawables.
            imageButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            imageButton.setOnClickListener(null)
            imageButton.visibility = View.GONE
        }

        // INVISIBLE keeps the toolbar's space in the layout.
        appBar.visibility = if (stateDefinition.showAppBar) View.VISIBLE else View.INVISIBLE
    }

    fun getStateDefinition(state: ActivityState): StateDefinition? = states[state]
    /**
     * Matches on the state key; the list order follows HashMap iteration and is not defined.
     */
    fun getStateDefinitionsWhere(filter: (ActivityState)->Boolean): List<StateDefinition> {
        return states.filter { filter(it.key) }.values.toList()
    }

    /**
     * Pause and resume act on the latest driver and do nothing before startProgress.
     */
    fun pauseProgress() {
        progressAnimator?.stop()
    }

    fun resumeProgress() {
        progressAnimator?.start()
    }

    private fun clearImage() {
        image.setImageDrawable(null)
        animation?.let {
            it.stop()
            animation = null
        }
    }

    /**
     * Only the attention icon is tinted, with imageColor; any other drawable has its filter
     * cleared so a tint from the previous state does not carry over.
     */
    private fun applyImageTint(definition: StateDefinition?) {
        if (definition != null && definition.drawableId == R.drawable.ic_attention) {
            image.setColorFilter(definition.imageColor)
        }
        else {
            image.clearColorFilter()
        }
    }

    /**
     * mutate() gives the icon its own state, so the filter does not change other drawables loaded
     * from the same resource; SRC_ATOP colours only its opaque pixels.
     */
    private fun tintOverflowIcon(@ColorInt color: Int) {
        appBar.overflowIcon?.let { icon ->
            val wrappedIcon = icon.mutate().apply {
                colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }
            appBar.overflowIcon = wrappedIcon
        }
    }

    /**
     * Switches on screen on if a progress is shown, and switches it off otherwise.
     */
    private fun updateKeepScreenOn(newState: ActivityState) {
        if (newState.isRunning) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * When showAnimation is true the drawable must be an AnimationDrawable, or the cast throws
     * ClassCastException; the started animation is kept so that clearImage can stop it.
     */
    private fun showImage(@DrawableRes drawableId: Int, showAnimation: Boolean) {
        if (progressShown) {
            switcher.showNext()
            progressShown = false
        }
        image.setImageResource(drawableId)
        if (showAnimation) {
            animation = image.drawable as AnimationDrawable
            animation?.start()
        }
    }

    private fun showProgress() {
        if (!progressShown) {
            switcher.showNext()
            progressShown = true
        }
    }

    /**
     * Cancels any earlier job first so it does not keep running, then ties the new job to the
     * activity's lifecycle. The default goal of 0.9 corresponds to 9000 of 10000.
     */
    fun startProgress(durationInSeconds: Int, currentGoal: Double = 0.9) {
        advanceProgress()
        progressAnimator = ProgressDriver(progress, durationInSeconds, currentGoal)
        progressSubscription = progressAnimator?.startWithLifecycle(activity.lifecycle)
    }

    /**
     * Cancels the running job and, when a goal is given, moves the bar straight to it: 1.0 gives
     * 10000, and 0.333 rounds to 3330.
     */
    fun advanceProgress(advanceToGoal: Double? = null) {
        progressSubscription?.cancel(null)
        if (advanceToGoal != null) {
            progress.progress = (advanceToGoal * 10000).roundToInt()
        }
    }

    /**
     * Retargets the existing driver and does nothing if startProgress was never called.
     */
    fun restartProgress(durationInSeconds: Int, goal: Double) {
        progressAnimator?.updateGoal(durationInSeconds, goal)
    }

    private fun updateConnectionSettingsVisibility(newState: ActivityState) {
        // Shown only when the option is on and the state is not running, not an error and not
        // paused.
        val isVisible = showConnectionSettingsButton && !newState.isRunning && !newState.isError && !newState.isPaused
        connectionSettingsButtonLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Throws IllegalStateException for an unregistered state before anything changes. currentState
     * is assigned first because updateCloudStatus reads it rather than newState.
     */
    fun setState(newState: ActivityState) {
        Preconditions.checkState(states[newState] != null, "Undefined state: $newState")
        currentState = newState

        updateKeepScreenOn(newState)
        updateConnectionSettingsVisibility(newState)
        updateCloudStatus()

        render()
    }

    /**
     * Makes the state current; visible shows it as setState does, while false only records it,
     * without rendering (so it may be a state whose definition is not registered yet, as before
     * the first setState).
     */
    fun setStateVisible(state: ActivityState, visible: Boolean) {
        if (visible) setState(state) else currentState = state
    }

    /**
     * Uses the same condition as the connection-settings button, gated by showCloudStatusInfo; it
     * can be called without a state change.
     */
    fun updateCloudStatus() {
        val isActive = showCloudStatusInfo && !currentState.isRunning && !currentState.isError && !currentState.isPaused
        cloudStateUiHandler.updateStatusView(activity, isActive)
    }

    /**
     * Uri.parse does not validate the link, and startActivity throws ActivityNotFoundException if
     * no activity handles the intent.
     */
    private fun openLink(stateDefinition: StateDefinition, messageDialogView: MessageDialogView) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(stateDefinition.link)
        }
        messageDialogView.activity.startActivity(intent)
    }

    /**
     * Parameters after the vararg args must be passed by name. Colours stay TRANSPARENT until a
     * StateStyles method or the caller sets them.
     */
    class StateDefinition internal constructor(
        val title: String?,
        val subtitle: String?,
        private val messageProvider: Provider<String>?,
        private val drawableIdProvider: Provider<Int>?,
        vararg args: String,
        val showAppBar: Boolean,
        val link: String?,
        val linkMessage: String?
    ) {
        var backgroundColor: Int = Color.TRANSPARENT
        var imageColor: Int = Color.TRANSPARENT
            private set
        var imageButtonColor: Int = Color.TRANSPARENT
            private set
        var textColor: Int = Color.TRANSPARENT
        var backButtonTextColor: Int = Color.TRANSPARENT
        var overflowIconColor: Int = Color.TRANSPARENT
        var actions: List<ListItemAction>? = null
            private set
        var keepScreenOn: Boolean = false
        var imageButtonIcon: Int = 0
            private set
        var imageButtonTextId: Int = 0
            private set
        var imageButtonListener: View.OnClickListener? = null
            private set
        var toolbarColor: Int = Color.TRANSPARENT
            private set

        /**
         * Read through the provider on each access, so the drawable can differ between renders;
         * without a provider it is 0.
         */
        val drawableId: Int
            get() = drawableIdProvider?.get() ?: 0

        private var args: Array<out String> = args

        init {
            setArgs(*args)
        }

        /**
         * Formats on each call with the current args, so "%s of %s" with args "3" and "5" gives "3
         * of 5". Too few args throw MissingFormatArgumentException, and without a provider the
         * result is empty.
         */
        fun formatMessage(): String =
            messageProvider?.let { String.format(it.get(), *args) } ?: ""

        /**
         * drawableId and textId are resource ids; render shows the button only when one of them is
         * above 0.
         */
        fun setImageButton(
            drawableId: Int,
            textId: Int,
            onClickListener: View.OnClickListener?,
            @ColorInt imageButtonColor: Int
        ) {
            this.imageButtonIcon = drawableId
            this.imageButtonTextId = textId
            this.imageButtonListener = onClickListener
            this.imageButtonColor = imageButtonColor
        }

        /**
         * Replaces the whole args array; the new text shows at the next render.
         */
        fun setArgs(vararg args: String) {
            this.args = args
        }
    }

    /**
     * Each method overwrites the background, text, overflow and back-button colours. Error and
     * ready also set keepScreenOn, while progress leaves it unchanged.
     */
    companion object StateStyles {
        private val defaultState = object : ActivityState {}

        fun applyErrorStyle(context: Context, stateDef: StateDefinition) {
            stateDef.backgroundColor =
                ContextCompat.getColor(context, R.color.background_error)
            stateDef.textColor =
                ContextCompat.getColor(context, R.color.message_error)
            stateDef.overflowIconColor =
                ContextCompat.getColor(context, R.color.menu_error_primary)
            stateDef.backButtonTextColor =
                ContextCompat.getColor(context, R.color.back_button_on_error_text_color)
            stateDef.keepScreenOn = false
        }

        fun applyProgressStyle(context: Context, stateDef: StateDefinition) {
            stateDef.backgroundColor =
                ContextCompat.getColor(context, R.color.background_progress)
            stateDef.textColor =
                ContextCompat.getColor(context, R.color.message_progress)
            stateDef.overflowIconColor =
                ContextCompat.getColor(context, R.color.graphics_primary)
            stateDef.backButtonTextColor =
                ContextCompat.getColor(context, R.color.back_button_color)
        }

        fun applyReadyStyle(context: Context, stateDef: StateDefinition) {
            stateDef.backgroundColor =
                ContextCompat.getColor(context, R.color.background_ready)
            stateDef.textColor =
                ContextCompat.getColor(context, R.color.message_ready)
            stateDef.overflowIconColor =
                ContextCompat.getColor(context, R.color.graphics_primary)
            stateDef.backButtonTextColor =
                ContextCompat.getColor(context, R.color.back_button_color)
            stateDef.keepScreenOn = true
        }
    }
}
