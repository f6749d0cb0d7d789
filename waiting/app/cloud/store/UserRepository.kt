package app.cloud.store

import com.raizlabs.android.dbflow.sql.language.SQLite
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter

class UserRepository : EntityStore() {

    fun getAllUsers(): List<CloudUser> {
        return SQLite.c()
            .a(CloudUser::class.java)
            .q()
    }

    fun getFirstUser(): CloudUser? {
        return SQLite.c()
            .a(CloudUser::class.java)
            .u(CloudUserAdapter.LAST_LOGIN, false)
            .r()
    }

    /**
     * A user with either token null is deleted; the two deletes run independently.
     */
    fun removeStaleUsers() {
        SQLite.e(CloudUser::class.java)
            .a(CloudUserAdapter.ACCESS_TOKEN.a(null))
            .f()
        SQLite.e(CloudUser::class.java)
            .a(CloudUserAdapter.REFRESH_TOKEN.a(null))
            .f()
    }

    fun setCurrentUser(user: CloudUser) {
        removeStaleUsers()
        delete(user)
    }

    companion object {
        /**
         * A null user, or one whose d() is null, is neither real nor technical; "default" marks
         * the technical user.
         */
        fun isRealUser(user: CloudUser?): Boolean {
            return user != null && user.d() != null && user.d() != "default"
        }

        fun isTechnicalUser(user: CloudUser?): Boolean {
            return user?.let { it.d() == "default" } ?: false
        }
    }
}
