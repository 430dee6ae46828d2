package com.example.dialightmonitor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton holder. Retrofit and both service proxies are built once, in the static initializer,
 * when the class is first loaded.
 */
public final class ApiClient {

    public static final ApiClient INSTANCE = new ApiClient();

    /**
     * Retrofit rejects a base URL without a trailing '/', and relative endpoint paths resolve
     * against it. The system property dialight.base_url replaces it, e.g. to reach the glucose
     * server stand-in in stubs/ on this machine.
     */
    private static final String BASE_URL = System.getProperty("dialight.base_url", "https://monitor-vendor.example/api/v1/");

    private static final Retrofit retrofit;
    private static final ApiService apiService;
    private static final DeviceStatusService deviceService;

    static {
        retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        apiService = retrofit.create(ApiService.class);
        deviceService = retrofit.create(DeviceStatusService.class);
    }

    private ApiClient() {
    }

    public final ApiService getApiService() {
        return apiService;
    }

    public final DeviceStatusService getDeviceService() {
        return deviceService;
    }
}
