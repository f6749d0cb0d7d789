package ch.evvarix.nfcapp.game.activities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import apprun.AppRun
import apprun.CloudApp
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity
import ch.evvarix.nfcapp.ui.activities.SettingsActivity
import game.view.GameView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The game behind the release code screen, and its high score published to the cloud's event log. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudApp::class, qualifiers = "w411dp-h891dp-xxhdpi")
class GameTest {

    @After
    fun tearDown() = AppRun.closeCloud()

    /**
     * Plays the game as a player would: a tap whenever the bird sinks to the lower edge of the next
     * gap (seen on the drawn frame), until [pipes] pipes are passed; then the bird falls.
     */
    private fun play(game: GameActivity, pipes: Int): GameOverActivity {
        val view = game.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as GameView
        var birdX = 0f
        var birdBottom = 0f
        var score = 0
        val pipeEnds = mutableListOf<Pair<Float, Float>>()
        val frame = object : Canvas() {
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
                if (bitmap.width == 159) { birdX = left; birdBottom = top + bitmap.height }
                if (bitmap.width == 160 && bitmap.height == 160) pipeEnds.add(left to top)
            }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                text.toIntOrNull()?.let { score = it }
            }
        }
        view.performClick()
        repeat(5000) {
            pipeEnds.clear()
            view.draw(frame)
            if (shadowOf(game).peekNextStartedActivity() != null) return AppRun.open(game, GameOverActivity::class.java).get()
            // each pipe draws its upper end, then its lower one, whose top is the gap's lower edge
            val gapBottom = pipeEnds.chunked(2).firstOrNull { it[0].first + 160 >= birdX }?.get(1)?.second
                ?: (game.resources.displayMetrics.heightPixels / 2f)
            if (score < pipes && birdBottom > gapBottom - 40) view.performClick()
        }
        throw AssertionError("the game did not end")
    }

    @Test
    fun theGameCodeOpensTheGameAndOnlyAHigherScoreIsStoredAndPublishedUnderANickname() {
        val cloud = CloudApp.cloud.apply { addUser("anna@example.org", "right") }
        AppRun.login(Robolectric.buildActivity(AssistantScanActivity::class.java).setup().get(), "anna@example.org", "right")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.settingsFragment.findPreference<androidx.preference.Preference>("ch.evvarix.nfcapp.release_codes")!!.performClick()
        val codes = AppRun.open(settings, ReleaseCodeSettingsActivity::class.java).get()

        // the release code screen hands every entered code to the game first
        val input = codes.findViewById<EditText>(R.id.releaseCodeEditText)
        input.setText("1234")
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(codes).peekNextStartedActivity())
        input.setText("VAV-FLY")
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val game = AppRun.open(codes, GameActivity::class.java).get()

        // one pipe passed, then the crash: a new high score, stored, and published once a nickname is given
        val over = play(game, 1)
        assertTrue(game.isFinishing)
        assertEquals("1", over.findViewById<TextView>(R.id.game_score).text.toString())
        assertEquals(1, over.getSharedPreferences("game_preferences", Context.MODE_PRIVATE).getInt("game_high_score_preferences_key", 0))
        assertEquals(View.VISIBLE, over.findViewById<View>(R.id.game_send_high_score_popup).visibility)
        assertFalse(over.findViewById<Button>(R.id.game_retry_button).isEnabled)
        over.findViewById<Button>(R.id.game_publish_high_score).performClick()
        assertEquals(View.VISIBLE, over.findViewById<View>(R.id.game_send_high_score_popup).visibility)
        over.findViewById<EditText>(R.id.game_nickname).setText("Ann")
        over.findViewById<Button>(R.id.game_publish_high_score).performClick()
        assertTrue(AppRun.idleUntil { cloud.received("logs/").any { it.body.contains("EASTER_EGG_HIGH_SCORE") } })
        val published = cloud.received("logs/").filter { it.body.contains("EASTER_EGG_HIGH_SCORE") }
        assertEquals(1, published.size)
        assertTrue(published[0].body, published[0].body.contains("Ann"))
        assertEquals(View.GONE, over.findViewById<View>(R.id.game_send_high_score_popup).visibility)
        assertTrue(over.findViewById<Button>(R.id.game_retry_button).isEnabled)

        // the next run crashes at once: a lower score is no new high score
        over.findViewById<Button>(R.id.game_retry_button).performClick()
        val next = play(AppRun.open(over, GameActivity::class.java).get(), 0)
        assertEquals("Best score: 1", next.findViewById<TextView>(R.id.game_best_score).text.toString())
        assertEquals(View.GONE, next.findViewById<View>(R.id.game_send_high_score_popup).visibility)
    }
}
