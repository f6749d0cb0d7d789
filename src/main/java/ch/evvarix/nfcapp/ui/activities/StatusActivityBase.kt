/*
 * Helper for activities, not itself an Activity, that drives the status text view R.id.status_text
 * and opens the support or settings screen for the activity passed in. The colour animator is
 * built on the first startStatusTextAnimation call and reused afterwards, so it stays bound to the
 * view and colours of the activity given that first time. addListener reads the stored listener
 * when it is called, so setStatusClickListener must run first for that listener to be attached.
 */
package ch.evvarix.nfcapp.ui.activities

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import animation.AnimationInterpolator
import ch.evvarix.nfcapp.R

open class StatusActivityBase {

    /**
     * Null until the first start; afterwards kept for the life of this helper and reused by every
     * start and end call.
     */
    private var statusTextAnimator: ObjectAnimator? = null
    private var clickListener: View.OnClickListener? = null

    // Pulses the status text between the regular and the highlight colour
    private fun initStatusTextAnimation(activity: Activity) {
        // ObjectAnimator drives the "textColor" property through the TextView's setTextColor(int)
        // setter, moving from the regular colour to the highlight colour.
        statusTextAnimator = ObjectAnimator.ofInt(
            getStatusView(activity),
            "textColor",
            getRegularTextColor(activity),
            getHighlightColor(activity)
        ).apply {
            // Without ArgbEvaluator the two colour ints would be interpolated as plain numbers,
            // which mixes the channels and shows unrelated colours between the two ends.
            setEvaluator(ArgbEvaluator())
            interpolator = AnimationInterpolator()
            duration = TEXT_ANIMATION_DURATION.toLong()
            // With infinite repeat in REVERSE mode, each 500 ms run goes regular to highlight and
            // the next goes back, so one full pulse lasts 1000 ms and never stops on its own.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
    }

    protected fun addListener(statusView: TextView) {
        // A null stored listener is passed on as is, which removes any listener already on the
        // view.
        statusView.setOnClickListener(clickListener)
    }

    protected fun endStatusTextAnimation() {
        // Acts only on an animator that exists and has started; it stays stored, so a later start
        // reuses it.
        statusTextAnimator?.takeIf { it.isStarted }?.end()
    }

    fun getHighlightColor(activity: Activity): Int {
        return ContextCompat.getColor(activity, R.color.app_bar_highlight_color)
    }

    protected fun getRegularTextColor(activity: Activity): Int {
        return ContextCompat.getColor(activity, R.color.app_bar_text_color)
    }

    protected fun getStatusView(activity: Activity): TextView {
        // The cast is to a non-null TextView, so a layout without R.id.status_text, or with a view
        // of another type there, makes this throw.
        return activity.findViewById<View>(R.id.status_text) as TextView
    }

    protected fun openSupportUrl(activity: Activity) {
        var url = activity.getString(R.string.contact_support_url)

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url
        }

        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun setStatusClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    protected open fun showSettings(activity: Activity) {
        val intent = Intent(activity, SettingsActivity::class.java).apply {
            // activity.javaClass is the runtime class of the activity passed in, not of this
            // helper.
            putExtra("callerActivity", activity.javaClass.name)
        }
        activity.startActivity(intent)
    }

    protected fun startStatusTextAnimation(activity: Activity) {
        // The activity argument is used only on this first call; later calls keep the view and
        // colours found then.
        if (statusTextAnimator == null) {
            initStatusTextAnimation(activity)
        }
        // takeUnless skips start() on a running animator, so the pulse is not restarted from the
        // regular colour.
        statusTextAnimator!!.takeUnless { it.isStarted }?.start()
    }

    companion object {
        private const val TEXT_ANIMATION_DURATION = 500
    }
}
