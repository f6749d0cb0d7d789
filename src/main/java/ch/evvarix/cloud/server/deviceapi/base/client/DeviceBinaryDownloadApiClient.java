package ch.evvarix.cloud.server.deviceapi.base.client;

import A4.b_2;

import D4.f_2;
import D4.s_2;

import okhttp3.j_2;

/**
 * Client for downloading a binary identified by its key.
 */
public interface DeviceBinaryDownloadApiClient {
    @f_2("download/{key}")
    b_2<j_2> download(@s_2("key") String key);
}
