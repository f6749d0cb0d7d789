/*
 * Retrofit interface with two internal calls: PUT a device's display name and POST a data profile,
 * each sending a raw, caller-encoded request body.
 */
package ch.evvarix.cloud.server.deviceapi.internal;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import okhttp3.RequestBody;

public interface InternalDeviceApiClient {

    @PUT("devices/{deviceId}/displayname")
    Call<Void> putDisplayName(
        @Path("deviceId") String deviceId,
        @Body RequestBody request);

    @POST("dataprofiles")
    Call<Void> postDataProfile(@Body RequestBody request);

}
