/*
 * Holds one analytics event as a flat set of app, device, NFC tag and error fields, which Jackson
 * serializes into the event-log body. The nested Builder collects values through its with-methods,
 * and build copies them into a new entry through package-private static setters. Along the way
 * build fills some defaults and derives the exception fields from the root cause. The entry
 * exposes only getters, so once built it is changed only by code in this package calling those
 * static setters.
 */
package ch.evvarix.nfcapp.analytics;

import annotations.AnalyticsEvent;

import app.mp.TagLockState;
import app.mp.TagVendor;

import ch.evvarix.nfcapp.profile.DeviceProfile;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

/**
 * There is no declared constructor, so a bare instance has every object field null, debugMode
 * false and freeNativeHeapMB 0.
 */
@AnalyticsEvent
public class AssistantEventLogEntry {

    /**
     * Jackson writes these constants by name, so renaming one changes the value sent in the event
     * log.
     */
    public enum EventId {
        NFC_READ,
        NFC_WRITE,
        APP_CRASHED,
        RUNTIME_ERROR,
        CLOUD_UPLOAD,
        CLOUD_REQUEST_DELETED,
        CHECK_CONFIGURATION_IN_PROJECT,
        CHECK_CONFIGURATION_NO_PROJECT,
        TRENDING_STARTED,
        CALIBRATION_COMPLETED,
        ZONEEASE_SYNC_ERROR,
        ZONEEASE_DEVICE_CLAIM,
        ZONEEASE_DEVICE_REASSIGNMENT,
        ZONEEASE_DEVICE_RECONFIGURATION,
        ZONEEASE_COMMISSIONING_OF_BOX,
        ZONEEASE_RECOMMISSIONING_OF_BOX,
        WORKFLOW_COMPLETED,
        WORKFLOW_CANCELLED,
        WORKFLOW_STARTED,
        GENERATE_REPORT,
        LOAD_REPORT,
        AUTH0_ERROR,
        SIMPLE_COMMISSIONING,
        LOGIN_ERROR,
        EASTER_EGG_HIGH_SCORE,
    }

    /**
     * Stays null in an entry unless the builder was given an error id.
     */
    public enum ErrorId {
        UNSUPPORTED_DEVICE,
        TAG_LOST,
        BLE_ERROR,
        CRC_FAILURE,
        WRONG_DEVICE,
        WRONG_DEVICE_TYPE,
        WRONG_POWER_STATE,
        VALUES_NOT_READ_OR_WRITTEN,
        UNKNOWN,
    }

    private String appVersion;
    private String bluetoothConverterAddress;
    /**
     * Boxed, so an entry can carry null here, which Jackson writes as JSON null by default.
     */
    private Boolean success;
    private String brand;
    private String context;
    private EventId eventId;
    /**
     * Serialized as a string in the same pattern as the body's line prefix; the default time zone
     * setting makes Jackson use the mapper's zone, which the body sets to the device zone before
     * writing.
     */
    @JsonFormat(locale = "US", pattern = "yyyy-MM-dd'T'HH:mm:ssZ", shape = JsonFormat.Shape.STRING, timezone = "##default")
    private Date eventTimestamp;
    private ErrorId errorId;
    /**
     * Never null after build, because a missing duration is stored as 0.
     */
    private Long eventDuration;
    private String scoreNickName;
    private Integer scoreValue;
    /**
     * Primitive, so it is always present in the JSON and is false unless the builder set it.
     */
    private boolean debugMode;
    private String device;
    /**
     * Holds hex text such as 0x1A from the builder, or an empty string when the builder was given
     * null.
     */
    private String deviceDataVersion;
    private String deviceFirmware;
    private String deviceHeaderVersion;
    private DeviceProfile.ProfileSource deviceProfileSource;
    private String deviceType;
    private Float freeExternStorageMB;
    private Float freeInternStorageMB;
    /**
     * Primitive, so it reads 0.0 when never set, whereas the two storage sizes above stay null.
     */
    private float freeNativeHeapMB;
    private Integer httpStatus;
    private String installationSource;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String sdkVersion;
    private String serialNumber;
    /**
     * The three root-exception fields are null when no exception was given and are never null when
     * one was.
     */
    private String rootExceptionClassName;
    private String rootExceptionMessage;
    private String rootExceptionStackTrace;
    private String correlationId;
    /**
     * Never null after build, because a missing version is stored as 0.
     */
    private Byte nfcProtocolVersion;
    private TagVendor nfcType;

    private TagLockState mpTunnelState;
    /**
     * Full printed trace of the outermost exception, including its causes, as opposed to the
     * root-only trace above.
     */
    private String exceptionRawOutput;
    private Boolean isUserLoggedIn;

    /**
     * Static package-private setters take the target entry as a parameter, so the class offers no
     * public way to change an entry; build is their caller in this class.
     */
    static void setAppVersion(AssistantEventLogEntry instance, String appVersion) {
        instance.appVersion = appVersion;
    }

    static void setBluetoothConverterAddress(AssistantEventLogEntry instance, String bluetoothConverterAddress) {
        instance.bluetoothConverterAddress = bluetoothConverterAddress;
    }

    static void setBrand(AssistantEventLogEntry instance, String brand) {
        instance.brand = brand;
    }

    static void setContext(AssistantEventLogEntry instance, String context) {
        instance.context = context;
    }

    static void setCorrelationId(AssistantEventLogEntry instance, String correlationId) {
        instance.correlationId = correlationId;
    }

    static void setDebugMode(AssistantEventLogEntry instance, boolean debugMode) {
        instance.debugMode = debugMode;
    }

    static void setDevice(AssistantEventLogEntry instance, String device) {
        instance.device = device;
    }

    static void setDeviceDataVersion(AssistantEventLogEntry instance, String deviceDataVersion) {
        instance.deviceDataVersion = deviceDataVersion;
    }

    static void setDeviceFirmware(AssistantEventLogEntry instance, String deviceFirmware) {
        instance.deviceFirmware = deviceFirmware;
    }

    static void setDeviceHeaderVersion(AssistantEventLogEntry instance, String deviceHeaderVersion) {
        instance.deviceHeaderVersion = deviceHeaderVersion;
    }

    static void setDeviceProfileSource(AssistantEventLogEntry instance, DeviceProfile.ProfileSource deviceProfileSource) {
        instance.deviceProfileSource = deviceProfileSource;
    }

    static void setDeviceType(AssistantEventLogEntry instance, String deviceType) {
        instance.deviceType = deviceType;
    }

    static void setErrorId(AssistantEventLogEntry instance, ErrorId errorId) {
        instance.errorId = errorId;
    }

    static void setEventDuration(AssistantEventLogEntry instance, Long eventDuration) {
        instance.eventDuration = eventDuration;
    }

    static void setEventId(AssistantEventLogEntry instance, EventId eventId) {
        instance.eventId = eventId;
    }

    static void setEventTimestamp(AssistantEventLogEntry instance, Date eventTimestamp) {
        instance.eventTimestamp = eventTimestamp;
    }

    static void setExceptionRawOutput(AssistantEventLogEntry instance, String exceptionRawOutput) {
        instance.exceptionRawOutput = exceptionRawOutput;
    }

    static void setFreeExternStorageMB(AssistantEventLogEntry instance, Float freeExternStorageMB) {
        instance.freeExternStorageMB = freeExternStorageMB;
    }

    static void setFreeInternStorageMB(AssistantEventLogEntry instance, Float freeInternStorageMB) {
        instance.freeInternStorageMB = freeInternStorageMB;
    }

    static void setFreeNativeHeapMB(AssistantEventLogEntry instance, float freeNativeHeapMB) {
        instance.freeNativeHeapMB = freeNativeHeapMB;
    }

    static void setHttpStatus(AssistantEventLogEntry instance, Integer httpStatus) {
        instance.httpStatus = httpStatus;
    }

    static void setInstallationSource(AssistantEventLogEntry instance, String installationSource) {
        instance.installationSource = installationSource;
    }

    static void setIsUserLoggedIn(AssistantEventLogEntry instance, Boolean isUserLoggedIn) {
        instance.isUserLoggedIn = isUserLoggedIn;
    }

    static void setManufacturer(AssistantEventLogEntry instance, String manufacturer) {
        instance.manufacturer = manufacturer;
    }

    static void setModel(AssistantEventLogEntry instance, String model) {
        instance.model = model;
    }

    static void setMpTunnelState(AssistantEventLogEntry instance, TagLockState mpTunnelState) {
        instance.mpTunnelState = mpTunnelState;
    }

    static void setNfcProtocolVersion(AssistantEventLogEntry instance, Byte nfcProtocolVersion) {
        instance.nfcProtocolVersion = nfcProtocolVersion;
    }

    static void setNfcType(AssistantEventLogEntry instance, TagVendor nfcType) {
        instance.nfcType = nfcType;
    }

    static void setOsVersion(AssistantEventLogEntry instance, String osVersion) {
        instance.osVersion = osVersion;
    }

    static void setRootExceptionClassName(AssistantEventLogEntry instance, String rootExceptionClassName) {
        instance.rootExceptionClassName = rootExceptionClassName;
    }

    static void setRootExceptionMessage(AssistantEventLogEntry instance, String rootExceptionMessage) {
        instance.rootExceptionMessage = rootExceptionMessage;
    }

    static void setRootExceptionStackTrace(AssistantEventLogEntry instance, String rootExceptionStackTrace) {
        instance.rootExceptionStackTrace = rootExceptionStackTrace;
    }

    static void setScoreNickName(AssistantEventLogEntry instance, String scoreNickName) {
        instance.scoreNickName = scoreNickName;
    }

    static void setScoreValue(AssistantEventLogEntry instance, Integer scoreValue) {
        instance.scoreValue = scoreValue;
    }

    static void setSdkVersion(AssistantEventLogEntry instance, String sdkVersion) {
        instance.sdkVersion = sdkVersion;
    }

    static void setSerialNumber(AssistantEventLogEntry instance, String serialNumber) {
        instance.serialNumber = serialNumber;
    }

    static void setSuccess(AssistantEventLogEntry instance, Boolean success) {
        instance.success = success;
    }

    /**
     * Jackson's default visibility finds these public getters and not the private fields, so JSON
     * names come from the method names: getIsUserLoggedIn yields isUserLoggedIn and isDebugMode
     * yields debugMode.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public String getBluetoothConverterAddress() {
        return bluetoothConverterAddress;
    }

    public String getBrand() {
        return brand;
    }

    public String getContext() {
        return context;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceDataVersion() {
        return deviceDataVersion;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public String getDeviceHeaderVersion() {
        return deviceHeaderVersion;
    }

    public DeviceProfile.ProfileSource getDeviceProfileSource() {
        return deviceProfileSource;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ErrorId getErrorId() {
        return errorId;
    }

    public Long getEventDuration() {
        return eventDuration;
    }

    public EventId getEventId() {
        return eventId;
    }

    /**
     * Returns a copy, so callers cannot change the stored Date; returns null when no timestamp was
     * set, which makes the publisher use the current time.
     */
    public Date getEventTimestamp() {
        return eventTimestamp != null ? new Date(eventTimestamp.getTime()) : null;
    }

    public String getExceptionRawOutput() {
        return exceptionRawOutput;
    }

    public Float getFreeExternStorageMB() {
        return freeExternStorageMB;
    }

    public Float getFreeInternStorageMB() {
        return freeInternStorageMB;
    }

    /**
     * Returns 0.0 rather than null when the value was never set.
     */
    public float getFreeNativeHeapMB() {
        return freeNativeHeapMB;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public String getInstallationSource() {
        return installationSource;
    }

    public Boolean getIsUserLoggedIn() {
        return isUserLoggedIn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public TagLockState getMpTunnelState() {
        return mpTunnelState;
    }

    public Byte getNfcProtocolVersion() {
        return nfcProtocolVersion;
    }

    public TagVendor getNfcType() {
        return nfcType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRootExceptionClassName() {
        return rootExceptionClassName;
    }

    public String getRootExceptionMessage() {
        return rootExceptionMessage;
    }

    public String getRootExceptionStackTrace() {
        return rootExceptionStackTrace;
    }

    public String getScoreNickName() {
        return scoreNickName;
    }

    public Integer getScoreValue() {
        return scoreValue;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Boolean getSuccess() {
        return success;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Used by the publisher's log lines; the raw trace appears under the label
     * rootExceptionRawOutput, and the timestamp is printed by Date.toString rather than in the
     * JSON pattern.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("eventId", eventId)
                .add("eventTimestamp", eventTimestamp)
                .add("success", success)
                .add("errorId", errorId)
                .add("eventDuration", eventDuration)
                .add("serialNumber", serialNumber)
                .add("deviceHeaderVersion", deviceHeaderVersion)
                .add("deviceDataVersion", deviceDataVersion)
                .add("deviceFirmware", deviceFirmware)
                .add("deviceType", deviceType)
                .add("mpTunnelState", mpTunnelState)
                .add("nfcProtocolVersion", nfcProtocolVersion)
                .add("nfcType", nfcType)
                .add("deviceProfileSource", deviceProfileSource)
                .add("rootExceptionClassName", rootExceptionClassName)
                .add("rootExceptionMessage", rootExceptionMessage)
                .add("rootExceptionStackTrace", rootExceptionStackTrace)
                .add("rootExceptionRawOutput", exceptionRawOutput)
                .add("bluetoothConverterAddress", bluetoothConverterAddress)
                .add("appVersion", appVersion)
                .add("debugMode", debugMode)
                .add("model", model)
                .add("brand", brand)
                .add("device", device)
                .add("osVersion", osVersion)
                .add("sdkVersion", sdkVersion)
                .add("installationSource", installationSource)
                .add("manufacturer", manufacturer)
                .add("freeInternStorageMB", freeInternStorageMB)
                .add("freeExternStorageMB", freeExternStorageMB)
                .add("freeNativeHeapMB", freeNativeHeapMB)
                .add("correlationId", correlationId)
                .add("context", context)
                .add("scoreNickName", scoreNickName)
                .add("scoreValue", scoreValue)
                .add("isUserLoggedIn", isUserLoggedIn)
                .add("httpStatus", httpStatus)
                .toString();
    }

    /**
     * Collects values in mutable fields and can be reused: build reads them without clearing
     * anything, so each call yields a new entry holding every value set so far. Fields that were
     * never set keep Java defaults, except the duration and protocol version, which build sets to
     * 0.
     */
    public static class Builder {

        private Float freeInternStorageMB;
        private Float freeExternStorageMB;
        private String correlationId;
        private String context;
        private String scoreNickName;
        private Integer scoreValue;
        private Boolean isUserLoggedIn;
        private Integer httpStatus;
        private EventId eventId;
        private Date eventTimestamp;
        private Boolean success;
        private ErrorId errorId;
        private Long eventDuration;
        private String serialNumber;
        private String appVersion;
        private String manufacturer;
        private String model;
        private String brand;
        private String device;
        private String osVersion;
        private String sdkVersion;
        private String installationSource;
        private String deviceHeaderVersion;
        private String deviceDataVersion;
        private TagLockState mpTunnelState;
        private Byte nfcProtocolVersion;

        private TagVendor nfcType;
        private String deviceFirmware;
        /**
         * Kept as given; build reduces it to its root cause for three fields and prints it whole
         * for the raw output.
         */
        private Throwable exception;
        private DeviceProfile.ProfileSource deviceProfileSource;
        private String bluetoothConverterAddress;
        private boolean debugMode;
        private String deviceType;
        private float freeNativeHeapMB;

        public Builder() {
        }

        /**
         * Renders the value as upper-case hex with a 0x prefix; for example 26 gives 0x1A, and -1
         * gives 0xFFFFFFFF as two's complement. Null gives an empty string, not null.
         */
        private String formatHexCode(Integer value) {
            return value != null ? "0x" + Integer.toHexString(value).toUpperCase(Locale.US) : "";
        }

        /**
         * Prints the throwable's trace, including its Caused by sections, into a string. It
         * returns an empty string when the throwable is null or has no stack frames of its own,
         * even if its causes do.
         */
        private String getStackTraceText(final Throwable rootCause) {
            final StackTraceElement[] stackTraceElements = rootCause != null ? rootCause.getStackTrace() : null;
            if (stackTraceElements == null || stackTraceElements.length == 0) {
                return "";
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            rootCause.printStackTrace(pw);
            return sw.toString();
        }

        public Builder withUserLoggedIn(Boolean isUserLoggedIn) {
            this.isUserLoggedIn = isUserLoggedIn;
            return this;
        }

        public Builder withManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder withModel(String model) {
            this.model = model;
            return this;
        }

        public Builder withMpTunnelState(TagLockState mpTunnelState) {
            this.mpTunnelState = mpTunnelState;
            return this;
        }

        public Builder withNfcProtocolVersion(Byte nfcProtocolVersion) {
            this.nfcProtocolVersion = nfcProtocolVersion;
            return this;
        }

        public Builder withNfcType(TagVendor nfcType) {
            this.nfcType = nfcType;
            return this;
        }

        public Builder withOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder withScoreNickName(String scoreNickName) {
            this.scoreNickName = scoreNickName;
            return this;
        }

        public Builder withScoreValue(Integer scoreValue) {
            this.scoreValue = scoreValue;
            return this;
        }

        public Builder withSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * Creates a fresh entry on each call from the builder's current values; the timestamp Date
         * was already copied when it was set.
         */
        public AssistantEventLogEntry build() {
            AssistantEventLogEntry instance = new AssistantEventLogEntry();

            setAppVersion(instance, appVersion);
            setDeviceProfileSource(instance, deviceProfileSource);
            setDebugMode(instance, debugMode);

            setManufacturer(instance, manufacturer);
            setModel(instance, model);
            setBrand(instance, brand);
            setDevice(instance, device);
            setOsVersion(instance, osVersion);
            setSdkVersion(instance, sdkVersion);
            setInstallationSource(instance, installationSource);
            setFreeNativeHeapMB(instance, freeNativeHeapMB);
            setFreeInternStorageMB(instance, freeInternStorageMB);
            setFreeExternStorageMB(instance, freeExternStorageMB);

            setSerialNumber(instance, serialNumber);

            setDeviceHeaderVersion(instance, deviceHeaderVersion);
            setDeviceDataVersion(instance, deviceDataVersion);
            setDeviceFirmware(instance, deviceFirmware);
            setDeviceType(instance, deviceType);
            setMpTunnelState(instance, mpTunnelState);
            // The ternary unboxes the Byte, and a missing version becomes the constant 0, so the
            // entry never holds null here.
            setNfcProtocolVersion(instance, nfcProtocolVersion != null ? nfcProtocolVersion : 0);
            setNfcType(instance, nfcType);
            setBluetoothConverterAddress(instance, bluetoothConverterAddress);

            setEventId(instance, eventId);
            setEventTimestamp(instance, eventTimestamp);
            setSuccess(instance, success);
            setErrorId(instance, errorId);
            // Likewise, a missing duration becomes 0L.
            setEventDuration(instance, eventDuration != null ? eventDuration : 0);
            setCorrelationId(instance, correlationId);
            setContext(instance, context);
            setScoreNickName(instance, scoreNickName);
            setScoreValue(instance, scoreValue);
            setIsUserLoggedIn(instance, isUserLoggedIn);
            setHttpStatus(instance, httpStatus);

            // getRootCause follows getCause to the innermost throwable, and a throwable without a
            // cause is its own root, so rootCause is null only when no exception was given.
            final Throwable rootCause = exception != null ? Throwables.getRootCause(exception) : null;
            // getCanonicalName returns null for anonymous and local classes, and nullToEmpty turns
            // that, as well as a null message, into an empty string.
            setRootExceptionClassName(instance, rootCause != null ? Strings.nullToEmpty(rootCause.getClass().getCanonicalName()) : null);
            setRootExceptionMessage(instance, rootCause != null ? Strings.nullToEmpty(rootCause.getMessage()) : null);
            // Prints only the root throwable, which has no cause, so this trace lacks the outer
            // frames that the raw output keeps.
            setRootExceptionStackTrace(instance, rootCause != null ? Strings.nullToEmpty(Throwables.getStackTraceAsString(rootCause)) : null);
            // The raw output prints the outer exception rather than the root, and it is empty when
            // that outer exception has no stack frames.
            setExceptionRawOutput(instance, rootCause != null ? Strings.nullToEmpty(getStackTraceText(exception)) : null);

            return instance;
        }

        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder withBluetoothConverterAddress(String bluetoothConverterAddress) {
            this.bluetoothConverterAddress = bluetoothConverterAddress;
            return this;
        }

        public Builder withBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder withContext(String context) {
            this.context = context;
            return this;
        }

        public Builder withCorrelationId(final String correlationId) {
            this.correlationId = correlationId;
            return this;
        }

        public Builder withDevice(String device) {
            this.device = device;
            return this;
        }

        /**
         * Takes a number and stores its hex text, so a null argument stores an empty string rather
         * than null, unlike the plain setters.
         */
        public Builder withDeviceDataVersion(Integer value) {
            deviceDataVersion = formatHexCode(value);
            return this;
        }

        public Builder withDeviceFirmware(String deviceFirmware) {
            this.deviceFirmware = deviceFirmware;
            return this;
        }

        /**
         * Uses the same hex conversion as the data version: 5 gives 0x5 and null gives an empty
         * string.
         */
        public Builder withDeviceHeaderVersion(Integer value) {
            deviceHeaderVersion = formatHexCode(value);
            return this;
        }

        public Builder withDeviceProfileSource(DeviceProfile.ProfileSource deviceProfileSource) {
            this.deviceProfileSource = deviceProfileSource;
            return this;
        }

        public Builder withSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder withDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder withEventDuration(Long eventDuration) {
            this.eventDuration = eventDuration;
            return this;
        }

        public Builder withErrorId(ErrorId errorId) {
            this.errorId = errorId;
            return this;
        }

        public Builder withEventId(EventId eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder withSuccess(Boolean success) {
            this.success = success;
            return this;
        }

        /**
         * Copies the Date, so later changes to the caller's object do not reach the builder or the
         * built entry.
         */
        public Builder withEventTimestamp(Date eventTimestamp) {
            this.eventTimestamp = eventTimestamp != null ? new Date(eventTimestamp.getTime()) : null;
            return this;
        }

        public Builder withException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        public Builder withFreeExternStorageMB(final Float freeExternStorageMB) {
            this.freeExternStorageMB = freeExternStorageMB;
            return this;
        }

        public Builder withFreeInternStorageMB(final Float freeInternStorageMB) {
            this.freeInternStorageMB = freeInternStorageMB;
            return this;
        }

        /**
         * Primitive; the value stays 0.0 unless this method is called.
         */
        public Builder withFreeNativeHeapMB(float freeNativeHeapMB) {
            this.freeNativeHeapMB = freeNativeHeapMB;
            return this;
        }

        public Builder withHttpStatus(Integer httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        public Builder withInstallationSource(String installationSource) {
            this.installationSource = installationSource;
            return this;
        }

        /**
         * The Boolean is unboxed into a primitive field, so passing null throws
         * NullPointerException.
         */
        public Builder withDebugMode(Boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }
    }
}
