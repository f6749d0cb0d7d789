package model

/**
 * The bird of the game: a fixed [x], a height [y] (top edge) that changes with its vertical speed,
 * and the wing animation frame (0..[maxFrameIndex]).
 */
class Bird(private val x: Float, private var y: Float, private val maxFrameIndex: Int) {
    private var speed = 0f
    private var frame = 0
    private var falling = false

    fun x(): Float = x

    fun y(): Float = y

    fun frameIndex(): Int = frame

    /** Starts a climb. */
    fun flap() {
        speed = -FLAP_SPEED
    }

    /** After a crash: the wings stop and the bird drops from rest. */
    fun fall() {
        falling = true
        speed = 0f
        frame = 0
    }

    /** One frame: gravity acts on the speed, the speed on the height; the wings beat unless falling. */
    fun update() {
        speed += GRAVITY
        y += speed
        if (!falling) {
            animate()
        }
    }

    /** Only the wings move (before the run starts). */
    fun animate() {
        frame = if (frame >= maxFrameIndex) 0 else frame + 1
    }

    fun moveTo(newY: Float) {
        y = newY
        speed = 0f
    }

    private companion object {
        const val GRAVITY = 1.5f
        const val FLAP_SPEED = 22f
    }
}
