/*
 * Determines whether the MP-Bus tunnel of the connected device can be used and reports the result
 * as a TagStatus. getConnectionState lets the tunnel answer itself when it implements TagProbe;
 * otherwise it runs probeState. probeState queries the power state, honours the power-check flag
 * from NfcSettings, and then tries the serial-number request up to 10 times. A successful serial
 * read is followed by a firmware request whose hex-encoded answer is parsed into a DeviceId.
 * Failures become ConfigurationException remedies or the LOCKED and OFFLINE states.
 */
package app.mp;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

import java.io.IOException;
import java.util.List;

import app.connection.ConfigurationException;
import app.connection.NfcSettings;
import app.device.DeviceId;
import app.device.DeviceIdParser;

/**
 * {@code DeviceConnector} checks whether the MP tunnel of the connected device is available.
 */
public class DeviceConnector  {

    private static final ch.ergon.android.util.LogManager.TagLogger logger = new ch.ergon.android.util.LogManager.TagLogger(DeviceConnector.class);

    /**
     * Supplies the NfcReaderWriter; each request path calls get() on it again instead of keeping
     * the tunnel in a field.
     */
    private final TagSessionSelector tunnelProvider;
    /**
     * Builds the serial-number and firmware MP requests and picks the single matching response out
     * of a reply list.
     */
    private final MpPropertyAccessor mpBusProfile;
    /**
     * Only its power-check flag is read, to decide whether the MP-Bus read is skipped.
     */
    private final NfcSettings tunnelState;

    public DeviceConnector(TagSessionSelector tunnelProvider, MpPropertyAccessor mpBusProfile, NfcSettings connectionState) {
        this.tunnelProvider = tunnelProvider;
        this.mpBusProfile = mpBusProfile;
        this.tunnelState = connectionState;
    }

    /**
     * Queries the protocol version id and if a valid NFC protocol version is returned and
     * the power check is disabled in {@link NfcSettings},
     * tries to read the SerialNumber of the MP-Bus slave to determine if MP-Bus is available.
     * <p>
     * The SerialNumber read is decoded and returned in the result.
     *
     * @return the result of the MP-tunnel availability check.
     * @throws ConfigurationException if the protocol version query or the MP-Bus access failed.
     */
    private TagStatus probeState() throws ConfigurationException {

        PowerState ver;
        try {
            // An IOException here becomes TRY_AGAIN; the retry loop below does not cover this
            // query.
            ver = tunnelProvider.get().queryProtocol();
        } catch (IOException e) {
            throw new ConfigurationException("Error while querying NFC protocol version", e, ConfigurationException.ErrorRemedy.TRY_AGAIN);
        }

        // A null power state is treated as an unsupported tag, not as offline.
        if (ver == null) {
            throw new ConfigurationException("NfcProtocolVersion undefined", ConfigurationException.ErrorRemedy.UNSUPPORTED_TAG);
        }

        if (ver == PowerState.UNPOWERED) {
            return new TagStatus(TagLockState.OFFLINE, ver);
        }

        // With the power check enabled, a powered device is reported OPEN without touching the
        // MP-Bus, so the status carries no serial number or DeviceId.
        if (tunnelState.isPowerCheckEnabled()) {
            return new TagStatus(TagLockState.OPEN, ver);
        }

        logger.debug("Testing MP-Bus access by reading SerialNumber...");

        // try reading the serial number up to 10 times
        for (int i = 1; i <= 10; i++) {
            try {
                // The serial read decides availability. The DeviceId is read only after it
                // succeeds, and a failed DeviceId read leaves null inside an OPEN status rather
                // than causing a retry.
                final SerialNumber sn = readSerialNumber();
                logger.debug("MP-Bus is available.");
                final DeviceId deviceId = readDeviceId();
                return new TagStatus(TagLockState.OPEN, ver, sn, deviceId);
            } catch (IOException | NfcException e) {
                Throwable cause = e.getCause();

                // A DeviceIoException anywhere in the cause chain aborts at once with TRY_AGAIN
                // and skips the remaining attempts.
                DeviceIoException deviceIoException = ch.ergon.android.util.ExceptionMessages.findCause(e, DeviceIoException.class);
                if (deviceIoException != null) {
                    throw new ConfigurationException(deviceIoException, ConfigurationException.ErrorRemedy.TRY_AGAIN);
                }

                // Only the direct cause is inspected here, not the whole chain.
                if (cause instanceof BLECommunicationException) {
                    throw new ConfigurationException(e, ConfigurationException.ErrorRemedy.BLE_COMMUNICATION_ERROR);
                }

                MpTunnelErrorException ex = ch.ergon.android.util.ExceptionMessages.findCause(e, MpTunnelErrorException.class);

                // error code 6: the MP-Bus is locked by the device
                if (ex != null && ex.getErrorCode() == 6) {
                    logger.debug(String.format("MpBus is available, but locked by device. (%s)", ex.getMessage()));
                    return new TagStatus(TagLockState.LOCKED, ver);
                }

                // On the tenth failure the retry log is skipped and the loop ends, falling through
                // to OFFLINE.
                if (i >= 10) {
                    continue;
                }

                String msg = cause == null ? e.getMessage() : cause.getMessage();
                logger.debug("MpBusException received, retry %d/%d. (%s)", i, 10, msg);
            }
        }

        logger.debug("%d trials to access MP tunnel failed. Assuming device is offline.", 10);
        return new TagStatus(TagLockState.OFFLINE, ver);

    }

    /**
     * Sends the firmware requests, hex-encodes the data of the single response and parses it; an
     * IOException or NfcException yields null.
     */
    private DeviceId readDeviceId() {
        try {
            List<MpRequest> requests = mpBusProfile.createFirmwareRequests();
            List<MpResponse> responses = tunnelProvider.get().sendRequests(requests, FailureMode.FAIL);
            byte[] data = mpBusProfile.getSingleResponse(requests, responses).getData();
            return DeviceIdParser.INSTANCE.parse(ch.ergon.android.util.ByteUtils.encodeHex(data));
        } catch (IOException | NfcException e) {
            return null;
        }
    }

    public NfcReaderWriter getTunnel() {
        return tunnelProvider.get();
    }

    /**
     * Exceptions propagate unchanged so probeState can classify them and decide whether to retry.
     */
    public SerialNumber readSerialNumber() throws NfcException, IOException {
        List<MpRequest> mpRequests = mpBusProfile.createSerialNumberRequests();
        List<MpResponse> mpResponses = tunnelProvider.get().sendRequests(mpRequests, FailureMode.FAIL);
        byte[] serialNumberData = mpBusProfile.getSingleResponse(mpRequests, mpResponses).getData();
        return new SerialNumber(serialNumberData);
    }

    /**
     * A tunnel that implements TagProbe answers for itself, and probeState is then not run.
     */
    public TagStatus getConnectionState() throws ConfigurationException {
        NfcReaderWriter tunnel = getTunnel();
        if (tunnel instanceof TagProbe) {
            try {
                return ((TagProbe) tunnel).probe();
            } catch (BLECommunicationException e) {
                throw new ConfigurationException(e, ConfigurationException.ErrorRemedy.BLE_COMMUNICATION_ERROR);
            } catch (IOException e) {
                logger.debug("Error while checking MP tunnel state: %s", e);
                throw new ConfigurationException(e, ConfigurationException.ErrorRemedy.TRY_AGAIN);
            }
        } else {
            return probeState();
        }
    }

}
