/*
 * Declares the clip and user-meta endpoints as a Retrofit interface: each method returns a Call
 * that the caller runs with execute() or enqueue(), and every path is relative to the base URL of
 * the Retrofit instance that builds it. A null @Query or @Header argument drops that parameter or
 * header from the request. A null value inside a @QueryMap map makes Retrofit reject the call, so
 * callers must leave such keys out rather than pass null. The multipart methods come in variants
 * that differ only in which optional parts they send.
 */
package com.evrorex.mynewstand.api

import com.evrorex.mynewstand.models.AddClipMark
import com.evrorex.mynewstand.models.CreateNicknameProfileResponse
import com.evrorex.mynewstand.models.Like
import com.evrorex.mynewstand.models.Model
import com.evrorex.mynewstand.models.ReaderClipsResponse
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The clip service (trending clips, hashtags, people, posting, reactions) and the user-meta
 * service (nickname profiles), as ApiServiceFactory builds them. Calls that act for the user send
 * the user token in the Authorization header.
 */
interface ApiServicesKotlin {

    /**
     * No Authorization header here, so the trending list is requested the same way whether or not
     * anyone is signed in.
     */
    @GET("clip")
    fun getTrendingClips(@QueryMap params: Map<String, String?>): Call<ReaderClipsResponse>

    /**
     * The hashtag goes as the "hashtag" query parameter next to the caller's own params, such as
     * paging keys.
     */
    @GET("clip-by-hashtag")
    fun getClipByHashtag(@Header("Authorization") token: String?, @Query("hashtag") hashtag: String?,
                         @QueryMap params: Map<String, String?>): Call<ReaderClipsResponse>

    @GET("clip-by-nickname")
    fun getClipsByNickName(@Query("nickname") nickname: String?, @QueryMap params: Map<String, String?>): Call<ReaderClipsResponse>

    @GET("clip-by-id")
    fun getClipByID(@Query("clip_id") clipId: String?): Call<ReaderClipsResponse>

    /**
     * Answers with the same list type as followers, following and user-suggests.
     */
    @GET("clip-likes")
    fun getClipLikeList(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?,
                        @QueryMap params: Map<String, String?>): Call<Model.FollowListModel>

    /**
     * The reply is read as a bare JSON array of hashtag strings.
     */
    @GET("hashtag")
    fun getHashTags(@QueryMap params: Map<String, String?>): Call<ArrayList<String>>

    /**
     * The status, follow and unfollow replies stay as raw JsonObject, so callers read the fields
     * themselves.
     */
    @GET("hashtag-follow-status")
    fun getHashtagFollowStatus(@Header("Authorization") token: String?, @Query("hashtag") hashtag: String?): Call<JsonObject>

    @POST("hashtag-follow")
    fun followHashtag(@Header("Authorization") token: String?, @Query("hashtag") hashtag: String?): Call<JsonObject>

    /**
     * The hashtag goes in the query and the notification setting in the request body, which is
     * sent as the caller built it.
     */
    @POST("hashtag-notification")
    fun followHashtagNotification(@Header("Authorization") token: String?, @Query("hashtag") hashtag: String?,
                                  @Body body: RequestBody): Call<JsonObject>

    @POST("hashtag-unfollow")
    fun unFollowHashtag(@Header("Authorization") token: String?, @Query("hashtag") hashtag: String?): Call<JsonObject>

    @GET("followers")
    fun getFollowers(@Header("Authorization") token: String?, @Query("nickname") nickname: String?,
                     @QueryMap params: Map<String, String?>): Call<Model.FollowListModel>

    @GET("following")
    fun getFollowing(@Header("Authorization") token: String?, @Query("nickname") nickname: String?,
                     @QueryMap params: Map<String, String?>): Call<Model.FollowListModel>

    @GET("user-suggests")
    fun getUserSuggests(@Header("Authorization") token: String?, @QueryMap params: Map<String, String?>): Call<Model.FollowListModel>

    /**
     * Follow and unfollow name the target user by nickname in the query.
     */
    @POST("follow")
    fun followNickName(@Header("Authorization") token: String?, @Query("nickname") nickname: String?): Call<JsonObject>

    @POST("unfollow")
    fun unFollowNickName(@Header("Authorization") token: String?, @Query("nickname") nickname: String?): Call<JsonObject>

    @Multipart
    @POST("addtbl_clips")
    fun addClipMark(@Header("Authorization") token: String?, @Part("uid") uid: RequestBody, @Part("mid") mid: RequestBody,
                    @Part("iid") iid: RequestBody, @Part("page") page: RequestBody, @Part("os") os: RequestBody,
                    @Part("title") title: RequestBody, @Part("udid") udid: RequestBody, @Part image: MultipartBody.Part,
                    @Part("status") status: RequestBody, @Part("notes") notes: RequestBody): Call<AddClipMark>

    /**
     * The same upload with no "notes" part at all, so the server gets no notes field rather than
     * an empty one.
     */
    @Multipart
    @POST("addtbl_clips")
    fun addClipMarkWithoutDescription(@Header("Authorization") token: String?, @Part("uid") uid: RequestBody,
                                      @Part("mid") mid: RequestBody, @Part("iid") iid: RequestBody,
                                      @Part("page") page: RequestBody, @Part("os") os: RequestBody,
                                      @Part("title") title: RequestBody, @Part("udid") udid: RequestBody,
                                      @Part image: MultipartBody.Part, @Part("status") status: RequestBody): Call<AddClipMark>

    /**
     * Deleting a clip answers with the same Like type that the like and feature calls use.
     */
    @POST("delete-clip")
    fun deleteCurrentClip(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?): Call<Like>

    @POST("like")
    fun doLike(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?): Call<Like>

    @POST("unlike")
    fun doUnLike(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?): Call<Like>

    /**
     * Feature and unfeature work like like and unlike, on the clip given by "clip_id".
     */
    @POST("feature")
    fun doFeature(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?): Call<Like>

    @POST("unfeature")
    fun doUnFeature(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?): Call<Like>

    @GET("like-status")
    fun getLikeStatus(@Header("Authorization") token: String?, @Query("clip_id") clipId: String?): Call<Like>

    /**
     * The four create-nickname variants all send uuid, os and nick_name, and differ in whether bio
     * and image are included; callers choose the one that matches what the user filled in.
     */
    @Multipart
    @POST("create-nickname")
    fun createNickName(@Header("Authorization") token: String?, @Part("bio") bio: RequestBody, @Part("uuid") uuid: RequestBody,
                       @Part("os") os: RequestBody, @Part("nick_name") nickName: RequestBody,
                       @Part image: MultipartBody.Part): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("create-nickname")
    fun createNickNameWithoutBio(@Header("Authorization") token: String?, @Part("uuid") uuid: RequestBody,
                                 @Part("os") os: RequestBody, @Part("nick_name") nickName: RequestBody,
                                 @Part image: MultipartBody.Part): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("create-nickname")
    fun createNickNameWithoutBioAndImage(@Header("Authorization") token: String?, @Part("uuid") uuid: RequestBody,
                                         @Part("os") os: RequestBody, @Part("nick_name") nickName: RequestBody): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("create-nickname")
    fun createNickNameWithoutImage(@Header("Authorization") token: String?, @Part("bio") bio: RequestBody,
                                   @Part("uuid") uuid: RequestBody, @Part("os") os: RequestBody,
                                   @Part("nick_name") nickName: RequestBody): Call<CreateNicknameProfileResponse>

    /**
     * The three edit-profile variants all send uuid and os and never nick_name; they send the bio,
     * the image, or both.
     */
    @Multipart
    @POST("edit-profile")
    fun editProfileWithbio(@Header("Authorization") token: String?, @Part("uuid") uuid: RequestBody,
                           @Part("os") os: RequestBody, @Part("bio") bio: RequestBody): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("edit-profile")
    fun editProfileWithImage(@Header("Authorization") token: String?, @Part("uuid") uuid: RequestBody,
                             @Part("os") os: RequestBody, @Part image: MultipartBody.Part): Call<CreateNicknameProfileResponse>

    @Multipart
    @POST("edit-profile")
    fun editProfileWithBioAndImage(@Header("Authorization") token: String?, @Part("uuid") uuid: RequestBody,
                                   @Part("os") os: RequestBody, @Part("bio") bio: RequestBody,
                                   @Part image: MultipartBody.Part): Call<CreateNicknameProfileResponse>
}
