/*
 * Declares the Retrofit calls the app makes: wallGet requests a page of wall posts relative to the
 * base URL, while getBanner fetches from a full URL given per call.
 */
package ru.talvirix.angela;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import ru.talvirix.angela.model.Post;

public interface Api {

    @GET("wall.get")
    Call<Post> wallGet(@Query("owner_id") int owner_id,
                       @Query("offset") int offset,
                       @Query("count") int count,
                       @Query("filter") String filter,
                       @Query("access_token") String token,
                       @Query("v") double v);

    @GET
    Call<Banner> getBanner(@Url String url);
}
