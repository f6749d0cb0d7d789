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
     * A user with either token null is deleted; the two deletes run independently.
     */
    fun removeStaleUsers() {
        SQLite.delete(CloudUser::class.java)
            .where(CloudUserAdapter.ACCESS_TOKEN.isNull())
            .execute()
        SQLite.delete(CloudUser::class.java)
            .where(CloudUserAdapter.REFRESH_TOKEN.isNull())
            .execute()
    }

    fun setCurrentUser(user: CloudUser) {
        removeStaleUsers()
        delete(user)
    }

    companion object {
        /**
         * A null user, or one whose id is null, is neither real nor technical; "default" marks
         * the technical user.
         */
        fun isRealUser(user: CloudUser?): Boolean {
            return user != null && user.id != null && user.id != "default"
        }

        fun isTechnicalUser(user: CloudUser?): Boolean {
            return user?.let { it.id == "default" } ?: false
        }
    }
}
