package ch.evvarix.cloud.server.deviceapi.internal;

import httpcall.HttpCall;

import httpapi.BodyParam;
import httpapi.PostRequest;
import httpapi.PutRequest;
import httpapi.PathParam;

import okhttp3.RequestBody;

/**
 * Both calls take a raw RequestBody, so the caller picks the payload bytes and the content type
 * itself.
 */
public interface InternalDeviceApiClient {

    @PutRequest("devices/{deviceId}/displayname")
    HttpCall<Void> putDisplayName(
        @PathParam("deviceId") String deviceId,
        @BodyParam RequestBody request);

    @PostRequest("dataprofiles")
    HttpCall<Void> postDataProfile(@BodyParam RequestBody request);

}
