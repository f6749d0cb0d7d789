/*
 * Turns device properties, settings and a configuration into ordered lists of MP requests, and
 * maps the device's responses back onto properties. The create methods fill a private builder that
 * appends requests in call order, splitting long values into a first data request plus numbered
 * follow-up blocks; write lists may start with a login and end with a CRC trigger write, and read
 * lists may start with a logout. A reader then walks the responses in step with the request list,
 * index by index, first skipping responses to leading login and logout requests, then joining
 * block chains back into one payload. applyReadResponses needs the same property list, in the same
 * order, that built the requests.
 */
package app.mp

import app.connection.ConfigurationException.ErrorRemedy
import app.connection.NfcSettings
import app.connection.PartialWriteException
import app.connection.PropertyError
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.evvarix.nfcapp.devcom.impl.MpOperations
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.ergon.android.util.LogManager.TagLogger as Logger
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.google.common.primitives.Shorts
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * The encoder converts between configuration values and raw bytes in both directions, and the
 * login resolver supplies the login sent before writes. The read-back setting decides whether that
 * login, and the logout before property reads, are added at all.
 */
class MpPropertyAccessor(
    private val mpTunnelDataConverter: PropertyEncoder,
    private val mpLoginProvider: MpLoginResolver,
    private val settings: NfcSettings
) {
    companion object {
        val logger = Logger(MpPropertyAccessor::class.java)

        /** The MP operation a device profile gives by its op code for reading or writing a property. */
        private fun mpOperation(opCode: Int, responseLength: Int): MpOperation = MpOperation.Builder()
            .setSymbolicName(String.format("MP_0x%02X", opCode))
            .setOpCode(opCode.toByte())
            .setResponseRange(0, responseLength)
            .build()

        /**
         * Builds the request parameters. With a parameter template, its
         * lengthRequestParameterBytes bytes starting at startRequestParameterBytes are overwritten
         * with the first bytes of data, so data must hold at least that many bytes. Without a
         * template, data is used as it stands.
         */
        @JvmStatic fun createRequest(mpOperation: MpOperation, data: ByteArray): MpRequest {
            val template = mpOperation.parameterTemplate
            if (template != null) {
                val parametersByteBuffer = ByteBuffer.wrap(template)
                for (i in 0 until mpOperation.lengthRequestParameterBytes) {
                    parametersByteBuffer.put(mpOperation.startRequestParameterBytes + i, data[i])
                }
                return MpRequest(mpOperation, parametersByteBuffer.array())
            }
            return MpRequest(mpOperation, data)
        }

        /**
         * Cuts the parameter part out of a response: bytes from startResponseParameterBytes on, at
         * most lengthResponseParameterBytes of them, while error responses pass through unchanged.
         * For example a start of 2, a length of 4 and a 5-byte response give len = min(4, 3) = 3,
         * so bytes 2 to 4 are kept.
         */
        @JvmStatic fun extractResponseData(mpOperation: MpOperation, response: MpResponse) =
            response.transformData { responseData ->
                val len = mpOperation.lengthResponseParameterBytes.coerceAtMost(
                    responseData.size - mpOperation.startResponseParameterBytes
                )
                // A response no longer than the start offset gives an empty payload instead of
                // failing; len may be negative here but is not used.
                if (responseData.size <= mpOperation.startResponseParameterBytes) {
                    logger.error(
                        "MpResponse for Command %s too small.", mpOperation.symbolicName
                    )
                    byteArrayOf()
                } else {
                    responseData.copyOfRange(
                        mpOperation.startResponseParameterBytes,
                        mpOperation.startResponseParameterBytes + len
                    )
                }
            }
    }

    /**
     * delayAfterWriteMs is the wait after the write requests: 0, 100 or 300 ms, as chosen in
     * createWriteRequests.
     */
    data class MpWriteRequests(val requestList: List<MpRequest>, val delayAfterWriteMs: Long)

    /**
     * Collects requests in the order the add methods are called, and build returns them as an
     * immutable list. serialNumber is read only for WRITE_WITH_SERIAL_NUMBER writes and must be
     * set through withSerialNumber first.
     */
    private class MpRequestBuilder {
        private val requestsBuilder: ImmutableList.Builder<MpRequest> = ImmutableList.builder()
        private var serialNumber: SerialNumber? = null

        /**
         * The GET_DATA answer carries the first 4 bytes and each GET_NEXT_BLOCK answer up to 7
         * more, so blocks are added until the length is covered. For example a length of 18 leaves
         * 14, giving blocks 1 and 2 (14, then 7, then 0); a length of 4 or less gives GET_DATA
         * alone.
         */
        fun addReadDataRequests(modelId: Short, lengthIn: Int) {
            // Shorts.toByteArray writes the model id big-endian, high byte first.
            val modelIdBytes = Shorts.toByteArray(modelId)
            addRequest(MpOperations.GET_DATA, *modelIdBytes)

            var remaining = lengthIn - 4
            var chunkCounter: Byte = 1
            while (remaining > 0) {
                addRequest(
                    MpOperations.GET_NEXT_BLOCK,
                    chunkCounter
                )
                remaining -= 7
                chunkCounter++
            }
        }

        // The model id carries up to 4 data bytes, the rest follows in numbered blocks of up to 5 bytes.
        private fun addSetDataRequests(modelId: Short, data: ByteArray) {
            // Example: 12 data bytes give SET_DATA with the model id and bytes 0 to 3, then block
            // 1 with bytes 4 to 8 and block 2 with bytes 9 to 11. Empty data gives SET_DATA with
            // just the two model id bytes.
            val length = data.size
            var offset = length.coerceAtMost(4)
            // The two extra bytes hold the model id, written ahead of the data.
            val set = ByteBuffer.allocate(offset + 2)
            set.putShort(modelId)
            set.put(data, 0, offset)
            addRequest(MpOperations.SET_DATA, *set.array())
            var chunkCounter: Byte = 1
            while (offset < length) {
                val bufferLength = (length - offset).coerceAtMost(5)
                val dataSet: ByteBuffer = ByteBuffer.allocate(1 + bufferLength)
                dataSet.put(chunkCounter)
                dataSet.put(data, offset, bufferLength)
                addRequest(
                    MpOperations.SET_NEXT_BLOCK,
                    *dataSet.array()
                )
                // Stepping by the full 5, even after a shorter last block, moves offset past
                // length and ends the loop.
                offset += 5
                chunkCounter++
            }
        }

        private fun addCommand(mpCommand: MpOperation, data: ByteArray) {
            addRequest(mpCommand, *data)
        }

        /**
         * For WRITE_WITH_SERIAL_NUMBER the parameters are serial number bytes 0 to 3 and 6,
         * followed by the first data byte, so data needs at least one byte and the serial number
         * at least seven. Other commands send data unchanged.
         */
        private fun addCommandWithSerial(mpCommand: MpOperation, data: ByteArray) {
            if (MpOperations.WRITE_WITH_SERIAL_NUMBER == mpCommand) {
                // Throws IllegalStateException unless withSerialNumber was given a non-null serial
                // number.
                Preconditions.checkState(serialNumber != null, "Serial number must be set before adding ${mpCommand.symbolicName} request")
                val controlModuleDigit = data[0]
                val serialNumberArray = serialNumber!!.toByteArray()
                addRequest(
                    mpCommand,
                    serialNumberArray[0], serialNumberArray[1], serialNumberArray[2], serialNumberArray[3],
                    serialNumberArray[6], controlModuleDigit
                )
            } else {
                addRequest(mpCommand, *data)
            }
        }

        fun addLoginRequest(mpLogin: MpLogin) {
            addRequest(MpOperations.LOGIN, *mpLogin.bytes)
        }

        fun addLogoutRequest() {
            addRequest(MpOperations.LOGOUT)
        }

        fun addFirmwareRequest() {
            addRequest(MpOperations.GET_FIRMWARE)
        }

        /**
         * A modelId of -1 marks a property without a model id. Such a property is read by its own
         * read op code, whose expected response length is the property length. With neither a
         * model id nor a read op code, nothing is added.
         */
        fun addReadPropertyRequest(property: DeviceProperty) {
            val modelId = property.modelId
            val mpCommand = property.readOperation?.let { mpOperation(it, property.length) }
            logger.debug("Generating MP requests for reading property '%s'", property.name)
            if (modelId != -1) {
                addReadDataRequests(modelId.toShort(), property.length)
            } else if (mpCommand != null) {
                addCommand(mpCommand, ByteArray(0))
            } else {
                logger.error("Neither modelId nor MP command for reading are defined for device property " + property.name + ". Not generating read MP command.")
            }
        }

        fun addSerialNumberRequest() {
            addRequest(MpOperations.GET_SERIALNUMBER)
        }

        /**
         * Same choice as for reading. A write op code expects no response parameters, so its
         * response length is 0.
         */
        fun addWritePropertyRequest(property: DeviceProperty, data: ByteArray) {
            val modelId = property.modelId
            val mpCommand = property.writeOperation?.let { mpOperation(it, 0) }
            if (modelId != -1) {
                addSetDataRequests(modelId.toShort(), data)
            } else if (mpCommand != null) {
                addCommandWithSerial(mpCommand, data)
            } else {
                logger.error("Neither modelId nor MP command for writing are defined for device property " + property.name + ". Not generating write MP command.")
            }
        }

        /**
         * Each request goes through createRequest, so operations with a template get their
         * parameters placed inside it.
         */
        private fun addRequest(mpOperation: MpOperation, vararg data: Byte) {
            requestsBuilder.add(createRequest(mpOperation, data))
            logger.debug("Added %s", mpOperation)
        }

        /**
         * apply returns this builder, so the call can be chained right after the constructor, as
         * createWriteRequests does.
         */
        fun withSerialNumber(serialNumber: SerialNumber?): MpRequestBuilder = this.apply {
            this.serialNumber = serialNumber
        }

        fun build(): List<MpRequest> {
            return requestsBuilder.build()
        }
    }

    /**
     * Response i answers request i. The response iterator's position is the only cursor, and the
     * request at the same index is looked up at each step, so items must be processed in the order
     * their requests were built.
     */
    private class MpResponseReader (private val requests: List<MpRequest>, responses: List<MpResponse>) {
        private val responseIterator = responses.listIterator()

        /**
         * Advances the shared cursor by one; nextIndex is read before next, so the request and the
         * response share an index.
         */
        private fun nextPair(): RequestResponsePair {
            if (!responseIterator.hasNext()) {
                throw NfcException("No next request/response pair available on next. ")
            }

            val request = requests[responseIterator.nextIndex()]
            val response = responseIterator.next()
            logger.debug("Processing response %s for request %s", response, request)

            return RequestResponsePair(request, response)
        }

        private class RequestResponsePair(val request: MpRequest, val response: MpResponse)

        /**
         * Looks at the next request without moving the cursor, so callers can decide how many
         * responses the next item spans.
         */
        private fun peekRequest(): MpRequest {
            if (!responseIterator.hasNext()) {
                throw NfcException("No next request/response pair available on preview. ")
            }
            return requests[responseIterator.nextIndex()]
        }

        fun isExhausted() = !responseIterator.hasNext()

        /**
         * Consumes the responses of one property and returns its payload or error response. Throws
         * NfcException when the requests do not line up or a model-id payload has the wrong size.
         */
        fun processReadResponse(property: DeviceProperty): MpResponse {
            logger.debug("Processing MP responses for reading property '%s'", property.name)

            // For a property without a model id, the next request must be the property's own read
            // operation. A missing readOperation also fails this check, since null never equals a
            // command.
            if (property.modelId == -1 && property.readOperation?.let { mpOperation(it, property.length) } != peekRequest().command) {
                throw NfcException(
                    "Unexpected request type " +
                            "(expected: ${property.readOperation?.let { mpOperation(it, property.length) }}, was ${peekRequest()})."
                )
            }

            val processResponse = processResponses()
            val resultBytes = processResponse.dataOrNull
            val resultLength = resultBytes?.size

            // Only model-id reads are length-checked, and only when data arrived. Error responses
            // skip this check, and operation-based reads can return fewer bytes than the property
            // length.
            property.modelId.let {
                if (it != -1 && resultLength != null) {
                    if (resultLength != property.length) {
                        throw NfcException(
                            String.format(
                                Locale.US,
                                "Received response payload length (%d) " +
                                        "does not match data length specified in property %s " +
                                        "(%d).",
                                resultLength, property.name, property.length
                            )
                        )
                    }
                }
            }
            return processResponse
        }

        /**
         * A GET_DATA request starts a chain whose responses are joined; any other request takes
         * exactly one response.
         */
        fun processResponses() = if (MpOperations.GET_DATA == peekRequest().command) {
            combineReadResponses()
        } else {
            processSingleResponse()
        }

        /**
         * Consumes the GET_DATA response and every directly following GET_NEXT_BLOCK response,
         * each cut to its parameter bytes, then joins them in order. Every response of the chain
         * is consumed even when some are errors, so the cursor stays aligned for the next
         * property.
         */
        private fun combineReadResponses(): MpResponse {
            val result: MutableList<MpResponse> = ArrayList()
            result.add(extractResponseData(MpOperations.GET_DATA, nextPair().response))
            while (!isExhausted() && MpOperations.GET_NEXT_BLOCK == peekRequest().command) {
                result.add(extractResponseData(MpOperations.GET_NEXT_BLOCK, nextPair().response))
            }

            val byteResultList: MutableList<ByteArray> = ArrayList<ByteArray>()
            for (r in result) {
                val resultBytes = r.dataOrNull
                if (resultBytes != null) {
                    byteResultList.add(resultBytes)
                }
            }
            // If any part carried an error code, the whole read is reported as a single error
            // response with code 16 instead of partial data.
            if (byteResultList.size != result.size) {
                return MpResponse.fromErrorCode(16)
            }

            val flatResultList = mutableListOf<Byte>()
            for (resultBytes in byteResultList) {
                flatResultList.addAll(resultBytes.asIterable())
            }
            return MpResponse.fromData(flatResultList.toByteArray())
        }

        private fun processSingleResponse(): MpResponse {
            val rrPair = nextPair()
            return extractResponseData(rrPair.request.command, rrPair.response)
        }

        /**
         * Skips the responses that answer the leading run of LOGIN and LOGOUT requests, and the
         * first other request ends the run. A login or logout request without a response throws
         * NfcException. Because it walks requests from index 0, it must run before any other
         * processing.
         */
        fun consumeLoginResponses() {
            for (request in requests) {
                if (request.command == MpOperations.LOGIN || request.command == MpOperations.LOGOUT) {
                    if (responseIterator.hasNext()) {
                        responseIterator.next()
                    } else {
                        throw NfcException("No response for login or logout command).")
                    }
                } else {
                    break
                }
            }
        }
    }

    /**
     * Processes each property in list order against the responses. An error response resets the
     * property in config but still counts as success. A data response is length-adjusted by the
     * encoder, decoded by the property type and stored with the dirty flag cleared. The first
     * NfcException stops the loop, leaving later properties untouched, and the thrown exception
     * lists the properties done so far plus the failing one.
     */
    fun applyReadResponses(
        properties: List<DeviceProperty>,
        mpRequests: List<MpRequest>,
        mpResponses: List<MpResponse>,
        config: DeviceConfiguration
    ) {
        val responseReader = MpResponseReader(mpRequests, mpResponses)

        try {
            responseReader.consumeLoginResponses()
        } catch (e: NfcException) {
            logger.debug("Login/ logout could not be processed. ", e)
            // No property list is passed here, since no property has been processed yet.
            throw PartialWriteException(e, ErrorRemedy.TRY_AGAIN)
        }

        val succeededProperties: MutableList<DeviceProperty> = ArrayList()
        for (property in properties) {
            try {
                val mpResponse = responseReader.processReadResponse(property)
                if (mpResponse.errorCode != null) {
                    logger.debug("Failed to read value for device property " + property.name + ", received MP error code " + mpResponse.errorCode)
                    config.resetProperty(property)
                } else {

                    val adjustedBytes = mpTunnelDataConverter.adjustLength(mpResponse.data, property)
                    val value = property.type.extractData(
                        adjustedBytes,
                        property.isSigned,
                        property.stringEncoderDecoder
                    )
                    logger.debug("Read value '%s' for property device property %s", value, property.name)
                    config.setPropertyValue(property, value, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
                }
                succeededProperties.add(property)
            } catch (e: NfcException) {
                logger.debug("Response for property %s could not be processed. ", property.name)
                val prob = listOf(PropertyError(property, e))
                throw PartialWriteException(e, succeededProperties, ErrorRemedy.TRY_AGAIN, prob)
            }
        }
    }

    /**
     * The logout before the read needs both the caller's flag and read-back enabled. The datapool
     * id takes the place a property's model id would have.
     */
    fun createReadRequests(datapoolId: Int, length: Int, logoutBeforeRead: Boolean): List<MpRequest> {
        val builder = MpRequestBuilder()
        if (logoutBeforeRead && settings.isReadBackEnabled) {
            builder.addLogoutRequest()
        }
        builder.addReadDataRequests(datapoolId.toShort(), length)
        return builder.build()
    }

    fun createFirmwareRequests(): List<MpRequest> {
        val builder = MpRequestBuilder()
        builder.addFirmwareRequest()
        return builder.build()
    }

    /**
     * The order built here, an optional logout followed by one item per property, is what
     * applyReadResponses expects when given the same properties.
     */
    fun createPropertyReadRequests(properties: List<DeviceProperty>): List<MpRequest> {
        val builder = MpRequestBuilder()
        if (settings.isReadBackEnabled) {
            builder.addLogoutRequest()
        }
        properties.forEach { property ->
            builder.addReadPropertyRequest(property)
        }
        return builder.build()
    }

    fun createSerialNumberRequests(): List<MpRequest> {
        val builder = MpRequestBuilder()
        builder.addSerialNumberRequest()
        return builder.build()
    }

    /**
     * The configuration's serial number goes to the builder for WRITE_WITH_SERIAL_NUMBER writes,
     * and with read-back enabled a login goes first. Each value is encoded before its write
     * requests are added; a null encoder result makes the !! throw a NullPointerException.
     */
    fun createWriteRequests(properties: List<DeviceProperty>, config: DeviceConfiguration): MpWriteRequests {
        val builder = MpRequestBuilder().withSerialNumber(config.serialNumber)

        if (settings.isReadBackEnabled) {
            builder.addLoginRequest(mpLoginProvider.resolve(config))
        }

        properties.forEach {
            val value = config.getPropertyValue(it)
            val data = mpTunnelDataConverter.encode(it, value)
            logger.debug(
                "Generating MP requests for writing property '%s' (value '%s' -> data '%s')",
                it.name, value, MpRequest.encoding.encode(data)
            )
            builder.addWritePropertyRequest(it, data!!)
        }

        // When the profile has this property, its trigger write is appended only if some written
        // property has access mode BOTH, which also sets a 300 ms delay. Without such a property
        // there is no trigger write and the delay is 100 ms. When the profile lacks the property,
        // the delay is 0.
        val crcProperty = config.profile.getPropertyByName("MockCrcUpdateAndRestartTrigger")

        val waitDuration: Long

        if (crcProperty != null) {
            if (properties.any { it.accessMode == PropertyAccessMode.BOTH }) {
                logger.debug("Writing property MockCrcUpdateAndRestartTrigger to trigger CRC update and config reload from EEPROM on MOCK-based device")
                builder.addWritePropertyRequest(crcProperty, ProfilePropertyNames.mockCrcTriggerValue())
                waitDuration = 300L
            } else {
                waitDuration = 100L
            }
        } else {
            waitDuration = 0L
        }

        return MpWriteRequests(builder.build(), waitDuration)
    }

    /**
     * Expects optional leading login and logout responses, then exactly one item: either one plain
     * response or one GET_DATA chain. Anything left over, or no item at all, throws NfcException.
     */
    @Throws(NfcException::class)
    fun getSingleResponse(mpRequests: List<MpRequest>, mpResponses: List<MpResponse>): MpResponse {
        val responseReader = MpResponseReader(mpRequests, mpResponses)
        responseReader.consumeLoginResponses()

        val mpResponse = responseReader.processResponses()

        if (!responseReader.isExhausted()) {
            throw NfcException("Unexpected additional response. ")
        }

        return mpResponse
    }

}
