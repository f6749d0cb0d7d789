/*
 * Mutable record naming the serial mirror property and mirrored properties as strings, plus a data
 * profile id.
 */
package ch.evvarix.nfcapp.profile

data class BrokeredSlaveDescription(
    var midSensor: String,
    var serialNumberMirrorPropertyName: String,
    var mirroredAndBrokeredSlaveDeviceProperties: List<String>,
    var dataProfileId: DataProfileId)
