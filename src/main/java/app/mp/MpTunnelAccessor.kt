/*
 * Reads and writes device configuration properties, and raw memory blocks, over an MP tunnel taken
 * from the connector. Writes take MP-writable properties up to the first one that closes the NFC
 * connection, send them in fail-fast mode, then wait for the delay the request factory supplies.
 * Reads take MP-accessible properties and either make one transceive pass or repeat passes over
 * what is left, applying each batch of responses to the configuration. Property failures leave as
 * PartialWriteException carrying completed properties, missing properties and a remedy hint, while
 * memory-block reads raise DeviceException.
 */
package app.mp

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException
import app.connection.ConfigurationException
import app.connection.DeviceMemoryAccess
import app.connection.NfcSettings
import app.connection.PartialWriteException
import app.connection.PropertyError
import app.device.config.DeviceConfiguration
import app.maintenance.ActuatorMaintenance
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import com.google.common.util.concurrent.Uninterruptibles
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MpTunnelAccessor(private val mpTunnelHelper: DeviceConnector, private val mpRequestFactory: MpPropertyAccessor, private val actuatorMaintenance: ActuatorMaintenance, private val settings: NfcSettings) :
    DeviceMemoryAccess {
    /**
     * Example: for writable MP properties A, B (close flag set) and C, the result is [A, B]. A
     * close-flagged property that fails the filter does not end the list.
     */
    private fun selectProperties(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter): List<DeviceProperty> {
        return buildList {
            for (prop in config.profile.properties) {
                if (prop.accessMode.hasMpAccess() && prop.isWritable() && propertyFilter.includes(prop)) {
                    add(prop)
                    // Nothing after a property that closes the NFC connection can be written
                    if (prop.isCloseNfcConnectionOnWrite) {
                        break
                    }
                }
            }
        }
    }

    /**
     * With continue-after-errors enabled, failed properties are retried in further passes; otherwise one pass is
     * made. Every failure leaves as PartialWriteException: BLE failures get
     * BLE_COMMUNICATION_ERROR, other IO failures TRY_AGAIN.
     */
    private fun readWithFallback(properties: List<DeviceProperty>, config: DeviceConfiguration) {
        try {
            if (settings.isContinueAfterErrorsEnabled) {
                readWithRetries(properties, config)
            } else {
                transceive(properties, config)
            }
        } catch (ex: BLECommunicationException) {
            wrapException(ex)
        } catch (e: PartialWriteException) {
            // Rethrown as is, so its completed and missing lists survive instead of being
            // rewrapped with a new hint.
            throw e
        } catch (ex: IOException) {
            wrapException(ex)
        }
    }

    @Throws(IOException::class)
    private fun transceive(properties: List<DeviceProperty>, config: DeviceConfiguration) {
        val transceiver: NfcReaderWriter = mpTunnelHelper.tunnel
        val requests: List<MpRequest> = mpRequestFactory.createPropertyReadRequests(properties)
        var responses: List<MpResponse> = ArrayList()
        try {
            // FAIL only when debug is on and continue-after-errors is off; otherwise errors come back in the
            // responses so partial results can be applied.
            responses = transceiver.sendRequests(requests, if (settings.isDebugEnabled && !settings.isContinueAfterErrorsEnabled) FailureMode.FAIL else FailureMode.RETURN_ERROR)
            mpRequestFactory.applyReadResponses(properties, requests, responses, config)
        } catch (ex: MpTunnelException) {
            // The tunnel exception carries the responses received before the failure, so those
            // properties can still be applied.
            responses = ex.mpResponses
            try {
                mpRequestFactory.applyReadResponses(properties, requests, responses, config)
            } catch (partialError: PartialWriteException) {
                // Each missing property's error is replaced by the tunnel exception, so callers
                // see the transport failure rather than the factory's error.
                var missingExList: ArrayList<PropertyError> = ArrayList()
                for (missingError in partialError.missingProperties) {
                    missingExList.add(PropertyError(missingError.property, ex))
                }
                throw PartialWriteException(ex, partialError.completedProperties, partialError.hint, missingExList)
            }
        }
    }

    @Throws(IOException::class)
    private fun readWithRetries(properties: List<DeviceProperty>, config: DeviceConfiguration) {
        var completedProps: ArrayList<DeviceProperty> = ArrayList()
        var missingProps: ArrayList<PropertyError> = ArrayList()
        var remainingProps: ArrayList<DeviceProperty> = ArrayList(properties)
        var errorRemedy: ConfigurationException.ErrorRemedy = ConfigurationException.ErrorRemedy.TRY_AGAIN
        do {
            var tryNext = false
            // Size before this pass, compared afterwards to detect progress.
            var count = remainingProps.size
            try {
                transceive(remainingProps, config)
                completedProps.addAll(remainingProps)
                remainingProps.clear()
            } catch (e: PartialWriteException) {
                errorRemedy = e.hint
                // Nulls are dropped from the completed list before it is kept.
                completedProps.addAll(e.completedProperties.filterNotNull())
                missingProps.addAll(e.missingProperties)
                remainingProps.removeAll(e.completedProperties)
                // Missing properties are not retried. They are only reported after the loop.
                remainingProps.removeAll(e.missingProperties.map { it.property }.toList())
                tryNext = remainingProps.isNotEmpty() && (count != remainingProps.size)
            }
        } while (tryNext)
        // The first missing property's error becomes the cause, and the hint is the one from the
        // last failed pass.
        if (missingProps.isNotEmpty()) {
            val missing = missingProps.first()
            throw PartialWriteException(missing.error, completedProps, errorRemedy, missingProps)
        }
    }

    /**
     * Never returns normally. Every path throws, mapping BLE failures to BLE_COMMUNICATION_ERROR
     * and all other failures to TRY_AGAIN.
     */
    private fun wrapException(e: Exception) {
        if (e is PartialWriteException) {
            throw e
        } else if (e is BLECommunicationException) {
            throw PartialWriteException(e, ConfigurationException.ErrorRemedy.BLE_COMMUNICATION_ERROR)
        } else {
            throw PartialWriteException(e, ConfigurationException.ErrorRemedy.TRY_AGAIN)
        }
    }

    @Throws(DeviceException::class)
    private fun unwrapCause(ex: Exception): DeviceException {
        if (ex.cause is DeviceException) {
            throw ex.cause as DeviceException
        } else {
            throw DeviceException(ex)
        }
    }

    private fun writeProperties(properties: List<DeviceProperty>, config: DeviceConfiguration) {
        try {
            val exec = mpTunnelHelper.tunnel
            val writeRequests: MpPropertyAccessor.MpWriteRequests = mpRequestFactory.createWriteRequests(properties, config)
            // FAIL mode stops on the first failing request, so a failed write never runs the
            // post-write sleep.
            exec.sendRequests(writeRequests.requestList, FailureMode.FAIL)
            LOG.debug("Sleeping for " + writeRequests.delayAfterWriteMs + "ms after performing MP write requests")
            // Uninterruptibles.sleepUninterruptibly keeps waiting the full delay even if the
            // thread is interrupted, then restores the interrupt flag.
            Uninterruptibles.sleepUninterruptibly(writeRequests.delayAfterWriteMs.toLong(), TimeUnit.MILLISECONDS)
        } catch (ex: IOException) {
            LOG.debug("Writing data over MP tunnel has failed (%s)", ex);
            wrapException(ex)
        }
    }

    /**
     * Returns quietly when nothing matches. The finally block logs the elapsed time on every exit,
     * including the exceptions thrown below.
     */
    override fun writeConfigurationProperties(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter) {
        val sw = Stopwatch.createStarted()
        try {
            val properties = selectProperties(config, propertyFilter)
            if (properties.isEmpty()) {
                LOG.debug("Nothing to write over MP tunnel")
                return
            }
            if (LOG.isEnabled) LOG.debug("Properties to write over MP tunnel: %s", properties.map { p -> p.name })
            LOG.debug("Writing data over MP tunnel...");
            writeProperties(properties, config)
            LOG.debug("Successfully written data over MP tunnel")
            // Because selection stops at the first close-flagged property, only the last entry can
            // carry the flag. The exception with a null cause marks all properties as completed
            // and tells the caller to close the connection.
            if (properties.last().isCloseNfcConnectionOnWrite) {
                LOG.debug("Throwing exception to signal that NFC connection should be closed after writing property with closeNfcConnectionOnWrite flag")
                throw PartialWriteException(null, properties, ConfigurationException.ErrorRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG)
            }
        } finally {
            sw.stop()
            LOG.debug("Writing data over MP tunnel lasted %d ms", sw.elapsed(TimeUnit.MILLISECONDS))
        }
    }

    @Throws(DeviceException::class)
    override fun readMemoryBlock(modelPoolId: Int, length: Int, logoutBeforeRead: Boolean): ByteArray {
        try {
            val exec = mpTunnelHelper.tunnel
            val requests: List<MpRequest> = mpRequestFactory.createReadRequests(modelPoolId, length, logoutBeforeRead)
            val responses: List<MpResponse> = exec.sendRequests(requests, FailureMode.FAIL)
            // Expects exactly the single response the factory pairs with these requests, and
            // returns its data bytes.
            return mpRequestFactory.getSingleResponse(requests, responses).data
        } catch (ex: IOException) {
            throw unwrapCause(ex)
        } catch (ex: NfcException) {
            throw unwrapCause(ex)
        }
    }

    override fun readConfigurationForDevice(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter, serialNumber: SerialNumber?) {
        // Runs before the filter and timing, so it is called even when no property is read.
        actuatorMaintenance.update(config.profile, serialNumber)
        val sw = Stopwatch.createStarted()
        try {
            // Unlike writes, reads need no writability check and do not stop at close-flagged
            // properties.
            val properties = config.profile.properties.filter { p ->
                // Ignore properties which have no mp access
                p.accessMode.hasMpAccess() && propertyFilter.includes(p)
            }
            if (properties.isEmpty()) {
                LOG.debug("Nothing to read over MP tunnel")
                return
            }

            LOG.debug("Reading data over MP tunnel...")
            readWithFallback(properties, config)
            LOG.debug("Successfully read data over MP tunnel: %s", config)
        } finally {
            sw.stop()
            LOG.debug("Reading of data over MP tunnel lasted %d ms", sw.elapsed(TimeUnit.MILLISECONDS))
        }
    }

    companion object {
        /**
         * A single logger shared by all instances.
         */
        private val LOG: ch.ergon.android.util.LogManager.TagLogger = LogManager.TagLogger(MpTunnelAccessor::class.java)
    }
}
