/*
 * Retrofit endpoint that posts an update inquiry as the body; executing the returned call yields
 * the server's update proposal.
 */
package ch.evvarix.cloud.server.deviceapi.base.client;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ch.evvarix.cloud.server.deviceapi.base.to.UpdateInquiry;
import ch.evvarix.cloud.server.deviceapi.base.to.UpdateProposal;

public interface DeviceUpdateApiClient {

    @POST("update")
    Call<UpdateProposal> inquiry(@Body UpdateInquiry inquiry);

}
