package app.connection

import app.device.config.ProtocolVersion
import app.mp.TagVendor

// Estimates the time for read/write operations over NFC.
object OperationTimeEstimator {

private fun estimateTimeInternal(deviceVersion: ProtocolVersion,
                                 nfcChipType: TagVendor?,
                                 useBluetoothConverter: Boolean,
                                 numberOfDataPoints: Int,
                                 adjustValue: Boolean,
                                 isWrite: Boolean): Int {
	// Minimum for the converter time, applied only when adjustValue is set. PANASONIC below
	// ignores the converter and read/write flags.
	val waitSecondsAfterEstablishedConnection = 10

	// with a converter the conversion time applies (raised to the minimum when adjusting), otherwise the NFC time
	return if (nfcChipType == TagVendor.PANASONIC) {
		(0.22 * numberOfDataPoints).toInt()
	} else if (nfcChipType == TagVendor.AMS) {
		// toInt truncates, so small counts can give 0 s. AMS example with 20 points: NFC gives 2 s
		// and conversion gives 4 s. A read raises the conversion time to 10 s, while a write keeps
		// 4 s.
		val nfcTimeSeconds = (0.12 * numberOfDataPoints).toInt()
		val conversionTimeSeconds = (0.18 * numberOfDataPoints).toInt() + 1
		val estimatedTime = if (adjustValue && conversionTimeSeconds < waitSecondsAfterEstablishedConnection) waitSecondsAfterEstablishedConnection else conversionTimeSeconds
		if (useBluetoothConverter) estimatedTime else nfcTimeSeconds
	} else {
		// The lower factor applies only to reads on prefetching versions. Example with 30 points:
		// 1 s with prefetching, otherwise 2 s. Conversion is 5 s, raised to 10 s for reads.
		val nfcTimeSeconds = ((if (!isWrite && deviceVersion.supportsDatapoolPrefetching()) 0.06 else 0.09) * numberOfDataPoints).toInt()
		val conversionTimeSeconds = (0.15 * numberOfDataPoints).toInt() + 1
		val estimatedTime = if (adjustValue && conversionTimeSeconds < waitSecondsAfterEstablishedConnection) waitSecondsAfterEstablishedConnection else conversionTimeSeconds
		if (useBluetoothConverter) estimatedTime else nfcTimeSeconds
	}
}

/**
 * Returns the estimated time to read [numberOfDataPoints] pieces of data in seconds.
 *
 * @param deviceVersion the device's protocol version
 * @param nfcChipType the NFC chip info
 * @param useBluetoothConverter true if communicating through a Bluetooth connected converter
 * @param numberOfDataPoints the number of data points to read
 * @return an estimated operation time
 */
fun estimateReadTime(deviceVersion: ProtocolVersion, nfcChipType: TagVendor?, useBluetoothConverter: Boolean, numberOfDataPoints: Int): Int {
	// Reads set adjustValue, so the converter time is at least 10 s, and they allow the prefetch
	// factor.
	return estimateTimeInternal(deviceVersion, nfcChipType, useBluetoothConverter, numberOfDataPoints, true, false)
}

/**
 * Returns the estimated time to write [numberOfDataPoints] pieces of data in seconds.
 *
 * @param deviceVersion the device's protocol version
 * @param nfcChipType the NFC chip info
 * @param useBluetoothConverter true if communicating through a Bluetooth connected converter
 * @param numberOfDataPoints the number of data points to write
 * @return an estimated operation time
 */
fun estimateWriteTime(deviceVersion: ProtocolVersion, nfcChipType: TagVendor?, useBluetoothConverter: Boolean, numberOfDataPoints: Int): Int {
	// Writes never apply the 10 s minimum or the prefetch factor.
	return estimateTimeInternal(deviceVersion, nfcChipType, useBluetoothConverter, numberOfDataPoints, false, true)
}

/**
 * The range is half-open, so dataVersion 2752512 itself does not qualify.
 */
private fun ProtocolVersion.supportsDatapoolPrefetching(): Boolean =
		dataVersion in 2686976 until 2752512
}
