package com.sydetia.skinbangbang;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The skin server's lists: its kinds, the heroes of a kind, and the skins of "kind$hero".
 */
public interface RetrofitInterface {
    @GET("/kind")
    Call<ServerResult> resultKind();

    @GET("/hero/{kind}")
    Call<ServerResult> resultHero(@Path("kind") String kind);

    @GET("/skin/{key}")
    Call<ServerResult> resultSkin(@Path("key") String key);
}
