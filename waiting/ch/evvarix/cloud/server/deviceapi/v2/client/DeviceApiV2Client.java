package ch.evvarix.cloud.server.deviceapi.v2.client;

import httpcall.HttpCall;

import httpapi.BodyParam;
import httpapi.GetRequest;
import httpapi.PostRequest;
import httpapi.PutRequest;
import httpapi.PathParam;
import httpapi.QueryParam;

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
     * The log body goes out as text/plain, with whatever charset LogBody.charset() reports.
     */
    @PostRequest("devices/{deviceId}/logs/{env}/{type}")
    HttpCall<Void> postDeviceLog(
        @PathParam("deviceId") String deviceId,
        @PathParam("env") String env,
        @PathParam("type") String type,
        @BodyParam LogBody body);

    @GetRequest("api-info")
    HttpCall<ApiInfoV2> getApiInfo();

    @GetRequest("devices/{deviceId}")
    HttpCall<DeviceInfoV2> getDevice(@PathParam("deviceId") String deviceId);

    @PostRequest("devices/{deviceId}/networks")
    HttpCall<Void> postDeviceNetwork(
        @PathParam("deviceId") String deviceId,
        @BodyParam DeviceNetworkV2 deviceNetworkV2);

    @PostRequest("devices/{deviceId}/data")
    HttpCall<Void> postDeviceData(
        @PathParam("deviceId") String deviceId,
        @BodyParam DeviceDataV2 deviceDataV2);

    /**
     * The response carries the clearance code and how many minutes it stays valid.
     */
    @PostRequest("devices/{deviceId}/claimingClearance")
    HttpCall<ClaimingClearanceV2> postClaimingClearanceRequest(
        @PathParam("deviceId") String deviceId,
        @BodyParam ClaimingClearanceRequestV2 request);

    @PostRequest("devices/{deviceId}/transfer")
    HttpCall<Void> postDeviceTransfer(
        @PathParam("deviceId") String deviceId,
        @BodyParam TransferRequestV2 request);

    @GetRequest("devices/{deviceId}/tasks")
    HttpCall<TaskListV2> getDeviceTaskList(@PathParam("deviceId") String deviceId);

    /**
     * Same path as the overload above. This one adds limit as a query parameter.
     */
    @GetRequest("devices/{deviceId}/tasks")
    HttpCall<TaskListV2> getDeviceTaskList(
        @PathParam("deviceId") String deviceId,
        @QueryParam("limit") int limit);

    @GetRequest("devices/{deviceId}/tasks/{taskId}")
    HttpCall<TaskV2> getDeviceTask(
        @PathParam("deviceId") String deviceId,
        @PathParam("taskId") String taskId);

    /**
     * The result is addressed by both the device id and the task id.
     */
    @PutRequest("devices/{deviceId}/tasks/{taskId}/executionResult")
    HttpCall<Void> putDeviceTaskExecutionResult(
        @PathParam("deviceId") String deviceId,
        @PathParam("taskId") String taskId,
        @BodyParam TaskExecutionResultV2 executionResult);

    /**
     * Subclasses still supply the body itself from RequestBody. Overriding charset() changes the
     * Content-Type, so the default gives "text/plain; charset=utf-8".
     */
    abstract class LogBody extends RequestBody {

        @Override
        public MediaType contentType() {
            return MediaType.g("text/plain; charset=" + charset());
        }

        public String charset() {
            return "utf-8";
        }
    }

}
