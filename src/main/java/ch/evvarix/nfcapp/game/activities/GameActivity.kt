/*
 * Hosts a GameView as the whole screen and ties the game to the activity lifecycle, starting it on
 * every resume and stopping it on every pause.
 */
package ch.evvarix.nfcapp.game.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import converter.ConverterId
import game.view.GameView

class GameActivity : Activity() {
    private lateinit var gameView: GameView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameView = GameView(this)
        setContentView(gameView)
    }

    override fun onPause() {
        super.onPause()
        gameView.stopGame()
    }

    override fun onResume() {
        super.onResume()
        gameView.startGame()
    }

    companion object {
        /**
         * Starts the activity only when both ConverterId.getInstance(code) and
         * GameView.isLargeScreen(caller) return true, and returns whether it was started.
         */
        fun startIfAllowed(code: String, caller: Activity): Boolean {
            return if (ConverterId.getInstance(code) && GameView.isLargeScreen(caller)) {
                caller.startActivity(Intent(caller, GameActivity::class.java))
                true
            } else {
                false
            }
        }
    }
}
