package app.gateway

import app.mp.MpRequest

/**
 * Groups the encoded MP commands into packs.
 *
 * Each command is counted with 4 extra bytes and every pack with a fixed 12 bytes;
 * a new pack is started when the next command would push the pack over [MAX_PACK_SIZE].
 */
class RequestBatcher(private val delegate: EepromTagAccess) {

    /**
     * Example: commands of 96 bytes each count 100. 12 + 20 × 100 = 2012 fits, a 21st would make
     * 2112 > 2048, so packs hold 20. Commands are never split or dropped, so one command larger
     * than the limit still goes into a pack alone. An empty request list yields no packs.
     */
    fun batchRequests(requests: List<MpRequest>): List<List<ByteArray>> {
        // holds the pack of commands
        var packAccumulator: MutableList<ByteArray> = ArrayList()

        val packs: MutableList<List<ByteArray>> = ArrayList()
        var accumulatedSize = 3 * 4 // fixed size counted for every pack

        val requestsIterator = requests.iterator()
        while (requestsIterator.hasNext()) {
            val request = requestsIterator.next()
            val operation = request.command
            val parameterBytes = request.params

            val encodedCommand = delegate.encodeMpCommand(operation, *parameterBytes)

            // The 4 extra bytes are counted per command on top of its encoded size.
            val encodedCommandSize = encodedCommand.size + 4
            val willExceedMaximumPackSize = accumulatedSize + encodedCommandSize > MAX_PACK_SIZE

            // prepare a pack, when current command does not fit anymore in maximum pack size
            if (willExceedMaximumPackSize && packAccumulator.isNotEmpty()) {
                // start a new pack with the current command
                packs.add(packAccumulator)
                packAccumulator = ArrayList()
                // The new pack already contains the current command.
                accumulatedSize = encodedCommandSize + 3 * 4 // reset pack size
            } else {
                accumulatedSize += encodedCommandSize
            }
            packAccumulator.add(encodedCommand)
        }

        // add the last, still open pack
        if (packAccumulator.isNotEmpty()) {
            packs.add(packAccumulator)
        }

        return packs
    }

    companion object {
        /**
         * Maximum size of one pack in bytes
         */
        private const val MAX_PACK_SIZE = 0x800
    }
}
