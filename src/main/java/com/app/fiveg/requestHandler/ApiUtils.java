/*
 * Builds a new Retrofit client on every call, with no shared instance or caching.
 */
package com.app.fiveg.requestHandler;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiUtils {

    /**
     * Every call names its full URL, so the base URL is never used.
     */
    public static APIService getAPIService() {
        // Retrofit requires a base URL that ends in a slash even when every request uses @Url. The
        // scalars converter turns the body into a String.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(APIService.class);
    }
}
