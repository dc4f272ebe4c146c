package com.netease.ntunisdk;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The Twitter REST API v1.1 calls that SdkTwitter's extend functions make, as the session's user.
 * Each answers the raw JSON body, which SdkTwitter hands on to the game. A null argument leaves
 * its parameter out of the request.
 */
public class UniTwitterApiClient extends TwitterApiClient {

    public UniTwitterApiClient(TwitterSession session) {
        super(session);
    }

    public StatusesPlusServices getStatusesPlusServices() {
        return getService(StatusesPlusServices.class);
    }

    public FriendsService getFriendsService() {
        return getService(FriendsService.class);
    }

    public FollowersService getFollowersService() {
        return getService(FollowersService.class);
    }

    public UsersService getUsersService() {
        return getService(UsersService.class);
    }

    /**
     * Each parameter is boxed, so it can be null and left out of the form body.
     */
    public interface StatusesPlusServices {
        /** Posts a tweet; media_ids is a comma-joined list of uploaded media ids. */
        @FormUrlEncoded
        @POST("1.1/statuses/update.json")
        Call<ResponseBody> update(@Field("status") String status,
                                  @Field("in_reply_to_status_id") Long inReplyToStatusId,
                                  @Field("possibly_sensitive") Boolean possiblySensitive,
                                  @Field("lat") Double latitude,
                                  @Field("long") Double longitude,
                                  @Field("place_id") String placeId,
                                  @Field("display_coordinates") Boolean displayCoordinates,
                                  @Field("trim_user") Boolean trimUser,
                                  @Field("media_ids") String mediaIds);
    }

    /**
     * userId and screenName both null ask about the session's own user. cursor and count page
     * through the ids.
     */
    public interface FriendsService {
        /** The ids of the users that a user (by default the session's) follows. */
        @GET("1.1/friends/ids.json")
        Call<ResponseBody> ids(@Query("user_id") Long userId,
                               @Query("screen_name") String screenName,
                               @Query("cursor") Integer cursor,
                               @Query("stringify_ids") Boolean stringifyIds,
                               @Query("count") Integer count);
    }

    /**
     * Same parameters as FriendsService.ids, but it lists followers instead of followed users.
     */
    public interface FollowersService {
        /** The ids of the users that follow a user (by default the session's). */
        @GET("1.1/followers/ids.json")
        Call<ResponseBody> ids(@Query("user_id") Long userId,
                               @Query("screen_name") String screenName,
                               @Query("cursor") Integer cursor,
                               @Query("stringify_ids") Boolean stringifyIds,
                               @Query("count") Integer count);
    }

    /**
     * screenName and userId are single comma-joined strings, for example "a,b". Either may be
     * null.
     */
    public interface UsersService {
        /** The users named by comma-joined screen names and/or user ids. */
        @GET("1.1/users/lookup.json")
        Call<ResponseBody> lookup(@Query("screen_name") String screenName,
                                  @Query("user_id") String userId,
                                  @Query("include_entities") Boolean includeEntities,
                                  @Query("tweet_mode") Boolean tweetMode);
    }
}
