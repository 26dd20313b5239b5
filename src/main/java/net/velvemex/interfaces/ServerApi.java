/*
 * Declares asynchronous Retrofit HTTP GET calls that fetch the server list, log in and out with
 * the credentials sent as query parameters, and look up the reason an authentication failed. Each
 * call returns nothing and hands its raw Response to the supplied Callback.
 */
package net.velvemex.interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface ServerApi {

    @GET("/pl4?d=android")
    @Headers("Content-type: text/html")
    public void getServers(Callback<Response> cb);

    @GET("/login")
    @Headers("Content-type: text/html")
    void login(@Query("username") String username,
			   @Query("password") String password,
			   Callback<Response> cb);

    @GET("/logout")
    @Headers("Content-type: text/html")
    void logout(@Query("username") String username,
			   @Query("password") String password,
			   Callback<Response> cb);

    @GET("/app/au")
    @Headers("Content-type: text/html")
    void getAuthFailedReason(@Query("c") String username,
                             Callback<Response> cb);

}
