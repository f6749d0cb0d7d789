package logic

import model.Bird
import model.Pipe
import model.Player
import java.util.Random

/**
 * The rules of the game, one [update] per frame: the bird (of [birdWidth] x [birdHeight]) flies
 * through pairs of pipes ([pipeWidth] wide, ends [pipeEndHeight] high) coming in from the right;
 * each tap ([restart]) sets it climbing, gravity pulls it down. Each pipe passed scores one point.
 * Touching a pipe or the ground ends the run: from then on [isPlaying] is true while the crash
 * plays out (the view lets the bird fall and then shows the score).
 * [stop] pauses the game and [start] resumes it; before the first tap the bird hovers.
 */
class GameLogic(
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val birdWidth: Float,
    private val birdHeight: Float,
    private val pipeWidth: Float,
    private val pipeEndHeight: Float,
    maxFrameIndex: Int,
    private val random: Random = Random(),
) {
    private val bird = Bird(screenWidth / 4f, (screenHeight - birdHeight) / 2, maxFrameIndex)
    private val player = Player("Player")
    private val pipes = mutableListOf<Pipe>()
    private val gapHeight = birdHeight * 3.5f
    private val pipeDistance = screenWidth / 2f + pipeWidth
    private var score = 0
    private var running = false
    private var flying = false
    private var crashed = false

    fun bird(): Bird = bird

    fun player(): Player = player

    fun pipes(): List<Pipe> = pipes

    fun score(): Int = score

    /** True once the bird has crashed. */
    fun isPlaying(): Boolean = crashed

    fun start() {
        running = true
    }

    fun stop() {
        running = false
    }

    /** A tap: the first one starts the run, each one sets the bird climbing again. */
    fun restart() {
        if (crashed) return
        flying = true
        bird.flap()
    }

    fun update() {
        if (!running || crashed) return
        if (!flying) {
            bird.animate()
            return
        }
        bird.update()
        if (bird.y() < 0) {
            bird.moveTo(0f)
        }
        movePipes()
        if (bird.y() + birdHeight >= screenHeight || pipes.any { hits(it) }) {
            crashed = true
        }
    }

    private fun movePipes() {
        pipes.forEach { it.moveBy(-PIPE_SPEED) }
        pipes.removeAll { it.x() + pipeWidth < 0 }
        if (pipes.isEmpty() || pipes.last().x() <= screenWidth - pipeDistance) {
            pipes.add(newPipe(screenWidth.toFloat()))
        }
        for (pipe in pipes) {
            if (!pipe.passed && pipe.x() + pipeWidth < bird.x()) {
                pipe.passed = true
                score++
            }
        }
    }

    private fun newPipe(x: Float): Pipe {
        val lowest = screenHeight - pipeEndHeight - gapHeight
        val range = (lowest - pipeEndHeight).coerceAtLeast(1f)
        val gapTop = pipeEndHeight + random.nextFloat() * range
        return Pipe(x, gapTop, gapTop + gapHeight)
    }

    private fun hits(pipe: Pipe): Boolean {
        val overlapsX = bird.x() + birdWidth > pipe.x() && bird.x() < pipe.x() + pipeWidth
        return overlapsX && (bird.y() < pipe.bottomY() || bird.y() + birdHeight > pipe.topY())
    }

    private companion object {
        const val PIPE_SPEED = 8f
    }
}
