/*
 * Lets the user manage stored release codes. Codes typed or pasted into the field are validated
 * after a pause, added to preferences through the add button and removed through the list
 * adapter's delete callback. Every text change passes through textWatcher, which disables the add
 * button, shows the progress bar and schedules validateInput on the main thread one second later.
 * validateInput either hands the text to GameActivity or shows a message and enables the add
 * button only for an OK code. On resume and after each add or delete, the list is re-read from
 * preferences, sorted and handed to the adapter.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.game.activities.GameActivity
import com.google.common.collect.ComparisonChain
import com.google.common.collect.Ordering
import dagger.android.AndroidInjection
import annotations.AnalyticsEvent
import setup.ActivitySetup
import java.util.Collections
import javax.inject.Inject
import app.release.ReleaseCode

class ReleaseCodeSettingsActivity : AppCompatActivity(), ReleaseCodeListAdapter.ReleaseCodeDeleteListener {

    @Inject
    lateinit var listAdapter: ReleaseCodeListAdapter

    @Inject
    lateinit var preferences: ApplicationPreferences

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    @get:AnalyticsEvent
    lateinit var clipboardManager: ClipboardManager

    private lateinit var releaseCodeListView: ListView
    private lateinit var releaseCodeEditText: EditText
    private lateinit var inputStateText: TextView
    private lateinit var inputStateProgressBar: ProgressBar
    private lateinit var addButton: Button

    /**
     * Bound to the main looper, so the delayed validation runs on the UI thread and can update the
     * views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val validationRunnable = Runnable { validateInput() }

    private val textWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            // Cancelling the pending run first debounces typing: with keystrokes at 0 ms and 300
            // ms, the first run is dropped and validation happens once, at 1300 ms.
            handler.removeCallbacks(validationRunnable)
            // The button stays disabled until validateInput accepts the text, which is why
            // onAddButtonClick stores the field without checking it again.
            addButton.isEnabled = false
            inputStateText.visibility = View.INVISIBLE
            inputStateProgressBar.visibility = View.VISIBLE
            handler.postDelayed(validationRunnable, 1000)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private fun hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(releaseCodeEditText.windowToken, 0)
    }

    private fun refreshList() {
        val releaseCodes = preferences.releaseCodeList
        // Sorts the list from preferences in place before the adapter receives it.
        Collections.sort<ReleaseCode?>(releaseCodes, releaseCodeOrdering)
        listAdapter.setReleaseCodes(releaseCodes)
    }

    private fun validateInput() {
        val releaseCode = releaseCodeEditText.text.toString()

        // Stop here if the input was handled as a game code
        if (GameActivity.startIfAllowed(releaseCode, this)) return

        // Validate the release code
        val rc = ReleaseCode(releaseCode)
        // Empty text shows no message, yet the button state still follows the validation state of
        // the empty code. After a game-code return above, the button stays disabled and the
        // progress bar stays visible, as textWatcher left them.
        val message: String = if (releaseCode.isEmpty())
            ""
        else
            getString(rc.validationState().messageResourceId())

        inputStateText.setText(message)
        inputStateText.visibility = View.VISIBLE
        inputStateProgressBar.visibility = View.INVISIBLE
        addButton.isEnabled = rc.validationState() == ReleaseCode.ValidationState.OK
    }

    /**
     * Called through the delete listener registered in onCreate; the list is rebuilt from
     * preferences rather than edited inside the adapter.
     */
    override fun onDelete(releaseCode: ReleaseCode) {
        preferences.removeReleaseCode(releaseCode)
        refreshList()
    }

    // button callback
    fun onAddButtonClick(view: View) {
        val value = releaseCodeEditText.text.toString()
        val rc = ReleaseCode(value)
        preferences.addReleaseCode(rc)
        refreshList()
        // Clearing the field fires textWatcher, which disables the button again and schedules
        // validation of the empty text.
        releaseCodeEditText.setText("")
        releaseCodeEditText.clearFocus()
        hideKeyboard()
    }

    // button callback
    fun onClearButtonClick(view: View) {
        // This also goes through textWatcher, so the button is disabled and an empty-text
        // validation follows a second later.
        releaseCodeEditText.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the injected fields are set before any
        // lifecycle code reads them.
        AndroidInjection.inject(this)
        ActivitySetup.prepare(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_codes)

        releaseCodeListView = findViewById<ListView>(R.id.releaseCodeList)
        releaseCodeEditText = findViewById<EditText>(R.id.releaseCodeEditText)
        inputStateText = findViewById<TextView>(R.id.inputStateText)
        inputStateProgressBar = this.findViewById<ProgressBar>(R.id.inputStateProgressBar)

        addButton = findViewById<Button>(R.id.addButton)

        releaseCodeListView.setAdapter(listAdapter)
        listAdapter.setDeleteListener(this)
        // The watcher is attached last, after every view it touches has been looked up, because
        // afterTextChanged writes to addButton and the state views.
        releaseCodeEditText.addTextChangedListener(textWatcher)
    }

    // button callback
    fun onPasteButtonClick(view: View) {
        val clipData =
            if (clipboardManager.hasPrimaryClip())
                clipboardManager.primaryClip
            else
                null
        if (clipData != null && clipData.itemCount > 0)
            // coerceToText turns the first clip item into text even when it holds something other
            // than text. Setting it fires textWatcher, so the pasted code is validated after the
            // usual delay.
            releaseCodeEditText.setText(clipData
                .getItemAt(0)
                .coerceToText(this))
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored codes each time the screen returns to the foreground, including the
        // first show after onCreate.
        refreshList()
    }

    companion object {
        private val releaseCodeOrdering = object : Ordering<ReleaseCode?>() {
            override fun compare(left: ReleaseCode?, right: ReleaseCode?): Int {
                // Null entries sort before any code, and two nulls count as equal.
                if (left == null && right == null)
                    return 0
                else if (left == null)
                    return -1
                else if (right == null)
                    return 1

                // Keys are compared in order, and a later key only decides when all earlier ones
                // are equal: for two codes with equal primary keys, the secondary key sets the
                // order.
                return ComparisonChain.start()
                    .compare(
                        left.primarySortKey(),
                        right.primarySortKey())
                    .compare(
                        left.secondarySortKey(),
                        right.secondarySortKey())
                    .compare(
                        left.tertiarySortKey(),
                        right.tertiarySortKey())
                    .result()
            }
        }
    }
}
