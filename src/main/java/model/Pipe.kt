package model

/**
 * One pair of pipes of the game: the upper pipe ends at [bottomY], the lower one starts at [topY];
 * the bird passes through the gap between the two. [x] is the left edge of both.
 */
class Pipe(private var x: Float, private val bottomY: Float, private val topY: Float) {
    /** Set once the bird has passed this pipe, so that it is scored only once. */
    var passed = false

    fun x(): Float = x

    fun bottomY(): Float = bottomY

    fun topY(): Float = topY

    fun moveBy(dx: Float) {
        x += dx
    }
}
