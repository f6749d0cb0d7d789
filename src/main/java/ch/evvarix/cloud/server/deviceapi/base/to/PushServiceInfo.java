/*
 * Names a push service and carries that service's subscription settings as a map of objects. The
 * builder in RegistrationEntityBuilder sets the name to SERVICE_NAME_PUBNUB and fills the map with
 * a key and a channel list.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.Map;

public class PushServiceInfo {

    public static final String SERVICE_NAME_PUBNUB = "PubNub";

    private String               serviceName;
    private Map<String, Object>  subscriptionInfo;

    public String getServiceName() {
        return serviceName;
    }

    public Map<String, Object> getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSubscriptionInfo(Map<String, Object> subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

}
