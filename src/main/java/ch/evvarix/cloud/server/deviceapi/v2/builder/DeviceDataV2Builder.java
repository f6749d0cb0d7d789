package ch.evvarix.cloud.server.deviceapi.v2.builder;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simple builder to simplify creation of nested objects, especially the {@link DeviceDataV2} class.
 * <p>
 * Main idea of this builder class is allow a fluent usage of the class like follows:
 * <pre>
 * DeviceDataV2 data = DeviceDataV2Builder.newDeviceData()
 *      .setDataProfile("myprofile")
 *      .setSendtime(Instant.ofEpochMilli(0L))
 *      .addSample(DeviceDataV2Builder.newSample()
 *              .addData("key", value)
 *              .setTimestamp(Instant.ofEpochMilli(10L))
 *              .create())
 *      .addSample(DeviceDataV2Builder.newSample()
 *              .addData("key", value)
 *              .addData("key2", value2)
 *              .setTimestamp(Instant.ofEpochMilli(11L))
 *              .create())
 *      .create();
 * </pre>
 */
public class DeviceDataV2Builder extends AbstractBuilder<DeviceDataV2> {

    /**
     * Create a new device data object.
     * <p>
     * Will automatically set the {@link DeviceDataV2#samples} property to an empty list.
     */
    public static DeviceDataV2Builder newDeviceData() {
        return new DeviceDataV2Builder();
    }

    /**
     * Create a new sample inside the device data object.
     * <p>
     * Will automatically set the {@link DeviceDataV2.Sample#data} map to an empty map and the {@link DeviceDataV2.Sample#timestamp} property
     * to the current time as defined by {@link Instant#now()}.
     */
    public static SampleV2Builder newSample() {
        return new SampleV2Builder();
    }

    /**
     * Add a sample the the device data object.
     */
    public DeviceDataV2Builder addSample(DeviceDataV2.Sample sample) {
        // Samples keep the order of the calls. The same Sample instance may be added more than
        // once.
        modify(data -> data.getSamples().add(sample));
        return this;
    }

    /**
     * Will automatically set the {@link DeviceDataV2#sendtime} to the current time as defined by {@link Instant#now()}
     * when not already set.
     */
    @Override
    protected void preCreate() {
        // Sendtime falls back to the time of create(), not of construction, unless setSendtime()
        // was called first.
        if (!customSendTime) {
            modify(data -> data.setSendtime(Instant.now().toEpochMilli()));
        }
    }

    public DeviceDataV2Builder setDataProfile(String dataProfile) {
        modify(data -> data.setDataProfile(dataProfile));
        return this;
    }

    public DeviceDataV2Builder setSendtime(Instant sendtime) {
        // Marking the sendtime as explicit makes preCreate() keep it. The Instant must not be
        // null, because toEpochMilli() is called on it. For example, Instant.ofEpochMilli(0L) is
        // stored as 0.
        customSendTime = true;
        modify(data -> data.setSendtime(sendtime.toEpochMilli()));
        return this;
    }

    private DeviceDataV2Builder() {
        super(new DeviceDataV2());

        // Samples start as an empty mutable list, so addSample() can append without a null check.
        modify(data -> data.setSamples(new ArrayList<>()));
    }

    private boolean customSendTime = false;

    public static class SampleV2Builder extends AbstractBuilder<DeviceDataV2.Sample> {

        public SampleV2Builder addData(String key, Object value) {
            // The data map is the HashMap set in the constructor, so a repeated key replaces the
            // earlier value.
            modify(data -> data.getData().put(key, value));
            return this;
        }

        public SampleV2Builder setTimestamp(Instant timestamp) {
            // Stores milliseconds since the epoch. For example, Instant.ofEpochMilli(10L) becomes
            // 10.
            modify(data -> data.setTimestamp(timestamp.toEpochMilli()));
            return this;
        }

        private SampleV2Builder() {
            super(new DeviceDataV2.Sample());
            modify(data -> data.setData(new HashMap<>()));
            // The sample timestamp defaults to construction time, unlike the device data sendtime,
            // which defaults at create().
            modify(data -> data.setTimestamp(Instant.now().toEpochMilli()));
        }
    }
}
