package notice

import android.content.SharedPreferences

/**
 * An important notice for the user (null text: none). Reading it is remembered per text, so a new
 * text is unread again.
 */
class UserNotice(private val text: String?, private val preferences: SharedPreferences) {

    fun getText(): String? = text

    fun hasNotice(): Boolean = !text.isNullOrEmpty()

    fun isUnread(): Boolean = hasNotice() && preferences.getString(READ_NOTICE_KEY, null) != text

    fun markAsRead() {
        preferences.edit().putString(READ_NOTICE_KEY, text).apply()
    }

    private companion object {
        const val READ_NOTICE_KEY = "ch.evvarix.nfcapp.read_user_notice"
    }
}
