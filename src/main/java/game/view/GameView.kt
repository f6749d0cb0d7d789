/*
 * Runs and draws a game on an Android view. At construction it loads twelve bird frames and the
 * pipe bitmaps, reads the display size and builds a GameLogic from those sizes. Each onDraw moves
 * either the bird or the whole game forward, draws the pipes, score, player name and current bird
 * frame, then posts its own invalidate so drawing repeats. When the bird crashes or drops below
 * the screen, it sends the score to GameOverActivity and finishes the activity. A tap while not
 * playing restarts the game.
 */
package game.view

import logic.GameLogic
import model.Pipe
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.game.activities.GameOverActivity

/*****
 *
 * Game view, implementation of the game itself, responsible for
 * display, interaction with use and everything else
 *
 */

class GameView(context: Context) : View(context) {
    /**
     * Returns true only if both sides reach the threshold: 1080x2340 passes, while 720x1280 fails
     * on width.
     */
    companion object ScreenSizeChecker{
        fun isLargeScreen(activity: Activity):Boolean{
            //Get the screen size
            val display = activity.windowManager.defaultDisplay
            val screenSize = Point()
            display.getSize(screenSize)
            val screenHeight = screenSize.y
            val screenWidth = screenSize.x
            //Define a threshold for the game to be played on bigger screens
            val targetHeight = 1400
            val targetWidth = 800
            return screenWidth >= targetWidth && screenHeight >= targetHeight
        }
    }
    /**
     * Both flags are set only in onDraw's first branch and nothing in this class clears them, so
     * the fall check runs at most once per view.
     */
    private var handled = false
    private var crashed = false
    /**
     * Built once; the score extra is added only at game over.
     */
    private val gameOverIntent = Intent(context, GameOverActivity::class.java)
    private val matrix = Matrix()

    private val scorePaint = Paint()
    private val namePaint = Paint()

    private val textSize = context.resources.getDimension(R.dimen.game_text_size_medium)
    private val textColor = context.getColor(R.color.game_text_color)

    /**
     * Keys 0 to 11 hold the bird frames, each scaled to 159x102; bird().frameIndex() must stay in
     * that range or the lookup in onDraw throws.
     */
    private val frameBitmaps = mutableMapOf<Int, Bitmap>()

    /**
     * Init blocks and property initializers run in declaration order, so this block must stay
     * above flippedPipeEnd, which needs the matrix, and above the second init block, which reads
     * frameBitmaps[0].
     */
    init {
        // Mirrors the pipe end vertically
        matrix.setScale(1f, -1f);
        frameBitmaps[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_0), 159, 102, true)
        frameBitmaps[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_1), 159, 102, true)
        frameBitmaps[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_2), 159, 102, true)
        frameBitmaps[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_3), 159, 102, true)
        frameBitmaps[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_4), 159, 102, true)
        frameBitmaps[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_5), 159, 102, true)
        frameBitmaps[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_6), 159, 102, true)
        frameBitmaps[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_7), 159, 102, true)
        frameBitmaps[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_8), 159, 102, true)
        frameBitmaps[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_9), 159, 102, true)
        frameBitmaps[10] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_10), 159, 102, true)
        frameBitmaps[11] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_vav_fly_11), 159, 102, true)
    }
    private val pipeBitmap: Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_pipe), 160, 1000, true)
    private val pipeEndBitmap: Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.game_pipe_end), 160, 160, true)
    /**
     * The pipe end mirrored by matrix, used as the cap of the lower pipe.
     */
    private val flippedPipeEnd = Bitmap.createBitmap(pipeEndBitmap, 0, 0, pipeEndBitmap.width, pipeEndBitmap.height, matrix, true)

    //Get screen size
    private val screenWidth: Int
    /**
     * Filled from the display in the second init block; drawPipe reads screenHeight to decide on
     * extra pipe pieces.
     */
    private val screenHeight: Int

    private val game: GameLogic

    /**
     * The upper pipe ends at bottomY with its cap, and the lower pipe starts at topY with the
     * mirrored cap. With pipe bodies of 1000 and caps of 160, the upper cap spans bottomY-160 to
     * bottomY and its body spans 1160 to 160 above bottomY.
     */
    private  fun drawPipe(canvas: Canvas, pipe: Pipe)
    {
        //Up pipe
        canvas.drawBitmap(pipeBitmap, pipe.x(), pipe.bottomY() - pipeBitmap.height - pipeEndBitmap.height, null)
        canvas.drawBitmap(pipeEndBitmap, pipe.x(), pipe.bottomY() - pipeEndBitmap.height, null)

        //Down pipe
        canvas.drawBitmap(flippedPipeEnd, pipe.x(),  pipe.topY(), null)
        canvas.drawBitmap(pipeBitmap, pipe.x(),  pipe.topY() + pipeEndBitmap.height, null)

        //draw endless pipe if the screen is not filled yet
        //up
        if(pipe.bottomY() > pipeBitmap.height + pipeEndBitmap.height)
            // With bottomY 1500, the first body starts at 340, so a second body is drawn from -660
            // to 340 to reach the top edge.
            canvas.drawBitmap(pipeBitmap, pipe.x(), pipe.bottomY() - (pipeBitmap.height) * 2 - pipeEndBitmap.height, null)
        //down
        if(pipe.topY() + pipeEndBitmap.height + pipeBitmap.height < screenHeight)
            // With topY 900 and screenHeight 2400, the first body ends at 2060, so a second body
            // covers 2060 to 3060.
            canvas.drawBitmap(pipeBitmap, pipe.x(), pipe.topY() + (pipeBitmap.height) + pipeEndBitmap.height, null)
    }

    fun startGame(){ game.start()}
    fun stopGame(){ game.stop()}

    /**
     * The context must be an Activity, or the cast throws. GameLogic receives 159, 102, 160, 160
     * and 11 from the scaled bitmaps.
     */
    init {
        //Create game logic
        //Get screen width and height
        val display = (context as Activity).windowManager.defaultDisplay
        val size = Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        //Construct game model and get screen sizes
            game = GameLogic(screenWidth, screenHeight, frameBitmaps[0]!!.width.toFloat(), frameBitmaps[0]!!.height.toFloat(), pipeEndBitmap.height.toFloat(), pipeEndBitmap.height.toFloat(), frameBitmaps.size-1)

        background = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.game_background)

        //Score is drawn right-aligned, the name left-aligned
        scorePaint.textSize = textSize
        scorePaint.textAlign = Paint.Align.RIGHT
        scorePaint.color = textColor
        namePaint.textSize = textSize
        namePaint.textAlign = Paint.Align.LEFT
        namePaint.color = textColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Delay before the next redraw: 20 ms normally, 500 ms on the frame where the fall starts.
        var frameDelay = 20L
        if(game.isPlaying() && !handled) {
            val currentY = game.bird().y()
            val botImage = frameBitmaps[0]!!
            // Check whether the bird is still above the bottom of the screen
            val willHitBoundary = currentY + botImage.height < screenHeight

            if (willHitBoundary) {
                // Hold this frame briefly before the fall continues
                frameDelay = 500L

                // Set handled to true to prevent double falling
                handled = true;
                // Perform the fall
                game.bird().fall();
            } else {
                // Set crashed to true if hitting the boundary
                handled = true;
                crashed = true;
            }
        }

        if(game.isPlaying()) {
            // A crash, or a bird whose top is at or below the screen bottom, ends the game here.
            if (game.bird().y() < screenHeight && handled && !crashed) {
                game.bird().update();
            } else {
                gameOverIntent.putExtra("game_score_intent_key", game.score())
                context.startActivity(gameOverIntent)
                (context as Activity).finish()
                // Returning before postDelayed stops the redraw loop.
                return
            }
        }
        else
            game.update();

        //Draw pipes
        for(pipe in game.pipes())
            drawPipe(canvas, pipe)
        //draw score
        canvas.drawText("${game.score()}", screenWidth - 50.0f, textSize + 50.0f, scorePaint)
        //draw name
        canvas.drawText(game.player().name, 50.0f, textSize + 50f, namePaint)
        //draw bird
        //select propper frame
        val image = frameBitmaps[game.bird().frameIndex()]
        canvas.drawBitmap(image!!, game.bird().x(), game.bird().y(), null)
        //Invalidate to call onDraw() again
        handler.postDelayed( { this@GameView.invalidate() } , frameDelay)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Handle touch event
        super.onTouchEvent(event)
        // Only ACTION_DOWN is consumed and turned into a click; every other action returns false.
        if(event.action == MotionEvent.ACTION_DOWN)
        {
            performClick()
            return true
        }
        return false
    }

    override fun performClick() : Boolean{
        super.performClick()
        // A click only restarts when no game is running; during play it does nothing beyond
        // super's listeners.
        if(!game.isPlaying())
            game.restart()
        return true
    }

}
