/*
 * Declares the HTTP endpoints of a versioned REST API as a Retrofit service interface. Retrofit
 * builds the implementation at runtime, and each method returns a Call that sends one request when
 * executed or enqueued. Paths have no leading slash, so they resolve against the base URL of the
 * Retrofit instance. Each argument becomes a path segment, a query parameter or a request body
 * according to its annotation. Typed bodies and responses go through the converters registered on
 * that instance, and a Void result discards the response body. The methods share no state and need
 * no call order.
 */
package ch.evvarix.cloud.server.clientapi.v3.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import ch.evvarix.cloud.server.clientapi.v3.to.AccessCheckRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.AccessCheckResponseV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ApiInfoV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DataProfileV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceNetworkDetailsV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceNetworksV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceParametrizationIdV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceParametrizationJobV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceParametrizationListV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceResetOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceSoftwareInfoV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceStateV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceStatsV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceTransferResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceTransferV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DownloadOfferV3;
import ch.evvarix.cloud.server.clientapi.v3.to.EmailChangeResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.EmailChangeV3;
import ch.evvarix.cloud.server.clientapi.v3.to.HistoricalDataValueFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.HistoricalDataValueV3;
import ch.evvarix.cloud.server.clientapi.v3.to.InstallSoftwareUpdateOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.JobV3;
import ch.evvarix.cloud.server.clientapi.v3.to.PasswordChangeV3;
import ch.evvarix.cloud.server.clientapi.v3.to.PersonalDataExport;
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceOpV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResultListV3;
import ch.evvarix.cloud.server.clientapi.v3.to.RolesV3;
import ch.evvarix.cloud.server.clientapi.v3.to.SoftwareVersionFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.SoftwareVersionV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TimelineEventV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TimeseriesV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TransferRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TransferResponseV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserCreateResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserCreateV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserDeleteV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupCreationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupDetailV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberAddV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupRolesV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserV3;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface ClientApiV3Client {

	/**
	 * Takes no arguments and converts the response into ApiInfoV3. It reads nothing about the
	 * current user, unlike the no-argument getUser on the singular "user" path below.
	 */
	@GET("api-info")
    Call<ApiInfoV3> getApiInfo();

	// User

	@GET("user")
    Call<UserV3> getUser();

	@Streaming
	@GET("download/{key}")
	Call<ResponseBody> download(
			@Path("key") String downloadKey
	);

	/**
	 * With a Void result only the status code tells the outcome, so callers must check
	 * Response.isSuccessful() rather than a body.
	 */
	@POST("users/{userId}/passwordChange")
	Call<Void> postPasswordChange(
			@Path("userId") String userId,
			@Body PasswordChangeV3 body
	);

	/**
	 * Uses the literal segment "me" instead of an id, so it always addresses the caller.
	 */
	@GET("users/me/personalData")
	Call<PersonalDataExport> getUsersMePersonalData();

	@POST("users/{userId}/personalDataExportRequest")
	Call<Void> postPersonalDataExportRequest(
			@Path("userId") String userId
	);

	// User admin

	@POST("users")
	Call<UserCreateResultV3> createUser(@Body UserCreateV3 user);

	/**
	 * Shares verb and path with createUser and postUsersOperation. Only the body type differs, so
	 * which action the request asks for rests entirely on the serialized UserDeleteV3 content.
	 */
	@POST("users")
	Call<Void> deleteUser(
			@Body UserDeleteV3 operation
	);

	/**
	 * Overloads the no-argument getUser but targets "users/{userId}", not the singular "user"
	 * path.
	 */
	@GET("users/{userId}")
	Call<UserV3> getUser(
			@Path("userId") String userId // NOSONAR
	);

	/**
	 * Sends no query parameters at all, so any paging or filtering is left to the server.
	 */
	@GET("users")
	Call<ResultListV3<UserV3, UserListFilterV3>> getUsers();

	/**
	 * Unlike the other query-map overloads, this map is not marked encoded. Retrofit therefore
	 * percent-encodes its keys and values itself: a value "a b" goes out as "a%20b". A null key or
	 * value throws.
	 */
	@GET("users")
	Call<ResultListV3<UserV3, UserListFilterV3>> getUsers(
			@QueryMap Map<String, String> query
	);

	/**
	 * encoded=true sends map entries verbatim, so callers must percent-encode values themselves.
	 * offset, limit, sortBy and sortDirection are appended as separate parameters, and a null one
	 * among them is omitted.
	 */
	@GET("users")
	Call<ResultListV3<UserV3, UserListFilterV3>> getUsers(
			@QueryMap(encoded=true) Map<String, String> query,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Sends the whole UserV3 through the converter as the new state of the user named in the path.
	 */
	@PUT("users/{userId}")
	Call<Void> putUser(
			@Path("userId") String userId,
			@Body UserV3 body
	);

	/**
	 * Takes a raw OkHttp RequestBody, which Retrofit passes through without a converter. The
	 * caller chooses both the bytes and the content type.
	 */
	@PUT("users/{userId}/roles/meteringCommissioner")
	Call<Void> putMeteringCommissioner(
			@Path("userId") String userId,
			@Body RequestBody body
	);

	/**
	 * A third POST to "users", taking the generic ResourceOpV3 body. The converter serializes the
	 * runtime object, so a subtype passed here decides the payload.
	 */
	@POST("users")
	Call<Void> postUsersOperation(
			@Body ResourceOpV3 operation
	);

	// Devices

	@GET("devices/{deviceId}")
	Call<DeviceV3> getDevice(
			@Path("deviceId") String deviceId // NOSONAR
	);

	/**
	 * Plain device listing without query parameters.
	 */
	@GET("devices")
	Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices();

	/**
	 * Map entries are sent verbatim because of encoded=true.
	 */
	@GET("devices")
	Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(
			@QueryMap(encoded=true) Map<String, String> query
	);

	/**
	 * Adds paging and sorting; an Integer position of null leaves "offset" out entirely.
	 */
	@GET("devices")
	Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(
			@QueryMap(encoded=true) Map<String, String> query,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * The three include flags are primitive booleans, so they are always sent. Passing false still
	 * adds "includeDeviceState=false" and never omits the parameter, unlike the nullable Integer
	 * and String arguments.
	 */
	@GET("devices")
	Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(
			@QueryMap(encoded=true) Map<String, String> query,
			@Query("includeDeviceState") boolean includeDeviceState,
			@Query("includeSoftwareModules") boolean includeSoftwareModules,
			@Query("includeDevelopmentDevices") boolean includeDevelopmentDevices,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Returns aggregate statistics without an owner parameter.
	 */
	@GET("devices/stats")
	Call<DeviceStatsV3> getDeviceStats();

	/**
	 * A null owner omits the parameter, which makes this request identical to the no-argument
	 * overload.
	 */
	@GET("devices/stats")
	Call<DeviceStatsV3> getDeviceStats(@Query("owner") String owner);

	/**
	 * The id is URL-encoded into the path; success is visible only in the status code.
	 */
	@DELETE("devices/{deviceId}")
	Call<Void> deleteDevice(
			@Path("deviceId") String deviceId // NOSONAR
	);

	/**
	 * Reads the software information for one device.
	 */
	@GET("devices/{deviceId}/software")
	Call<DeviceSoftwareInfoV3> getSoftwareInfo(
			@Path("deviceId") String deviceId // NOSONAR
	);

	/**
	 * The filter type argument is Void because this listing carries no filter object. from and to
	 * are sent as plain strings, so their format is set by the caller.
	 */
	@GET("devices/{deviceId}/timeline")
	Call<ResultListV3<TimelineEventV3, Void>> getTimeline(
			@Path("deviceId") String deviceId,
			@Query("from") String from,
			@Query("to") String to,
			@Query("offset") Integer offset,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Sends metadata for one device and discards the response body.
	 */
	@POST("devices/{deviceId}/metadata")
	Call<Void> postDeviceMetadata(
			@Path("deviceId") String deviceId,
			@Body DeviceMetadataV3 body
	);

	/**
	 * Shares POST "devices" with postDeviceReset and postUpdateSoftwareOperation. The body type
	 * alone differs, and both this and the reset return a DeviceRefV3.
	 */
	@POST("devices")
	Call<ResourceRefV3.DeviceRefV3> addDevice(@Body DeviceAddOperationV3 operation);

	/**
	 * Same path and result type as addDevice; only the DeviceResetOperationV3 body sets it apart.
	 */
	@POST("devices")
	Call<ResourceRefV3.DeviceRefV3> postDeviceReset(@Body DeviceResetOperationV3 operation);

	/**
	 * The third POST to "devices", here with a Void result.
	 */
	@POST("devices")
	Call<Void> postUpdateSoftwareOperation(
			@Body InstallSoftwareUpdateOperationV3 body
	);

	// claiming protection

	@POST("devices/{deviceId}/activateClaimingProtection")
	Call<Void> activateClaimingProtection(
			@Path("deviceId") String deviceId // NOSONAR
	);

	/**
	 * Counterpart of activateClaimingProtection on a sibling path. Both send an empty POST body.
	 */
	@POST("devices/{deviceId}/deactivateClaimingProtection")
	Call<Void> deactivateClaimingProtection(
			@Path("deviceId") String deviceId // NOSONAR
	);

	// device data

	@GET("devices/{deviceId}/data")
	Call<DeviceStateV3> getDeviceData(
			@Path("deviceId") String deviceId, // NOSONAR
			@Query("at") String at,
			@Query("datapointIds") String datapointIds
	);

	/**
	 * Omits datapointIds, so no datapoint selection is sent. A null at is dropped as well, leaving
	 * a bare "devices/{id}/data" request.
	 */
	@GET("devices/{deviceId}/data")
	Call<DeviceStateV3> getDeviceData(
			@Path("deviceId") String deviceId, // NOSONAR
			@Query("at") String at
	);

	/**
	 * Takes the same DeviceParametrizationJobV3 body as createDeviceParametrization, but posts to
	 * the data path and returns a JobV3 instead of an id.
	 */
	@POST("devices/{deviceId}/data")
	Call<JobV3> postDeviceData(
			@Path("deviceId") String deviceId, // NOSONAR
			@Body DeviceParametrizationJobV3 body
	);

	/**
	 * Takes the same three query parameters as downloadDeviceData. It returns a DownloadOfferV3
	 * object rather than the data itself.
	 */
	@GET("devices/{deviceId}/data/requestDownload")
	Call<DownloadOfferV3> requestDeviceDataDownloadLink(
			@Path("deviceId") String deviceId, // NOSONAR
			@Query("datapointIds") String datapointIds,
			@Query("from") String from,
			@Query("to") String to
	);

	/**
	 * Streams the data directly; as with download, the caller must close the ResponseBody.
	 */
	@Streaming
	@GET("devices/{deviceId}/data/download")
	Call<ResponseBody> downloadDeviceData(
			@Path("deviceId") String deviceId, // NOSONAR
			@Query("datapointIds") String datapointIds,
			@Query("from") String from,
			@Query("to") String to
	);

	/**
	 * resolution and aggregation are free strings passed verbatim as query values, so the
	 * interface does no validation.
	 */
	@GET("devices/{deviceId}/data/history/timeseries")
	Call<TimeseriesV3> getHistoricalDataResampled(
			@Path("deviceId") String deviceId, // NOSONAR
			@Query("datapointIds") String datapointIds,
			@Query("from") String from,
			@Query("to") String to,
			@Query("resolution") String resolution,
			@Query("aggregation") String aggregation
	);

	/**
	 * Both ids fill separate path segments, each URL-encoded on its own.
	 */
	@GET("devices/{deviceId}/data/history/datapoints/{datapointId}")
	Call<ResultListV3<HistoricalDataValueV3, HistoricalDataValueFilterV3>> getHistoricalDataRaw(
			@Path("deviceId") String deviceId,
			@Path("datapointId") String datapointId
	);

	/**
	 * Same path as the two-argument overload. It adds a time window, paging and sorting, and null
	 * arguments are dropped from the query.
	 */
	@GET("devices/{deviceId}/data/history/datapoints/{datapointId}")
	Call<ResultListV3<HistoricalDataValueV3, HistoricalDataValueFilterV3>> getHistoricalDataRaw(
			@Path("deviceId") String deviceId,
			@Path("datapointId") String datapointId,
			@Query("from") String from,
			@Query("to") String to,
			@Query("offset") Integer offset,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	// device networks

	@GET("devices/{deviceId}/networks")
	Call<DeviceNetworksV3> getDeviceNetworks(
			@Path("deviceId") String deviceId // NOSONAR
	);

	@GET("devices/{deviceId}/networks/{name}")
	Call<DeviceNetworkDetailsV3> getDeviceNetwork(
			@Path("deviceId") String deviceId, // NOSONAR
			@Path("name") String networkId // NOSONAR
	);

	// transfer

	@POST("devices/{deviceId}/transferRequest")
	Call<TransferResponseV3> postTransferRequest(
			@Path("deviceId") String deviceId, // NOSONAR
			@Body TransferRequestV3 args
	);

	/**
	 * Looks up one transfer by the id URL-encoded into the path.
	 */
	@GET("devicetransfers/{transferId}")
	Call<DeviceTransferV3> getDeviceTransfer(
			@Path("transferId") String transferId // NOSONAR
	);

	/**
	 * direction is sent as given; a null direction omits it, just like the paging arguments.
	 */
	@GET("devicetransfers")
	Call<ResultListV3<DeviceTransferV3, Void>> getDeviceTransfers(
			@Query("direction") String direction,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Same path with only the direction parameter.
	 */
	@GET("devicetransfers")
	Call<ResultListV3<DeviceTransferV3, Void>> getDeviceTransfers(
			@Query("direction") String direction
	);

	/**
	 * The new state goes as a raw RequestBody that bypasses the converter. The response, however,
	 * is converted into DeviceTransferResultV3.
	 */
	@PUT("devicetransfers/{transferId}/state")
	Call<DeviceTransferResultV3> putDeviceTransferState(
			@Path("transferId") String transferId, // NOSONAR
			@Body RequestBody body
	);

	/**
	 * Deletes the transfer and reports only a status code.
	 */
	@DELETE("devicetransfers/{transferId}")
	Call<Void> deleteDeviceTransfer(
			@Path("transferId") String transferId // NOSONAR
	);

	// email

	@POST("users/{userId}/emailChange")
	Call<EmailChangeResultV3> postEmailChange(
			@Path("userId") String userId,
			@Body EmailChangeV3 body
	);

	// jobs

	@GET("jobs/{jobId}")
	Call<JobV3> getJob(@Path("jobId") String jobId); // NOSONAR

	/**
	 * Like the other state endpoints, the state travels as a raw RequestBody built by the caller.
	 */
	@PUT("jobs/{jobId}/state")
	Call<Void> putJobState(@Path("jobId") String jobId, @Body RequestBody body); // NOSONAR

	// user groups

	@GET("usergroups")
	Call<ResultListV3<UserGroupV3, UserGroupListFilterV3>> getUserGroups();

	/**
	 * Entries are sent verbatim because of encoded=true.
	 */
	@GET("usergroups")
	Call<ResultListV3<UserGroupV3, UserGroupListFilterV3>> getUserGroups(@QueryMap(encoded=true) Map<String, String> query);

	/**
	 * Adds paging and sorting to the encoded query map.
	 */
	@GET("usergroups")
	Call<ResultListV3<UserGroupV3, UserGroupListFilterV3>> getUserGroups(
			@QueryMap(encoded=true) Map<String, String> query,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Returns the detail view of the newly created group.
	 */
	@POST("usergroups")
	Call<UserGroupDetailV3> createUserGroup(@Body UserGroupCreationV3 args);

	/**
	 * Deletes the group named in the path.
	 */
	@DELETE("usergroups/{usergroupid}")
	Call<Void> deleteUserGroup(@Path("usergroupid") String userGroupId); // NOSONAR

	/**
	 * Calling this with the id "roles" builds the same URL as getUserGroupsRoles, because both map
	 * onto "usergroups/roles".
	 */
	@GET("usergroups/{usergroupid}")
	Call<UserGroupDetailV3> getUserGroup(@Path("usergroupid") String userGroupId); // NOSONAR

	/**
	 * A literal "roles" segment under the group collection.
	 */
	@GET("usergroups/roles")
	Call<UserGroupRolesV3> getUserGroupsRoles();

	/**
	 * The new display name is a raw RequestBody, so its encoding and media type are up to the
	 * caller.
	 */
	@PUT("usergroups/{usergroupid}/displayName")
	Call<Void> renameUserGroup(@Path("usergroupid") String userGroupId, @Body RequestBody displayName); // NOSONAR

	/**
	 * Removes the membership entirely, while deleteGroupMemberRoles below only clears roles on the
	 * "roles" sub-path.
	 */
	@DELETE("usergroups/{usergroupid}/members/{userid}")
	Call<Void> removeUserGroupMember(@Path("usergroupid") String userGroupId, @Path("userid") String userId); // NOSONAR

	/**
	 * Targets the same roles resource that setGroupMemberRoles replaces with PUT.
	 */
	@DELETE("usergroups/{usergroupid}/members/{userid}/roles")
	Call<Void> deleteGroupMemberRoles(@Path("usergroupid") String userGroupId, @Path("userid") String userId); // NOSONAR

	/**
	 * Serializes UserGroupRolesV3 through the converter, unlike setGroupAdmin, which takes a raw
	 * body.
	 */
	@PUT("usergroups/{usergroupid}/members/{userid}/roles")
	Call<Void> setGroupMemberRoles(@Path("usergroupid") String userGroupId, @Path("userid") String userId,
			@Body UserGroupRolesV3 roles); // NOSONAR

	/**
	 * The admin flag is a raw RequestBody; no converter turns a boolean into the payload here.
	 */
	@PUT("usergroups/{usergroupid}/members/{userid}/admin")
	Call<Void> setGroupAdmin(@Path("usergroupid") String userGroupId, @Path("userid") String userId, @Body RequestBody admin); // NOSONAR

	/**
	 * The filter type argument is Void; paging arguments are optional and dropped when null.
	 */
	@GET("usergroups/{usergroupid}/members")
	Call<ResultListV3<UserGroupMemberV3, Void>> getUserGroupMembers(
			@Path("usergroupid") String userGroupId,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Returns the created membership converted into UserGroupMemberV3.
	 */
	@POST("usergroups/{usergroupid}/members")
	Call<UserGroupMemberV3> addUserGroupMember(
			@Path("usergroupid") String userGroupId,
			@Body UserGroupMemberAddV3 member
	);

	// parametrizations

	@GET("devices/{deviceId}/parametrizations")
	Call<DeviceParametrizationListV3> getDeviceParametrizations(
			@Path("deviceId") String deviceId // NOSONAR
	);

	/**
	 * Returns only an id wrapper, not the stored parametrization.
	 */
	@POST("devices/{deviceId}/parametrizations")
	Call<DeviceParametrizationIdV3> createDeviceParametrization(
			@Path("deviceId") String deviceId, // NOSONAR
			@Body DeviceParametrizationJobV3 body
	);

	/**
	 * Both ids are required path segments; null for either throws before any request is sent.
	 */
	@DELETE("devices/{deviceId}/parametrizations/{parametrizationId}")
	Call<Void> deleteDeviceParametrization(
			@Path("deviceId") String deviceId, // NOSONAR
			@Path("parametrizationId") String parametrizationId // NOSONAR
	);

	// definitions

	@GET("definitions/dataprofiles")
	Call<ResultListV3<DataProfileV3, Void>> getDataProfiles();

	/**
	 * expanded is primitive, so false is still sent as "expanded=false".
	 */
	@GET("definitions/dataprofiles")
	Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(
			@Query("expanded") boolean expanded
	);

	/**
	 * Paging-only overload; no expanded flag is sent.
	 */
	@GET("definitions/dataprofiles")
	Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Combines the always-sent expanded flag with optional paging.
	 */
	@GET("definitions/dataprofiles")
	Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(
			@Query("expanded") boolean expanded,
			@Query("offset") Integer position,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * The Java name includeSubprofiles is sent under the query name "withSubprofiles". Both flags
	 * are always present in the URL.
	 */
	@GET("definitions/dataprofiles")
	Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(
			@Query("expanded") boolean expanded,
			@Query("withSubprofiles") boolean includeSubprofiles
	);

	/**
	 * The version is a path segment, so an empty string yields a URL ending in "/".
	 */
	@GET("definitions/dataprofiles/{dataprofileId}/{version}")
	Call<DataProfileV3> getDataProfile(
			@Path("dataprofileId") String dataprofileId, // NOSONAR
			@Path("version") String dataprofileVersion
	);

	/**
	 * Adds "includeMetaDatapoints", which is always sent because the parameter is primitive.
	 */
	@GET("definitions/dataprofiles/{dataprofileId}/{version}")
	Call<DataProfileV3> getDataProfile(
			@Path("dataprofileId") String dataprofileId, // NOSONAR
			@Path("version") String dataprofileVersion,
			@Query("includeMetaDatapoints") boolean withMetaDatapoints
	);

	// roles

	@GET("roles")
	Call<RolesV3> getRoles();

	/**
	 * Replaces the roles of the user with the converted RolesV3.
	 */
	@PUT("users/{userId}/roles")
	Call<Void> putRoles(
			@Path("userId") String userId,
			@Body RolesV3 rolesV3
	);

	// req / access

	@POST("mobilebroker/access")
	Call<DeviceApiAccessV3> postDeviceApiAccessRequest(
			@Body DeviceApiAccessRequestV3 request
	);

	/**
	 * Sends the check request as a converted body and reads the converted answer.
	 */
	@POST("mobilebroker/checkAccess")
	Call<AccessCheckResponseV3> postAccessCheckRequest(
			@Body AccessCheckRequestV3 request
	);

	// client logs

	@POST("logs/{logHost}/{env}/{type}")
	Call<Void> postClientLog(@Path("logHost") String logHost, @Path("env") String env,
			@Path("type") String type,
			@Body LogBody body);

	// software version

	@GET("software/versions")
	Call<ResultListV3<SoftwareVersionV3, SoftwareVersionFilterV3>> getSoftwareVersions(
			@QueryMap Map<String, String> query
	);

	/**
	 * Unlike the single-map overload above, this map is sent verbatim because of encoded=true.
	 */
	@GET("software/versions")
	Call<ResultListV3<SoftwareVersionV3, SoftwareVersionFilterV3>> getSoftwareVersions(
			@QueryMap(encoded=true) Map<String, String> query,
			@Query("offset") Integer offset,
			@Query("limit") Integer limit,
			@Query("sortBy") String sortBy,
			@Query("sortDirection") String sortDirection
	);

	/**
	 * Looks up one software version by id.
	 */
	@GET("software/versions/{versionId}")
	Call<SoftwareVersionV3> getSoftwareVersion(
			@Path("versionId") String softwareVersionId // NOSONAR
	);

	/**
	 * Writes the whole SoftwareVersionV3 body to the version named in the path.
	 */
	@PUT("software/versions/{versionId}")
	Call<Void> putSoftwareVersion(
			@Path("versionId") String softwareVersionId, // NOSONAR
			@Body SoftwareVersionV3 body
	);

	/**
	 * Deletes the version and reports only a status code.
	 */
	@DELETE("software/versions/{versionId}")
	Call<Void> deleteSoftwareVersion(
			@Path("versionId") String softwareVersionId // NOSONAR
	);

	/**
	 * Nested in the interface, so it is implicitly public and static. Used as the body of
	 * postClientLog, where Retrofit passes it through without a converter. It leaves writeTo
	 * abstract, so each subclass supplies the bytes.
	 */
	abstract class LogBody extends RequestBody {

		/**
		 * Overridable hook that feeds the content type. A subclass writing bytes in another
		 * encoding should override it so the header matches.
		 */
		public String charset() {
			return "utf-8";
		}

		@Override
		public MediaType contentType() {
			// With the default charset this builds "text/plain; charset=utf-8". OkHttp's
			// MediaType.parse returns null for a malformed string, so a bad charset() override
			// would leave the body without a content type.
			return MediaType.parse("text/plain; charset=" + charset());
		}

	}

}
