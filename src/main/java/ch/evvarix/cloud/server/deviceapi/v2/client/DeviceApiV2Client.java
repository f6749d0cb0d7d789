/*
 * Retrofit declaration of the device-facing v2 HTTP API, one method per endpoint, with device and
 * task ids filled into the path and the v2 data classes sent as bodies or returned as results.
 * Calls typed Call<Void> expect no response body. Device logs are sent as plain text through the
 * nested LogBody, whose subclasses supply the bytes.
 */
package ch.evvarix.cloud.server.deviceapi.v2.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ch.evvarix.cloud.server.deviceapi.v2.to.ApiInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceRequestV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskExecutionResultV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskListV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TransferRequestV2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public interface DeviceApiV2Client {

    /**
     * Both env and type become path segments, so the URL alone selects the log target; the content
     * type comes from LogBody.
     */
    @POST("devices/{deviceId}/logs/{env}/{type}")
    Call<Void> postDeviceLog(
        @Path("deviceId") String deviceId,
        @Path("env") String env,
        @Path("type") String type,
        @Body LogBody body);

    @GET("api-info")
    Call<ApiInfoV2> getApiInfo();

    @GET("devices/{deviceId}")
    Call<DeviceInfoV2> getDevice(@Path("deviceId") String deviceId);

    @POST("devices/{deviceId}/networks")
    Call<Void> postDeviceNetwork(
        @Path("deviceId") String deviceId,
        @Body DeviceNetworkV2 deviceNetworkV2);

    @POST("devices/{deviceId}/data")
    Call<Void> postDeviceData(
        @Path("deviceId") String deviceId,
        @Body DeviceDataV2 deviceDataV2);

    @POST("devices/{deviceId}/claimingClearance")
    Call<ClaimingClearanceV2> postClaimingClearanceRequest(
        @Path("deviceId") String deviceId,
        @Body ClaimingClearanceRequestV2 request);

    @POST("devices/{deviceId}/transfer")
    Call<Void> postDeviceTransfer(
        @Path("deviceId") String deviceId,
        @Body TransferRequestV2 request);

    @GET("devices/{deviceId}/tasks")
    Call<TaskListV2> getDeviceTaskList(@Path("deviceId") String deviceId);

    /**
     * Same endpoint as the overload above plus a limit query parameter; as a primitive int it is
     * always sent, so zero or negative values reach the server unchanged.
     */
    @GET("devices/{deviceId}/tasks")
    Call<TaskListV2> getDeviceTaskList(
        @Path("deviceId") String deviceId,
        @Query("limit") int limit);

    @GET("devices/{deviceId}/tasks/{taskId}")
    Call<TaskV2> getDeviceTask(
        @Path("deviceId") String deviceId,
        @Path("taskId") String taskId);

    /**
     * Sends the outcome for one task at the path getDeviceTask reads, extended by
     * /executionResult.
     */
    @PUT("devices/{deviceId}/tasks/{taskId}/executionResult")
    Call<Void> putDeviceTaskExecutionResult(
        @Path("deviceId") String deviceId,
        @Path("taskId") String taskId,
        @Body TaskExecutionResultV2 executionResult);

    /**
     * Subclasses still implement writeTo and, if they wish, the content length; this class only
     * fixes the media type.
     */
    abstract class LogBody extends RequestBody {

        @Override
        public MediaType contentType() {
            // Built from charset() on each call, so a subclass overriding charset changes the
            // declared encoding; by default this yields "text/plain; charset=utf-8".
            return MediaType.parse("text/plain; charset=" + charset());
        }

        public String charset() {
            return "utf-8";
        }
    }

}
