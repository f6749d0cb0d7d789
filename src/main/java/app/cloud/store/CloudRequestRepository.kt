/*
 * Reads and removes queued cloud requests through DBFlow queries on top of EntityStore.
 * findForUser splits request types into those tied to a user and those that are not. User-tied
 * requests are found through every stored user that shares the given user's email or id. The rest
 * are read regardless of user, and the two lists are merged by timestamp. Removal goes through
 * saveWithLogging, which may log the request first, or through deleteRequest.
 */
package app.cloud.store

import com.raizlabs.android.dbflow.sql.language.SQLite
import app.connection.CloudEventLoggingSettings
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType
import ch.evvarix.nfcapp.cloud.CloudRequestTable
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter
import com.google.common.collect.Lists
import java.util.Comparator

class CloudRequestRepository(private val eventHandler: CloudRequestEventLogger) : EntityStore() {

    /**
     * True marks types whose requests belong to a user. The when is exhaustive, so a new
     * RequestType must be classified here before the code compiles.
     */
    private fun isStorable(type: RequestType): Boolean {
        return when (type) {
            RequestType.DEVICE_DATA,
            RequestType.GEN_REPORT,
            RequestType.BROKERED_NETWORK_INFORMATION -> true
            RequestType.EVENT_LOG_MESSAGE -> false
        }
    }

    private fun <T : CloudRequest> queryByTypes(clazz: Class<T>, types: List<RequestType>): List<T> {
        // An empty type list returns early, so no query is run with an empty IN clause.
        if (types.isEmpty()) return emptyList()
        return SQLite.select()
            .from(clazz)
            .where(CloudRequestTable.typeProperty.`in`(types))
            .queryList()
    }

    private fun <T : CloudRequest> queryForUser(user: CloudUser?, clazz: Class<T>, types: List<RequestType>?): List<T> {
        if (user == null) return emptyList()
        // A null types list means no type filter, but an empty list means nothing can match.
        if (types?.isEmpty() == true) return emptyList()

        // Matching on email or id also finds requests stored under another user row with the same
        // email.
        val usersForEmail = SQLite.select()
            .from(CloudUser::class.java)
            .where(CloudUserAdapter.EMAIL.eq(user.email))
            .or(CloudUserAdapter.ID.eq(user.id))
            .queryList()
        val userIdsForEmail = Lists.transform(usersForEmail) { it?.id }
        var query = SQLite.select()
            .from(clazz)
            .where(CloudRequestTable.userIdProperty.`in`(userIdsForEmail))
        // The type condition is added only when types were given; otherwise every type for those
        // users is returned.
        types?.also { query = query.and(CloudRequestTable.typeProperty.`in`(types)) }
        return query
            .orderBy(CloudRequestTable.timestampProperty, true)
            .queryList()
    }

    fun saveWithLogging(cloudRequest: CloudRequest, settings: CloudEventLoggingSettings) {
        // The request leaves the queue; its last state is logged first, and only when logging is
        // enabled. (Every caller removes the request: cleanup, size cap, upload done, logout.)
        if (settings.enabled) eventHandler.logRequestEvent(cloudRequest, settings.context)
        super.delete(cloudRequest)
    }

    @JvmOverloads
    fun <T : CloudRequest> findForUser(user: CloudUser?, clazz: Class<T>, type: RequestType? = null): List<T> {
        val types = if (type != null) listOf(type) else null
        // Only a query for the base class mixes in non-user requests. For a subclass, every type,
        // including EVENT_LOG_MESSAGE, is filtered by user.
        if (clazz == CloudRequest::class.java) {
            val requestTypes = types ?: RequestType.values().toList() // otherwise all types
            val partitions = requestTypes.partition { isStorable(it) }
            val storableTypes = partitions.first
            val nonStorableTypes = partitions.second
            val storableRequests = queryForUser<T>(user, clazz, storableTypes)
            val nonStorableRequests = queryByTypes<T>(clazz, nonStorableTypes)
            // Each list is sorted on its own, so the merge must be re-sorted. For example, user
            // requests at 5 and 9 plus an event log at 7 come back as 5, 7, 9.
            return (storableRequests + nonStorableRequests).sortedWith(CloudRequestTimestampComparator())
        }
        return queryForUser(user, clazz, types)
    }

    fun deleteRequest(cloudRequest: CloudRequest) {
        super.delete(cloudRequest)
    }
}

/**
 * Orders requests by ascending timestamp; compareValues puts a null timestamp before any value.
 */
private class CloudRequestTimestampComparator : Comparator<CloudRequest> {
    override fun compare(lhs: CloudRequest, rhs: CloudRequest): Int {
        return compareValues(lhs.timestamp, rhs.timestamp)
    }
}
