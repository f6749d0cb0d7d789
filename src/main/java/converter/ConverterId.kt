package converter

/**
 * The code that opens the hidden game when entered as a release code (GameActivity.startIfAllowed).
 */
object ConverterId {
    private const val GAME_CODE = "vav-fly"

    @JvmStatic
    fun getInstance(code: String): Boolean = code.trim().equals(GAME_CODE, ignoreCase = true)
}
