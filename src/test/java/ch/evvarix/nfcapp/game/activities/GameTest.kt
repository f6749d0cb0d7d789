package ch.evvarix.nfcapp.game.activities

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity
import ch.evvarix.nfcapp.ui.activities.ScreenTestApp
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import game.view.GameView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Stands for the app's DI component: injects GameOverActivity with a handler that records the published scores. */
class GameTestApplication : Application(), HasAndroidInjector {
    val published = mutableListOf<Pair<String, Int>>()

    override fun androidInjector() = AndroidInjector<Any> { target ->
        (target as GameOverActivity).logEventHandler = object : AssistantEventLogEventHandler {
            override fun logHighScore(nickname: String, highScore: Int) {
                published.add(nickname to highScore)
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = GameTestApplication::class, qualifiers = "w411dp-h891dp-xxhdpi")
class GameTest {

    @Test
    @Config(application = ScreenTestApp::class)
    fun gameCodeOpensTheGameAndACrashEndsItWithTheScore() {
        // the release code screen hands every entered code to the game first
        val codes = Robolectric.buildActivity(ReleaseCodeSettingsActivity::class.java).setup().get()
        val input = codes.findViewById<EditText>(R.id.releaseCodeEditText)
        input.setText("1234")
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(codes).nextStartedActivity)
        input.setText("VAV-FLY")
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val gameIntent = shadowOf(codes).nextStartedActivity
        assertEquals(GameActivity::class.java.name, gameIntent.component!!.className)

        val game = Robolectric.buildActivity(GameActivity::class.java, gameIntent).setup().get()
        val view = game.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as GameView
        val canvas = Canvas()
        // one tap starts the run; without further taps the bird drops to the ground
        view.performClick()
        var gameOver: Intent? = null
        for (frame in 0 until 500) {
            view.draw(canvas)
            gameOver = shadowOf(game).nextStartedActivity
            if (gameOver != null) break
        }
        assertEquals(GameOverActivity::class.java.name, gameOver!!.component!!.className)
        assertEquals(0, gameOver.getIntExtra("game_score_intent_key", -1))
        assertTrue(game.isFinishing)
    }

    @Test
    fun onlyAHigherScoreIsStoredAndPublishedUnderANickname() {
        val app = org.robolectric.RuntimeEnvironment.getApplication() as GameTestApplication
        val over = gameOver(5)
        assertEquals(5, app.getSharedPreferences("game_preferences", Context.MODE_PRIVATE).getInt("game_high_score_preferences_key", 0))
        assertEquals(View.VISIBLE, over.findViewById<View>(R.id.game_send_high_score_popup).visibility)
        assertFalse(over.findViewById<Button>(R.id.game_retry_button).isEnabled)

        // no nickname: nothing is published and the popup stays
        over.findViewById<Button>(R.id.game_publish_high_score).performClick()
        assertTrue(app.published.isEmpty())
        over.findViewById<EditText>(R.id.game_nickname).setText("Ann")
        over.findViewById<Button>(R.id.game_publish_high_score).performClick()
        assertEquals(listOf("Ann" to 5), app.published)
        assertEquals(View.GONE, over.findViewById<View>(R.id.game_send_high_score_popup).visibility)
        assertTrue(over.findViewById<Button>(R.id.game_retry_button).isEnabled)

        // an equal score is no new high score
        val next = gameOver(5)
        assertEquals("Best score: 5", next.findViewById<TextView>(R.id.game_best_score).text.toString())
        assertEquals(View.GONE, next.findViewById<View>(R.id.game_send_high_score_popup).visibility)
    }

    private fun gameOver(score: Int): GameOverActivity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), GameOverActivity::class.java)
            .putExtra("game_score_intent_key", score)
        return Robolectric.buildActivity(GameOverActivity::class.java, intent).setup().get()
    }
}
