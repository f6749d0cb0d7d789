package app.cloud.store

import com.raizlabs.android.dbflow.sql.language.SQLite
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter

class UserRepository : EntityStore() {

    fun getAllUsers(): List<CloudUser> {
        return SQLite.select()
            .from(CloudUser::class.java)
            .queryList()
    }

    fun getFirstUser(): CloudUser? {
        return SQLite.select()
            .from(CloudUser::class.java)
            .orderBy(CloudUserAdapter.LAST_LOGIN, false)
            .querySingle()
    }

    /**
     * Drops the tokens of every stored user, so nobody stays logged in; the users stay stored
     * (their queued requests are still found by them). The two updates run independently.
     */
    fun removeStaleUsers() {
        SQLite.update(CloudUser::class.java)
            .set(CloudUserAdapter.ACCESS_TOKEN.eq(null))
            .execute()
        SQLite.update(CloudUser::class.java)
            .set(CloudUserAdapter.REFRESH_TOKEN.eq(null))
            .execute()
    }

    fun setCurrentUser(user: CloudUser) {
        removeStaleUsers()
        save(user)
    }

    companion object {
        /**
         * A null user, or one whose id is null, is neither real nor technical; "default" marks
         * the technical user.
         */
        fun isRealUser(user: CloudUser?): Boolean {
            return user != null && user.id != null && user.id != "default"
        }

        /**
         * A real user with a session (an access token).
         */
        fun isValid(user: CloudUser?): Boolean {
            return isRealUser(user) && user!!.accessToken != null
        }

        fun isTechnicalUser(user: CloudUser?): Boolean {
            return user?.let { it.id == "default" } ?: false
        }
    }
}
