/*
 * Controls one section of a configuration screen: its title, a collapse and expand toggle, the
 * section and parameter health icons, and the visibility of each parameter row. A Builder gathers
 * parameter views keyed by DisplayParameter. build then adds them to the parameter layout in the
 * order they were added and sets up expansion. The chosen expansion is kept in a private
 * preferences file under a key made from the profile name and the section's English title, and it
 * is read back when the section becomes visible again. Clicks on the title or the icon toggle the
 * state and may scroll to reveal the contents.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.Section.Expansion as ExpansionState
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.ergon.android.util.LogManager
import com.google.common.base.Preconditions
import health.HealthStatus
import health.HealthStatusColors

/**
 * The constructor is private, so instances come only from Builder, which attaches the parameter
 * views and applies expansion before handing the holder out.
 */
class SectionViewHolder private constructor(
    private val profile: UiProfile,
    private val section: Section,
    private val group: ViewGroup,
    private val scrollView: ScrollView,
    private val parameterViews: Map<DisplayParameter, View>,
    private val context: Context,
) :
    View.OnClickListener {

    companion object Factory {

        private val logger = LogManager.TagLogger(SectionViewHolder::class.java)

        fun builder(
            profile: UiProfile,
            section: Section,
            group: ViewGroup,
            scrollView: ScrollView,
            context: Context,
        ): Builder {
            return Builder(profile, section, group, scrollView, context)
        }
    }

    private val titleView: TextView = group.findViewById(R.id.section_title_text)
    private val expansionIcon: ImageView = group.findViewById(R.id.section_expansion_icon)
    private val healthIcon: ImageView = group.findViewById<View>(R.id.section_health_icon) as ImageView
    private val parameterLayout: ViewGroup = group.findViewById<View>(R.id.section_parameter_layout) as ViewGroup
    /**
     * One preferences file is shared by every holder, and entries for different sections stay
     * apart only through storageKey.
     */
    private val prefs: SharedPreferences = group.context.getSharedPreferences("SECTION_EXPANSION_STATE", Context.MODE_PRIVATE)
    /**
     * Posting to the main looper makes the scroll run after the current visibility change has been
     * handled.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Set only for titled sections, and updateSectionHealth uses it to skip untitled ones.
     */
    private var titleGroup: View? = null
    /**
     * Null until setupExpansion runs for an expandable section, and it stays null for sections
     * that cannot expand.
     */
    private var expansionState: ExpansionState? = null

    init {
        val title = section.title
        val titleGroupView = group.findViewById<View>(R.id.section_title_group)
        if (title != null) {
            // The title is translated with the scroll view's resources. Without a title the whole
            // title group is hidden and titleGroup stays null.
            titleView.text = title.getTranslation(scrollView.resources)
            titleGroup = titleGroupView
        } else {
            titleGroupView.visibility = View.GONE
        }
    }

    private fun addParameterView(parameterView: View) {
        parameterLayout.addView(parameterView)
    }

    private fun findHealthIcon(displayParameter: DisplayParameter): ImageView? {
        // Null when the parameter has no registered view or its view holds no health icon.
        val viewForParameter = parameterViews[displayParameter]
        return viewForParameter?.findViewById(R.id.health_icon_image)
    }

    private fun currentExpansion(): ExpansionState {
        val expansionState = storedExpansion()
        // A stored choice wins over the section's declared default.
        return expansionState ?: section.expansion
    }

    private fun storageKey(): String {
        // Example: a profile named Basic and a section with the English title Outputs give the key
        // 'Basic: Outputs'.
        return String.format("%s: %s", profile.name, section.title.en)
    }

    private fun storedExpansion(): ExpansionState? {
        return try {
            if (hasTitle()) {
                // A stored name that matches no constant makes valueOf throw, and the throw is
                // caught and read as no stored state. Untitled sections never read a key.
                ExpansionState.valueOf(prefs.getString(storageKey(), "")!!)
            } else {
                null
            }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun setupExpansion() {
        // Sections that cannot expand lose the icon and get no click listeners, so onClick never
        // runs for them and expansionState stays null.
        if (!section.expansion.isExpandable()) {
            expansionIcon.setImageDrawable(null)
            return
        }

        titleView.setOnClickListener(this)
        expansionIcon.setOnClickListener(this)

        // the icon is as high as one line of the title
        val layoutParams = expansionIcon.layoutParams
        layoutParams.height = titleView.lineHeight
        expansionIcon.layoutParams = layoutParams

        expansionState = currentExpansion()
        // Only a collapsed state needs work here, and setup never scrolls.
        if (expansionState == ExpansionState.COLLAPSED) {
            applyExpansion(false)
        }
    }

    private fun applyHealthStatus(healthIcon: ImageView?, healthStatus: HealthStatus?): ImageView? {
        // A null status leaves the icon as it was, so a status shown earlier is not cleared.
        if (healthStatus != null) {
            healthIcon?.setImageResource(healthStatus.iconResId)
            healthIcon?.setColorFilter(ContextCompat.getColor(context, HealthStatusColors.forStatus(healthStatus)))
            healthIcon?.visibility = View.VISIBLE
        }
        return healthIcon
    }

    private fun storeExpansion() {
        if (hasTitle()) {
            // Untitled sections have no key, so their toggles are not persisted.
            prefs.edit().putString(storageKey(), expansionState!!.name).apply()
        }
    }

    private fun applyExpansion(scrollToShowContents: Boolean) {
        val expanded = expansionState == ExpansionState.EXPANDED

        expansionIcon.setImageResource(if (expanded) R.drawable.ic_section_expanded else R.drawable.ic_section_collapsed)
        parameterLayout.visibility = if (expanded) View.VISIBLE else View.GONE

        // Scrolling follows only an expand from onClick, never a collapse or a restore.
        if (scrollToShowContents && expanded) {
            handler.post {
                // scroll so that at least 400 pixels of the parameters are visible
                val rect = Rect()
                scrollView.getHitRect(rect)
                // Example: with 150 pixels of the parameter layout on screen the distance is 250
                // and the view scrolls down by 250. With none visible it scrolls by 400, and with
                // 400 or more visible it does not scroll.
                val visibleHeight = if (parameterLayout.getLocalVisibleRect(rect)) rect.height() else 0
                val distance = 400 - visibleHeight
                if (distance > 0) {
                    scrollView.scrollBy(0, distance)
                }
            }
        }
    }

    private fun hasTitle(): Boolean {
        return section.title != null
    }

    val parameterViewMap: Map<DisplayParameter, View>
        get() = parameterViews

    fun setIconsMinimumWidth(iconsWithPaddingWidth: Int) {
        // Parameter views without an iconLayout child are skipped, and all the others get the same
        // minimum width.
        parameterViews.values
            .flatMap {
                buildList {
                    it.findViewById<View>(R.id.iconLayout)?.let { row -> add(row) }
                }
            }
            .forEach { iconLayout ->
                iconLayout.minimumWidth = iconsWithPaddingWidth
            }
    }

    fun updateParameterHealth(parameter: DisplayParameter, status: HealthStatus?) {
        val healthIcon = findHealthIcon(parameter)
        // An unknown parameter or a null status leaves every icon unchanged.
        applyHealthStatus(healthIcon, status)
    }

    /**
     * Makes the view of a parameter visible or invisible.
     * @param displayParameter the DisplayParameter whose view is changed
     * @param visibility Visibility of the parameter (VALUES: [View.VISIBLE], [View.GONE])
     */
    fun setParameterVisibility(displayParameter: DisplayParameter?, visibility: Int) {
        // A null or unregistered parameter finds no view, so only a warning is logged.
        val view = parameterViews[displayParameter]
        if (view != null) {
            view.visibility = visibility
        } else {
            logger.warn("Cannot set visibility of parameter (missing view) %s", displayParameter)
        }
    }

    fun updateSectionHealth(sectionHealthStatus: HealthStatus?) {
        // Untitled sections have no titleGroup and skip both the icon update and the log.
        if (titleGroup != null) {
            applyHealthStatus(healthIcon, sectionHealthStatus)
            val title = section.title?.en ?: "<no-title>"
            val message = String.format("section '%s' healthStatus -> %s", title, sectionHealthStatus)
            logger.debug(message)
        }
    }

    fun setSectionVisibility(visibility: Int) {
        // An unchanged visibility returns early, so the restore below happens only on a real
        // change.
        if (group.visibility == visibility) {
            // No change
            return
        }

        group.visibility = visibility

        // Restore stored expansion state when becoming visible
        val stored = storedExpansion()
        // A stored value that differs from the in-memory state is applied without scrolling.
        // Example: a section stored as COLLAPSED while this holder shows EXPANDED collapses when
        // it turns visible.
        if (visibility == View.VISIBLE && stored != null && expansionState != stored) {
            expansionState = stored
            applyExpansion(false)
        }
    }

    override fun onClick(view: View) {
        // Only COLLAPSED and EXPANDED swap, and any other expansion value is applied again and
        // stored unchanged.
        if (expansionState == ExpansionState.COLLAPSED) {
            expansionState = ExpansionState.EXPANDED
        } else if (expansionState == ExpansionState.EXPANDED) {
            expansionState = ExpansionState.COLLAPSED
        }

        // The views update first, and then the new state is persisted.
        applyExpansion(true)
        storeExpansion()
    }

    class Builder(private val profile: UiProfile, private val section: Section, private val group: ViewGroup, private val scrollView: ScrollView, private val context: Context) {

        /**
         * The map gives lookup by parameter, while the list keeps the order in which rows were
         * added.
         */
        private val parameterViews: MutableMap<DisplayParameter, View> = HashMap()
        private val views: MutableList<View> = ArrayList()

        private fun putParameterView(parameterView: View, displayParameter: DisplayParameter) {
            // put returns the earlier view for a repeated parameter, which makes checkArgument
            // throw IllegalArgumentException.
            Preconditions.checkArgument(this.parameterViews.put(displayParameter, parameterView) == null, "displayParameter '%s' has already been assigned to different view", displayParameter.name)
        }

        fun addParameter(parameterView: View, displayParameter: DisplayParameter) {
            views.add(parameterView)
            putParameterView(parameterView, displayParameter)
        }

        fun build(): SectionViewHolder {
            val configurator = SectionViewHolder(profile, section, group, scrollView, parameterViews, context)
            for (view in views) {
                configurator.addParameterView(view)
            }
            // Views are already in the layout when expansion is set up, so a stored collapse hides
            // the whole filled layout.
            configurator.setupExpansion()
            return configurator
        }
    }

}
