/*
 * Retrofit API that fetches the list of device status entries from devicestatus.php, sending the
 * secret in an api-secret header.
 */
package com.example.dialightmonitor;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface DeviceStatusService {
    @GET("devicestatus.php")
    Object getDeviceStatus(@Header("api-secret") String apiSecret, Continuation<? super Response<List<DeviceStatusResponse>>> continuation);
}
