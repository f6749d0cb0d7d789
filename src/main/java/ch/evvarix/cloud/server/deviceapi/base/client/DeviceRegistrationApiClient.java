/*
 * Retrofit endpoint that posts a registration request as the body; the returned call yields the
 * parsed registration response once it is executed or enqueued.
 */
package ch.evvarix.cloud.server.deviceapi.base.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationRequest;
import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationResponse;

public interface DeviceRegistrationApiClient {

    @POST("registration")
    Call<DeviceRegistrationResponse> registerDevice(@Body DeviceRegistrationRequest request);

}
