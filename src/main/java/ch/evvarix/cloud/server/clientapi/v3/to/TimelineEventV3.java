/*
 * Represents one event on a timeline: a timestamp, an EventType and a details value. The nested
 * details classes are holders for the data of particular event kinds, but the details field is
 * typed Object and accepts any value. Events order by timestamp alone, with null first, while
 * equals and hashCode use both timestamp and type. As a result, two events with the same timestamp
 * but different types compare as 0 yet are not equal, which matters when sorted sets or maps are
 * built from them.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class TimelineEventV3 implements Comparable<TimelineEventV3> {
    /**
     * Typed Object so it can hold any of the nested details classes; a reader needs a cast to use
     * it as one of them.
     */
    private Object details;
    private Date timestamp;
    private EventType type;

    public TimelineEventV3() {
    }

    @Override
    public int compareTo(TimelineEventV3 o2) {
        // Equal timestamps, including two null timestamps, compare as equal.
        if (Objects.equals(this.timestamp, o2.timestamp)) return 0;
        // A null timestamp sorts before any non-null one; for example, this at 10:00 against
        // another at 11:00 gives -1, while a non-null this against a null other falls through to
        // 1.
        if ((this.timestamp == null) || (o2.timestamp != null && this.timestamp.before(o2.timestamp))) return -1;
        else return 1;
    }

    @Override
    public boolean equals(Object o) {
        if ((o instanceof TimelineEventV3)) {
            TimelineEventV3 timelineEventV3 = (TimelineEventV3) o;

            // Details are left out, so events with equal timestamp and type are equal whatever
            // their details hold.
            return Objects.equals(this.timestamp, timelineEventV3.timestamp) && Objects.equals(this.type, timelineEventV3.type);
        }

        return false;
    }

    public Object getDetails() {
        return details;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal events always produce the
        // same hash code.
        return Objects.hash(this.timestamp, this.type);
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    /**
     * Its fields are wrapper Booleans and strings, so each can be null as well as set; all four
     * start null.
     */
    public static class ConfigurationChangeDetails {
        private Boolean cloudControlEnabled;
        private String developmentDeviceDetectionMode;
        private String swUpdateMode;
        private Boolean swUpdateSupported;

        public Boolean getCloudControlEnabled() {
            return cloudControlEnabled;
        }

        public String getDevelopmentDeviceDetectionMode() {
            return developmentDeviceDetectionMode;
        }

        public String getSwUpdateMode() {
            return swUpdateMode;
        }

        public Boolean getSwUpdateSupported() {
            return swUpdateSupported;
        }

        public void setCloudControlEnabled(Boolean cloudControlEnabled) {
            this.cloudControlEnabled = cloudControlEnabled;
        }

        public void setDevelopmentDeviceDetectionMode(String developmentDeviceDetectionMode) {
            this.developmentDeviceDetectionMode = developmentDeviceDetectionMode;
        }

        public void setSwUpdateMode(String swUpdateMode) {
            this.swUpdateMode = swUpdateMode;
        }

        public void setSwUpdateSupported(Boolean swUpdateSupported) {
            this.swUpdateSupported = swUpdateSupported;
        }
    }

    public static class DataprofileChangeDetails {
        private DisplayableResourceRefV3 dataprofile;

        public DisplayableResourceRefV3 getDataprofile() {
            return dataprofile;
        }

        public void setDataprofile(DisplayableResourceRefV3 dataprofile) {
            this.dataprofile = dataprofile;
        }
    }

    public static class DatapointChangeDetails {
        /**
         * Maps names to values of any type; it starts null until setValues is called.
         */
        private Map<String, Object> values;
        private String writtenBy;

        public Map<String, Object> getValues() {
            return values;
        }

        public String getWrittenBy() {
            return writtenBy;
        }

        public void setValues(Map<String, Object> values) {
            this.values = values;
        }

        public void setWrittenBy(String writtenBy) {
            this.writtenBy = writtenBy;
        }
    }

    /**
     * Seven event kinds; the constant takes part in equals, so events that differ only in type are
     * not equal.
     */
    public static enum EventType {
        METADATA_CHANGE,
        SOFTWARE_CHANGE,
        DATAPROFILE_CHANGE,
        OWNER_CHANGE,
        DEVICE_DATAPOINT_CHANGE,
        CONFIGURATION_CHANGE,
        SUBCOMPONENT_CHANGED
    }

    public static class OwnerChangeDetails {
        private String cause;
        private DisplayableResourceRefV3 owner;

        public String getCause() {
            return cause;
        }

        public DisplayableResourceRefV3 getOwner() {
            return owner;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public void setOwner(DisplayableResourceRefV3 owner) {
            this.owner = owner;
        }
    }

    public static class SoftwareChangeDetails {
        private DisplayableResourceRefV3 softwareVersion;

        public DisplayableResourceRefV3 getSoftwareVersion() {
            return softwareVersion;
        }

        public void setSoftwareVersion(DisplayableResourceRefV3 softwareVersion) {
            this.softwareVersion = softwareVersion;
        }
    }

    public static class SubcomponentChangedDetails {
        /**
         * Unlike the other details holders, this one cannot be changed after construction: all
         * three fields are final, they are set only by its single constructor, and there are no
         * setters.
         */
        private final String slot;
        private final String state;
        private final ResourceRefV3.DeviceRefV3 reference;

        public SubcomponentChangedDetails(String slot, String state, ResourceRefV3.DeviceRefV3 ref) {
            this.slot = slot;
            this.state = state;
            this.reference = ref;
        }

        public ResourceRefV3.DeviceRefV3 getReference() {
            return reference;
        }

        public String getSlot() {
            return slot;
        }

        public String getState() {
            return state;
        }
    }
}
