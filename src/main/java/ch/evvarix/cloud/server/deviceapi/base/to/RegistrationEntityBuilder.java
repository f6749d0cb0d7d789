/*
 * Static factories and nested builders for the registration request, the registration response and
 * push service details. Each builder wraps one fresh entity, forwards setter calls to it, and
 * guards every change with a mutable flag that assertMutable checks. create clears the flag and
 * hands back that same instance, not a copy. After create, any further setter or add call throws
 * IllegalStateException, but the returned entity can still be changed through its own setters. The
 * push builder shares its channel list and subscription map with the entity it builds, so
 * additions land in the result directly.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds all registration related entities.
 */
public final class RegistrationEntityBuilder {
    /**
     * Key in the subscription map for the string stored by setSubscriptionKey.
     */
    public static final String PUBNUB_SUBSCRIPTION_KEY = "subscriptionKey";

    /**
     * Key in the subscription map under which the builder stores its list of channel maps.
     */
    public static final String PUBNUB_CHANNELS    = "channels";
    /**
     * Key for the channel name inside each channel map built by addChannel.
     */
    public static final String PUBNUB_CHANNEL_NAME        = "name";
    public static final String PUBNUB_CHANNEL_TTL_IN_MINUTES        = "ttlInMinutes";
    /**
     * Key for the per-channel auth key inside each channel map.
     */
    public static final String PUBNUB_CHANNEL_AUTH_KEY             = "authKey";

    private RegistrationEntityBuilder() {
    }

    /**
     * Shared guard for all three builders; each passes its own flag, so locking one builder leaves
     * the others usable.
     */
    static void assertMutable(boolean mutableFlag) {
        if (!mutableFlag) {
            throw new IllegalStateException("This builder is invalid, create() has already been called.");
        }
    }

    /**
     * Starts a response with every field at its default; each call returns a separate builder.
     */
    public static DeviceRegistrationResponseBuilder forDeviceRegistrationResult() {
        return new DeviceRegistrationResponseBuilder();
    }

    public static PubNubServiceInfoBuilder forPubNubServiceInfo() {
        return new PubNubServiceInfoBuilder();
    }

    /**
     * Starts a request whose two maps are already empty and ready for the add methods.
     */
    public static DeviceRegistrationRequestBuilder newDeviceRegistration() {
        return new DeviceRegistrationRequestBuilder();
    }

    /**
     * Common type for the nested builders; it holds no state, so each subclass keeps its own
     * mutable flag.
     */
    protected abstract static class Builder<Entity> {

        public abstract Entity create();

    }

    public static class DeviceRegistrationResponseBuilder extends Builder<DeviceRegistrationResponse> {
        /**
         * Protected, unlike the other builders' private flags, so subclasses can read it.
         */
        protected boolean mutable = true;
        private final DeviceRegistrationResponse registrationResult;

        private DeviceRegistrationResponseBuilder() {
            this.registrationResult = new DeviceRegistrationResponse();
        }

        @Override
        public DeviceRegistrationResponse create() {
            // Clears the flag without checking it, so calling create again returns the same
            // response.
            mutable = false;
            return registrationResult;
        }

        /**
         * Lets a subclass wrap an existing response, so the setters below modify that caller-owned
         * object in place.
         */
        protected DeviceRegistrationResponseBuilder(DeviceRegistrationResponse registrationResult) {
            this.registrationResult = registrationResult;
        }

        /**
         * Each setter checks the flag first, so a call after create throws before touching the
         * response; each returns this for chaining.
         */
        public DeviceRegistrationResponseBuilder setApiEndpoint(String apiEndpoint) {
            assertMutable(mutable);
            registrationResult.setApiEndpoint(apiEndpoint);
            return this;
        }

        public DeviceRegistrationResponseBuilder setDeviceId(String deviceId) {
            assertMutable(mutable);
            registrationResult.setDeviceId(deviceId);
            return this;
        }

        public DeviceRegistrationResponseBuilder setHasOwner(boolean hasOwner) {
            assertMutable(mutable);
            registrationResult.setHasOwner(hasOwner);
            return this;
        }

        public DeviceRegistrationResponseBuilder setProfileStatus(String profileStatus) {
            assertMutable(mutable);
            registrationResult.setProfileStatus(profileStatus);
            return this;
        }

        public DeviceRegistrationResponseBuilder setPushServiceInfo(PushServiceInfo pushServiceInfo) {
            assertMutable(mutable);
            registrationResult.setPushServiceInfo(pushServiceInfo);
            return this;
        }

        public DeviceRegistrationResponseBuilder setServerTime(long serverTime) {
            assertMutable(mutable);
            registrationResult.setServerTime(serverTime);
            return this;
        }

        public DeviceRegistrationResponseBuilder setServerVersion(String serverVersion) {
            assertMutable(mutable);
            registrationResult.setServerVersion(serverVersion);
            return this;
        }

        public DeviceRegistrationResponseBuilder setUpdateEndpoint(String updateEndpoint) {
            assertMutable(mutable);
            registrationResult.setUpdateEndpoint(updateEndpoint);
            return this;
        }

    }

    public static final class DeviceRegistrationRequestBuilder extends Builder<DeviceRegistrationRequest> {

        private final DeviceRegistrationRequest  registration;
        private boolean                   mutable = true;

        private DeviceRegistrationRequestBuilder() {
            this.registration = new DeviceRegistrationRequest();
            // Replaces the map the request constructor already created with another empty one, so
            // the details always start empty.
            registration.setAdditionalRegistrationDetails(new HashMap<>());
        }

        @Override
        public DeviceRegistrationRequest create() {
            mutable = false;
            return registration;
        }

        /**
         * Puts into the live map, so a repeated key overwrites the earlier value.
         */
        public DeviceRegistrationRequestBuilder addRegistrationDetails(String key, String value) {
            assertMutable(mutable);
            registration.getAdditionalRegistrationDetails().put(key, value);
            return this;
        }

        /**
         * Writes to the map the request constructor created; it holds one version per module name,
         * and the last call wins.
         */
        public DeviceRegistrationRequestBuilder addSoftwareModuleVersion(String name, String version) {
            assertMutable(mutable);
            registration.getSoftwareModuleVersions().put(name, version);
            return this;
        }

        public DeviceRegistrationRequestBuilder setCloudControlEnabled(Boolean cloudControlEnabled) {
            assertMutable(mutable);
            registration.setCloudControlEnabled(cloudControlEnabled);
            return this;
        }

        public DeviceRegistrationRequestBuilder setDataProfile(String dataProfile) {
            assertMutable(mutable);
            registration.setDataProfile(dataProfile);
            return this;
        }

        public DeviceRegistrationRequestBuilder setDevelopmentDeviceDetectionMode(String developmentDeviceDetectionMode) {
            assertMutable(mutable);
            registration.setDevelopmentDeviceDetectionMode(developmentDeviceDetectionMode);
            return this;
        }

        public DeviceRegistrationRequestBuilder setDeviceApiVersion(String deviceApiVersion) {
            assertMutable(mutable);
            registration.setDeviceApiVersion(deviceApiVersion);
            return this;
        }

        public DeviceRegistrationRequestBuilder setDeviceInstanceName(String deviceInstanceName) {
            assertMutable(mutable);
            registration.setDeviceInstanceName(deviceInstanceName);
            return this;
        }

        @Deprecated
        public DeviceRegistrationRequestBuilder setDeviceTime(Long deviceTime) {
            assertMutable(mutable);
            registration.setDeviceTime(deviceTime);
            return this;
        }

        public DeviceRegistrationRequestBuilder setSupportedPushService(String supportedPushService) {
            assertMutable(mutable);
            registration.setSupportedPushService(supportedPushService);
            return this;
        }

        public DeviceRegistrationRequestBuilder setSwUpdateMode(String swUpdateMode) {
            assertMutable(mutable);
            registration.setSwUpdateMode(swUpdateMode);
            return this;
        }

        public DeviceRegistrationRequestBuilder setSwUpdateSupported(Boolean swUpdateSupported) {
            assertMutable(mutable);
            registration.setSwUpdateSupported(swUpdateSupported);
            return this;
        }

    }

    public static final class PubNubServiceInfoBuilder extends Builder<PushServiceInfo> {

        private boolean                 mutable     = true;

        /**
         * The same list object that is stored under PUBNUB_CHANNELS, so addChannel updates the
         * built service info directly.
         */
        private final List<Map<String, String>> channels = new ArrayList<>();
        private final Map<String, Object>                 subscriptionInfo;
        private final PushServiceInfo                           pushService;

        /**
         * Links the list, the map and the entity up front, so calling create before any other
         * method still returns the fixed service name and an empty channel list.
         */
        private PubNubServiceInfoBuilder() {

            this.subscriptionInfo   = new HashMap<>();
            this.subscriptionInfo.put(PUBNUB_CHANNELS, channels);

            this.pushService        = new PushServiceInfo();
            this.pushService.setServiceName(PushServiceInfo.SERVICE_NAME_PUBNUB);
            this.pushService.setSubscriptionInfo(subscriptionInfo);
        }

        @Override
        public PushServiceInfo create() {
            mutable = false;
            return this.pushService;
        }

        /**
         * Appends a new map on each call, so adding the same channel twice gives two entries;
         * unlike the setters, it returns nothing.
         */
        public void addChannel(String channelName, String authKey) {
            assertMutable(mutable);
            Map<String, String> channel = new HashMap<>();
            channel.put(PUBNUB_CHANNEL_NAME, channelName);
            channel.put(PUBNUB_CHANNEL_AUTH_KEY, authKey);
            channels.add(channel);
        }

        /**
         * Stored in the same map as the channel list; a second call replaces the earlier key.
         */
        public PubNubServiceInfoBuilder setSubscriptionKey(String subscriptionKey) {
            assertMutable(mutable);
            this.subscriptionInfo.put(PUBNUB_SUBSCRIPTION_KEY, subscriptionKey);
            return this;
        }

    }
}
