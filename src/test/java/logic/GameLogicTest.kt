package logic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Random

class GameLogicTest {

    /** Every gap at the same height: the middle of the screen. */
    private val middle = object : Random() {
        override fun nextFloat() = 0.5f
    }

    // the sizes GameView hands over on a 1080 x 1920 screen
    private val game = GameLogic(1080, 1920, 159f, 102f, 160f, 160f, 11, middle).apply { start() }

    @Test
    fun eachPipePassedScoresAndTouchingOneEndsTheRun() {
        game.update()
        assertTrue(game.pipes().isEmpty()) // the bird hovers until the first tap
        game.restart()
        repeat(400) {
            // keep the bird in the gap
            if (game.bird().y() + 102 > game.pipes().firstOrNull()?.topY()?.minus(40) ?: 1100f) game.restart()
            game.update()
        }
        assertFalse(game.isPlaying())
        assertEquals(4, game.score())

        game.stop()
        val x = game.pipes().first().x()
        game.update()
        assertEquals(x, game.pipes().first().x()) // paused

        game.start()
        var frames = 0
        while (!game.isPlaying() && frames++ < 200) game.update()
        assertTrue(game.isPlaying()) // without taps the bird hits a pipe or the ground
        val score = game.score()
        game.restart()
        game.update()
        assertEquals(score, game.score()) // a crashed run stays over
    }
}
