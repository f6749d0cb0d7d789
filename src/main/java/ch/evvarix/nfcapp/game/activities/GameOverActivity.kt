/*
 * Shows the score of a finished game, keeps the best score in private shared preferences, and lets
 * the player retry, exit or publish a new high score under a nickname. onCreate reads the score
 * from the intent extras. When the score beats the stored best, onCreate saves it and opens the
 * send popup, which disables retry and exit until publishScore or cancel calls resetButtons. The
 * nickname given when publishing is stored too, so the popup is prefilled next time.
 */
package ch.evvarix.nfcapp.game.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import dagger.android.AndroidInjection
import javax.inject.Inject

class GameOverActivity : Activity() {
    private lateinit var gamePreferences: SharedPreferences
    /**
     * Each view property calls findViewById on every access, so it only works after setContentView
     * in onCreate.
     */
    private val retryButton: Button
        get() = findViewById(R.id.game_retry_button)
    private val exitButton: Button
        get() = findViewById(R.id.game_exit_button)
    private val publishButton: Button
        get() = findViewById(R.id.game_publish_high_score)
    private val cancelButton: Button
        get() = findViewById(R.id.game_cancel_send_high_score)
    private val scoreView: TextView
        get() = findViewById(R.id.game_score)
    private val bestScoreView: TextView
        get() = findViewById(R.id.game_best_score)
    private val newHighScoreView: TextView
        get() = findViewById(R.id.game_new_high_score)
    private val nicknameField: EditText
        get() = findViewById(R.id.game_nickname)
    private val sendScorePopup: ConstraintLayout
        get() = findViewById(R.id.game_send_high_score_popup)

    /**
     * Undoes showSendPopup by hiding the popup and re-enabling retry and exit; it runs both after
     * a successful publish and on cancel.
     */
    private fun resetButtons() {
        retryButton.isEnabled = true
        exitButton.isEnabled = true
        sendScorePopup.visibility = View.GONE
    }

    private fun closeActivity() {
        finish()
    }

    private fun bindListeners() {
        exitButton.setOnClickListener { closeActivity() }
        retryButton.setOnClickListener { startNewGame() }
        publishButton.setOnClickListener { publishScore() }
        cancelButton.setOnClickListener { resetButtons() }
    }

    /**
     * Starts a fresh GameActivity and finishes this one, so the game-over screen does not stay on
     * the back stack.
     */
    private fun startNewGame() {
        startActivity(Intent(this, GameActivity::class.java))
        finish()
    }

    private fun publishScore() {
        val nickname = nicknameField.text.toString()
        // An empty nickname keeps the popup open and flags the field, so nothing is saved or
        // logged.
        if (nickname.isEmpty()) {
            nicknameField.error = "You must set a nickname if you want to publish your score"
            return
        }

        gamePreferences.edit()
                .putString("game_nickname_preferences_key", nickname)
                .apply()

        // Logs the stored high score, which onCreate has just replaced with this game's score
        // before showing the popup.
        logEventHandler.logHighScore(nickname, gamePreferences.getInt("game_high_score_preferences_key", 0))
        resetButtons()
    }

    private fun showSendPopup() {
        retryButton.isEnabled = false
        exitButton.isEnabled = false
        // Prefills the last saved nickname, or nothing on first use; inserting at position 0
        // places it before any text already in the field.
        nicknameField.text.insert(0, gamePreferences.getString("game_nickname_preferences_key", ""))
        sendScorePopup.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so logEventHandler is set before any listener can
        // use it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_over)
        bindListeners()
        // The preferences must be assigned before the score check below and before showSendPopup
        // reads them.
        gamePreferences = getSharedPreferences("game_preferences", Context.MODE_PRIVATE)

        val extras = intent.extras
        // Without extras, the score and best-score views keep whatever the layout defines.
        if (extras != null) {
            val score = extras.getInt("game_score_intent_key")
            scoreView.text = score.toString()
            val highScore = gamePreferences.getInt("game_high_score_preferences_key", 0)

            // With a stored best of 40, a score of 55 stores 55 and shows the new-high-score
            // label. A score of 40 is not greater, so the best-score line shows 40.
            if (score > highScore) {
                gamePreferences.edit()
                    .putInt("game_high_score_preferences_key", score)
                    .apply()
                newHighScoreView.visibility = View.VISIBLE
                bestScoreView.visibility = View.GONE
                showSendPopup()
            } else {
                bestScoreView.text = getString(R.string.game_best_score, highScore)
            }
        }
    }

    @Inject
    lateinit var logEventHandler: AssistantEventLogEventHandler

    companion object
}
