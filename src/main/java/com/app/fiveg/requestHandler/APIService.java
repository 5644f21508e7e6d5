/*
 * Retrofit interface for the account server. The URL is passed with each call, and the returned
 * Observable sends the POST only when it is subscribed. The reply stays a raw String because
 * ApiUtils registers only the scalars converter.
 */
package com.app.fiveg.requestHandler;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface APIService {

    /**
     * Posts the account's credentials as a form to the given URL and answers the body as it is.
     */
    @FormUrlEncoded
    @POST
    Observable<String> login(@Url String url, @Field("username") String userName, @Field("password") String password,
                             @Field("udid") String udid, @Field("version") String version, @Field("device_type") String deviceType);
}
