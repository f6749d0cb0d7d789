package ch.evvarix.cloud.server.deviceapi.base.client;

import A4.b_2;

import D4.a_2;
import D4.o_2;

import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationRequest;
import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationResponse;

/**
 * Client that sends a registration request to the "registration" path and receives the
 * registration response.
 */
public interface DeviceRegistrationApiClient {

    @o_2("registration")
    b_2<DeviceRegistrationResponse> registerDevice(@a_2 DeviceRegistrationRequest request);

}
