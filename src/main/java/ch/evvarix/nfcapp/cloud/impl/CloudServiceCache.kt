package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEnvironment
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import app.device.config.AppInstanceId
import okhttp3.Interceptor
import retrofit2.Retrofit
import app.json.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * This class provides basic services to cache and create cloud API connectors.
 */
abstract class CloudServiceCache<T> {

    /**
     * Wraps the nullable ID so that `null` is a usable cache key. All null keys are equal and hash
     * to 0.
     */
    private class CorrelationIdKey(private val correlationId: AppInstanceId?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CorrelationIdKey) return false

            if (correlationId != other.correlationId) return false

            return true
        }

        override fun hashCode(): Int {
            return correlationId?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "CorrelationIdKey(correlationId=$correlationId)"
        }
    }

    /**
     * A cache of service instances.
     */
    private val clientCache = mutableMapOf<CorrelationIdKey, T>()


    /**
     * Creates an instance of a web service client that uses the specified [correlationId] to fill the HTTP header of the requests.
     * @param correlationId the unique identifier or `null` if requests sent through the service instance should not
     * contain a correlation ID.
     * @return the instance of a service.
     */
    protected abstract fun createService(correlationId: AppInstanceId?): T


    /**
     * Builds List of interceptors passed to intialize an OkHttpClient.
     *
     * @param authInterceptor used for authentication.
     * @param correlationId optional unique identifier.
     * @return a list of interceptors.
     */
    protected fun buildInterceptors(authInterceptor: Interceptor?,
                                    correlationId: AppInstanceId?): List<Interceptor?> {
        // A null auth interceptor is dropped, and the correlation interceptor is added only for a
        // non-null ID. The result never contains null. Auth comes first.
        return listOfNotNull(authInterceptor, if (correlationId != null) CorrelationIdInterceptor(correlationId) else null)
    }

    /**
     * Builds an instance of an API adapter class.
     *
     * @param url the API URL.
     * @param serviceClass the API class.
     * @param interceptors contains a list of interceptors that should be inserted.
     * @param cloudEnvironment defines general properties of the cloud.
     * @return the implementation of the REST API.
     */
    protected fun <S> buildService(url: String,
                                   serviceClass: Class<S>,
                                   interceptors: List<Interceptor?>,
                                   cloudEnvironment: CloudEnvironment): S {

        val path = if (!url.endsWith("/")) "$url/" else url
        val httpClientBuilder = HttpClientFactory().buildHttpClient(interceptors.filterNotNull(), cloudEnvironment)

        val objectMapper = ObjectMapper()
        // Private fields are (de)serialized without getters, and unknown JSON properties are
        // ignored.
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        // Retrofit uses the first factory that accepts a type, so strings and primitives go to the
        // scalars converter before Jackson.
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(path)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .client(httpClientBuilder)

        return retrofitBuilder.build().create(serviceClass)
    }

    /**
     * Returns a cached instance of an API adapter class for the specified correlation ID or creates a new instance.
     * @param correlationId the unique identifier or `null`.
     * @return the implementation of the REST API.
     */
    @Synchronized
    fun getService(correlationId: AppInstanceId?): T {
        // Synchronized, so the lookup and the creation are atomic. The same correlation ID gets
        // the same instance until clearCache.
        val key = CorrelationIdKey(correlationId)
        var service = clientCache[key]
        if (service == null) {
            // keep at most five cached services
            if (clientCache.size == 5) {
                // mutableMapOf keeps insertion order, so keys.last() is the most recently added
                // key.
                clientCache.keys.last().let { clientCache.remove(it) }
            }
            service = createService(correlationId)
            clientCache[key] = service
        }
        return service!!
    }

    /**
     * Shares the lock with getService, so clearing never interleaves with a lookup.
     */
    @Synchronized
    protected fun clearCache() {
        clientCache.clear()
    }

}
