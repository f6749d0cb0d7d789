package ch.evvarix.nfcapp.cloud.status.gen;

import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The cloud status API: the overall state of the cloud.
 */
public interface CloudStatusApi {

    @GET("status")
    Call<CloudStatusDto> getCloudStatus();
}
