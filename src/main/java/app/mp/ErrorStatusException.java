package app.mp;

import app.device.config.DeviceConfiguration;

/**
 * Wraps an EEPROM CRC error together with the device status.
 */
class ErrorStatusException extends Exception {

    private final DeviceConfiguration status;

    /**
     * The cause is always the CRC error, and status keeps the device state for callers.
     */
    public ErrorStatusException(DeviceConfiguration status, EepromCrcException e) {
        super(e);
        this.status = status;
    }

    public DeviceConfiguration getStatus() {
        return status;
    }
}
