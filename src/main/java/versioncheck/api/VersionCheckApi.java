package versioncheck.api;

import versioncheck.model.ApiSupportStatus;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The version check API: whether a version of an app on a platform is still supported.
 */
public interface VersionCheckApi {

    @GET("apps/{appName}/platforms/{platformName}/versions/{version}")
    Call<ApiSupportStatus> checkVersion(@Path("appName") String appName, @Path("platformName") String platformName, @Path("version") String version);
}
