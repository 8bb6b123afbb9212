/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method pairs an HTTP verb and a
 * relative path with parameters that Retrofit binds into query strings, form fields, multipart
 * parts, path segments, request bodies or headers. Each method returns an unexecuted Call typed to
 * the model the response is converted into. Nothing is sent until a caller gets an implementation
 * from a configured Retrofit instance and calls execute or enqueue on the Call, so the base URL
 * and converters come from that instance. Several paths are declared more than once under
 * different names or overloads, so the method a caller picks decides which parameters are sent and
 * which model parses the reply. Many account-scoped POSTs send an Authorization header plus a
 * UserId body, while the PHP endpoints take each value as a separate string.
 */
package com.evrorex.mynewstand.api;


import com.google.gson.JsonObject;
import com.evrorex.mynewstand.geofencing.mylocation.GeoModel;
import com.evrorex.mynewstand.loginnew.model.EmailExists;
import com.evrorex.mynewstand.loginnew.model.NewlogModel;
import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.mynewstand.models.AccentureModel;
import com.evrorex.mynewstand.models.AddArticle;
import com.evrorex.mynewstand.models.AddArticleResponse;
import com.evrorex.mynewstand.models.AddBookMarkModel;
import com.evrorex.mynewstand.models.AddClipMark;
import com.evrorex.mynewstand.models.AddInterest;
import com.evrorex.mynewstand.models.AddMyFavourite;
import com.evrorex.mynewstand.models.AdvertisementCampign;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.BannersResponse;
import com.evrorex.mynewstand.models.BookMarksResponse;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.CategoryMagazines;
import com.evrorex.mynewstand.models.ChangeDevice;
import com.evrorex.mynewstand.models.CheckSyncResponse;
import com.evrorex.mynewstand.models.CollectionsModel;
import com.evrorex.mynewstand.models.CurrentIssue;
import com.evrorex.mynewstand.models.DeleteArticle;
import com.evrorex.mynewstand.models.DeleteArticleResponse;
import com.evrorex.mynewstand.models.DeleteBookmark;
import com.evrorex.mynewstand.models.DeleteClippings;
import com.evrorex.mynewstand.models.DeletePost;
import com.evrorex.mynewstand.models.DetailArticleModel;
import com.evrorex.mynewstand.models.DynamoDbUpdation;
import com.evrorex.mynewstand.models.FamilySharing;
import com.evrorex.mynewstand.models.Feedback;
import com.evrorex.mynewstand.models.Flag;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.GeoFenceMagazines;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetArticlesCategory;
import com.evrorex.mynewstand.models.GetClippings;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.GetFollowingResponse;
import com.evrorex.mynewstand.models.GetInterestResponse;
import com.evrorex.mynewstand.models.GetLanguages;
import com.evrorex.mynewstand.models.GetMagGoldResponse;
import com.evrorex.mynewstand.models.GetSync;
import com.evrorex.mynewstand.models.GetUserSavedArticlesResp;
import com.evrorex.mynewstand.models.GoldLiteResult;
import com.evrorex.mynewstand.models.GoldPrice;
import com.evrorex.mynewstand.models.GroupsModel;
import com.evrorex.mynewstand.models.HashTagModel;
import com.evrorex.mynewstand.models.InsertFollowResult;
import com.evrorex.mynewstand.models.IsIssuePurchased;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.IssueVersionNew;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.LibUser;
import com.evrorex.mynewstand.models.LiveCategory;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.MagazineMetaData;
import com.evrorex.mynewstand.models.MagazineMetaDataNew;
import com.evrorex.mynewstand.models.MyFavourite;
import com.evrorex.mynewstand.models.NewsLanguageModel;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.NewsSourceFeedModel;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.PostSetting;
import com.evrorex.mynewstand.models.PurchasedMagazineResponse;
import com.evrorex.mynewstand.models.RedeemCoupons;
import com.evrorex.mynewstand.models.RelatedMagazine;
import com.evrorex.mynewstand.models.SavedArticles;
import com.evrorex.mynewstand.models.SearchMagazinesModel;
import com.evrorex.mynewstand.models.SourceByLangModel;
import com.evrorex.mynewstand.models.SphLibrary;
import com.evrorex.mynewstand.models.Status;
import com.evrorex.mynewstand.models.StoreID;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.models.SubscribedMagazinesResponse;
import com.evrorex.mynewstand.models.SubscriptionPrice;
import com.evrorex.mynewstand.models.SubscriptionPricesAndIdentifiers;
import com.evrorex.mynewstand.models.TopUserModel;
import com.evrorex.mynewstand.models.TrackAd;
import com.evrorex.mynewstand.models.TrendingClipsResponse;
import com.evrorex.mynewstand.models.TrendingKeysModel;
import com.evrorex.mynewstand.models.TrendingSearchModel;
import com.evrorex.mynewstand.models.UpdateCountry;
import com.evrorex.mynewstand.models.User;
import com.evrorex.mynewstand.models.UserAction;
import com.evrorex.mynewstand.models.UserChangePassword;
import com.evrorex.mynewstand.models.UserExists;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.models.UserId;
import com.evrorex.mynewstand.models.UserProfileModel;
import com.evrorex.mynewstand.models.WifiLibraryMagazines;
import com.evrorex.mynewstand.models.YouTubeModel;
import com.evrorex.mynewstand.search.model.ArticleResponse;
import com.evrorex.mynewstand.search.model.MagLog;
import com.evrorex.mynewstand.search.model.MagResponse;
import com.evrorex.mynewstand.search.model.PopularKeywords;
import com.evrorex.mynewstand.search.model.SearchModel;
import com.evrorex.mynewstand.search.model.discoverpages.DiscoverResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiServices {

    /**
     * No parameters are sent, and the List return type means the reply must be an array, with one
     * GoldPrice built per element. The path has no leading slash, so it is resolved under the base
     * URL's path.
     */
    @GET("services/mobile/v4/cl/getAndGoldSubscriptionPrice.php")
    Call<List<GoldPrice>> getGoldPrices();

    @GET("getGroups?")
    Call<List<GroupsModel>> getAllGroups(@Query("usr_id") String usrId, @Query("lastopendate") String lastopendate, @Query("sid") String sid, @Query("lan") String lan, @Query("dev_type") String dev_type);

    /**
     * Paging is by the p parameter, which the caller passes as text, so page two is sent as p=2.
     */
    @GET("webservices/getTopNews.php")
    Call<NewsLiveModel> getTopNews(@Query("lan") String lan, @Query("p") String page, @Query("con") String con);

    /**
     * This is the same path as searchByKey further down and returns the same NewsLiveModel. This
     * variant sends key, con, lan, cat and p, while searchByKey sends sid, lan, key and p.
     */
    @GET("webservices/searchByKey.php")
    Call<NewsLiveModel> getCategoryArticlesbyPage(@Query("key") String key,@Query("con") String con, @Query("lan") String lan, @Query("cat") String cat, @Query("p") String page);

    /**
     * wifi is marked encoded, so Retrofit inserts its value verbatim without percent-encoding. The
     * caller must escape reserved characters first: an unescaped '&' inside the value would start
     * a new query parameter. The other four values are percent-encoded as usual.
     */
    @GET("getSphBanners.php")
    Call<List<Banners>> getBanners(@Query("cc") String cc, @Query("sid") String sid,@Query("item_id") String item_id,
                                      @Query("dev") String dev, @Query(encoded = true, value = "wifi") String wifi);

    /**
     * Takes no arguments; the List return type requires the reply to be an array of stores.
     */
    @GET("getStores")
    Call<List<Stores>> getStores();

    /**
     * Sends news_lang alongside sid and dev_lang. Compare the next method, which hits the same
     * path without it.
     */
    @GET("services/mobile/v4/cl/getTrendingMagArtNews.php")
    Call<List<TrendingSearchModel>> getTrendingSearchModel(@Query("sid") String sid, @Query("dev_lang") String devLang, @Query("news_lang") String newsLang);

    /**
     * Unlike the previous method, news_lang is absent from the URL altogether rather than sent as
     * an empty value. Callers pick this method when there is no news language to pass.
     */
    @GET("services/mobile/v4/cl/getTrendingMagArtNews.php")
    Call<List<TrendingSearchModel>> getTrendingSearchNoNewsModel(@Query("sid") String sid, @Query("dev_lang") String devLang);

    /**
     * Same query names as the store banner call further down, plus a cache parameter; the reply is
     * parsed as a list of Banners.
     */
    @GET("getNewspaperBanners_android.php")
    Call<List<Banners>> getBannersNewsPaper(@Query("cc") String cc, @Query("sid") String sid, @Query("item_id") String item_id, @Query("dev") String dev, @Query("referrer") String referrer, @Query("cache") String cache);


    /**
     * mid and v are passed as text; the reply is a single SubscriptionPrice object, not a list.
     */
    @GET("services/mobile/v4/cl/getSubscriptionPrice_live.php")
    Call<SubscriptionPrice> getSubscriptionPrice(@Query("mid") String mid,@Query("v") String version);


    /**
     * The whole relative URL comes from the caller. Because the path value is marked encoded, '/'
     * characters in it stay segment separators. Passing a/b/c.json therefore fetches base URL +
     * a/b/c.json instead of one segment containing %2F.
     */
    @GET("{url}")
    Call<GetArticle> getDetailedArticle(@Path(value = "url", encoded = true) String detailedUrl);

    /**
     * The artid placeholder occurs twice, and Retrofit fills every occurrence with the same value.
     * With magid m1, issueId i2 and artId a3 the request path is articles/m1/i2/a3/a3.json. Any of
     * the three values being null throws before sending.
     */
    @GET("articles/{magid}/{issueid}/{artid}/{artid}.json")
    Call<GetArticle> getArticleDetailsByID(@Path(value = "magid")String magid, @Path(value = "issueid") String issueId, @Path(value = "artid") String artId);

    /**
     * The reply is converted to a plain Object, so its runtime shape is whatever the configured
     * converter produces for an untyped target. Callers must inspect the result rather than rely
     * on a model class.
     */
    @GET("services/mobile/v4/cl/getLibMag.php")
    Call<Object> getLibMag(@Query("lib_id") String lib_id);

    @GET("services/mobile/v4/cl/getLibMag.php")
    void getLibMag(@Query("lib_id") String lib_id, Callback<Response> callback);

    /**
     * isLogged is sent as a string flag chosen by the caller; this method does not enforce any set
     * of allowed values.
     */
    @GET(value = "services/mobile/v4/cl/getArticleCategories.php")
    Call<List<GetArticlesCategory>> getArticleCategories(@Query("sid") String sid, @Query("isLogged") String isLogged);

    /**
     * p carries the page and ageRate the age filter. Both are strings, so paging arithmetic
     * happens in the caller before the call.
     */
    @GET(value = "services/mobile/v4/cl/articles/getArticles_v1.php?")
    Call<GetDetailedArticles> getArticles(@Query("sid") String sid, @Query("lan") String lan, @Query("cat_id") String cat_id, @Query("p") String page, @Query("ageRate")String age);

    /**
     * Unpaged lookup by keyword: only sid, lan and key are sent.
     */
    @GET("services/mobile/v4/cl/getArticlesByKey.php")
    Call<GetDetailedArticles> getArticlesByKey(@Query("sid") String sid, @Query("lan") String lan, @Query("key") String key);

    /**
     * Fetches the article list of one issue identified by issue_id; it shares the
     * GetDetailedArticles model with the other article listings.
     */
    @GET(value = "services/mobile/v4/cl/articles/getArticlesByIss.php?")
    Call<GetDetailedArticles> getEasyRead(@Query("issue_id") String issueId);

    /**
     * Lists a magazine's articles page by page, using p in the same way as the category listing
     * above.
     */
    @GET(value = "services/mobile/v4/cl/articles/getArticlesByMag.php")
    Call<GetDetailedArticles> getIssueArticles(@Query("mag_id") String magId, @Query("p") String page);

    /**
     * Sends cat_id as a single string, so a caller wanting several categories must join them into
     * that one value itself. ishome is passed through as a string flag.
     */
    @GET(value = "services/mobile/v4/cl/articles/getMultipleCatArticles_v1.php")
    Call<GetDetailedArticles> getArticlesForYou(@Query("sid") String sid, @Query("lan") String lan, @Query("cat_id") String cat_id,
                                                @Query("p") String page, @Query("ageRate")String age, @Query("ishome")String ishome);

    /**
     * Same parameters as the previous method minus ageRate and ishome; a different path returns
     * the video article list.
     */
    @GET(value = "services/mobile/v4/cl/articles/getMultipleCatArticles_video.php?")
    Call<GetDetailedArticles> getArticlesVideoForYou(@Query("sid") String sid, @Query("lan") String lan, @Query("cat_id") String cat_id, @Query("p") String page);

    /**
     * Takes the partial keyword the user typed and returns suggestions as a TrendingKeysModel.
     * getsuggest further down sends the same two names to a different path.
     */
    @GET(value = "services/mobile/v4/nl/articles/getPopularArticles.php")
    Call<TrendingKeysModel> getArticleSuggest(@Query("sid") String sid, @Query("keyword") String keyword);

    /**
     * The configuration returned depends only on the country code passed as cc.
     */
    @GET("services/mobile/v4/cl/getAppConfig.php")
    Call<AppConfigModel> getAppConfig(@Query("cc") String countryCode);

    /**
     * Every map entry becomes one query parameter, in the HashMap's iteration order. An empty map
     * sends no parameters, and a null key or value throws IllegalArgumentException.
     */
    @GET("getGoldSubsPrices.php")
    Call<SubscriptionPricesAndIdentifiers> getGoldPriceForSubscription(@QueryMap HashMap<String, String> requestParams);

    /**
     * Takes no arguments and expects an array of language entries.
     */
    @GET("getLanguages")
    Call<List<GetLanguages>> getLanguage();

    /**
     * Takes no arguments; the List return type means one StoreID is parsed per array element.
     */
    @GET("services/mobile/v4/nl/getCc.php")
    Call<List<StoreID>> getStoreId();

    /**
     * storeID selects the store whose collections are returned.
     */
    @GET("collections")
    Call<CollectionsModel> getCollections(@Query("storeID") String storeID);

    /**
     * Follow-up page fetch for discover results. The caller puts the paging keys into the map, and
     * the reply uses the same DiscoverResponse model as the first-page call below.
     */
    @GET("search_list")
    Call<DiscoverResponse> getDiscoverMorePages(@QueryMap HashMap<String, String> requestParams);

    /**
     * Takes no arguments and expects an array of categories.
     */
    @GET("getCategories")
    Call<List<Category>> getCategories();

    /**
     * First-page discover search; the map supplies all query parameters, and the reply shares its
     * model with the search_list call above.
     */
    @GET("search")
    Call<DiscoverResponse> getDiscoverPages(@QueryMap HashMap<String, String> requestParams);

    /**
     * The SearchModel is serialised into the request body by the configured converter, and the
     * reply stays untyped. A GET to the same article path further down takes a query map and
     * returns ArticleResponse.
     */
    @POST("article")
    Call<Object> getAllArticles(@Body SearchModel requestParams);

    /**
     * POST counterpart of the GET magazine calls: the search criteria travel in the body rather
     * than in the URL, and the reply is untyped.
     */
    @POST("magazine")
    Call<Object> getAllMagazines(@Body SearchModel requestParams);

    /**
     * Same GET path and query-map style as getMagazinesForSearch. The two differ only in the model
     * the reply is parsed into: MagDataResponse here, MagResponse there.
     */
    @GET("magazine")
    Call<MagDataResponse> getMagzine(@QueryMap HashMap<String, String> requestParams);

    /**
     * This overload takes cc and lib_id and calls a PHP path, while the next overload takes a map
     * and a different path. Java picks between them by the argument types at the call site.
     */
    @GET("getGeofenceMagazines.php")
    Call<GeoFenceMagazines> getGeoFenceMagazines(@Query("cc") String cc, @Query("lib_id") String libId);

    /**
     * Map-based overload: the caller decides every query key, and the reply uses the shared
     * MagDataResponse model.
     */
    @GET("magazine-geofence")
    Call<MagDataResponse> getGeoFenceMagazines(@QueryMap HashMap<String, String> requestParams);

    /**
     * Path is used exactly as spelled; all filters come from the caller's map.
     */
    @GET("magazine-libaray")
    Call<MagDataResponse> getLibraryMagazines(@QueryMap HashMap<String, String> requestParams);

    /**
     * Four fixed query names on the related-magazines path. The next method hits the same path but
     * lets the caller choose the keys through a map.
     */
    @GET("magazine-related")
    Call<MagDataResponse> getMagazineRelated(@Query("mid") String mid, @Query("gold") String gold, @Query("storeID") String storeID, @Query("ageRating") String ageRating);

    /**
     * Same path as getMagazineRelated. Here, any subset of keys can be sent, since only the map
     * entries are added.
     */
    @GET("magazine-related")
    Call<MagDataResponse> getRelatedMagazinesBasedOnCategory(@QueryMap HashMap<String, String> requestParams);

    /**
     * url is an ordinary query value, so Retrofit percent-encodes it. '&', '=' and '/' inside a
     * full URL are escaped instead of splitting the query.
     */
    @GET("webservices/getRelatedMags.php")
    Call<List<RelatedMagazine>> getRelatedMagazines(@Query("dev") String dev, @Query("url") String url);

    /**
     * Shares the magazine-filter path and map style with the next method; the two names build
     * identical requests.
     */
    @GET("magazine-filter")
    Call<MagDataResponse> getMagazineDetails(@QueryMap HashMap<String, String> requestParams);

    /**
     * Identical request shape to getMagazineDetails; only the name the caller uses differs.
     */
    @GET("magazine-filter")
    Call<MagDataResponse> getMagazinesBasedOnCategory(@QueryMap HashMap<String, String> requestParams);

    /**
     * The reply is kept as a JsonObject tree instead of a model, so callers read fields by name
     * and must handle missing keys themselves.
     */
    @GET("getMagsByPub")
    Call<JsonObject> getMagazineList(@Query("pid") String pid);

    /**
     * GET on the article path with arbitrary query keys, typed as ArticleResponse. Contrast the
     * POST to the same path, which carries a body.
     */
    @GET("article")
    Call<ArticleResponse> getArticlesForSearch(@QueryMap HashMap<String, String> requestParams);

    /**
     * Same request as getMagzine but parsed as MagResponse, the search model.
     */
    @GET("magazine")
    Call<MagResponse> getMagazinesForSearch(@QueryMap HashMap<String, String> requestParams);

    /**
     * The MagLog sent in the body is also the declared reply type, so the server's answer is
     * parsed back into a MagLog.
     */
    @POST("logs")
    Call<MagLog> postMagLog(@Body MagLog magLog);

    /**
     * The file name matches the trending endpoint above, but this path has no services prefix.
     * Which server path is hit therefore depends on the base URL of the Retrofit instance this
     * interface is created from.
     */
    @GET("getTrendingMagArtNews.php")
    Call<List<PopularKeywords>> getPopularKeywords(@QueryMap HashMap<String, String> requestParams);

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segments of the base URL. artid is filled twice with the same value, as in
     * getArticleDetailsByID.
     */
    @GET("/articles/{magid}/{issueid}/{artid}/{artid}.json")
    Call<GetArticle> getDetailedArticleShare(@Path(value = "magid")String magid, @Path(value = "issueid") String issueId, @Path(value = "artid") String artId);


    /**
     * articleId is percent-encoded because encoded is not set. An id containing '/' is sent as %2F
     * inside one segment, not split into a deeper path; for example 123 becomes magazine/123.json.
     */
    @GET("magazine/{article}.json")
    Call<DetailArticleModel> getNewsArticle(@Path("article") String articleId);

    /**
     * feedId fills the directory and catId the file name, so feed f and category c fetch
     * magazine/f/c.json.
     */
    @GET("magazine/{id}/{catid}.json")
    Call<NewsLiveModel> getLiveSource(@Path("id") String feedId, @Path("catid") String catId);

    @GET("getIssueDetails")
    Call<CurrentIssue> getIssueDetails(@QueryMap HashMap<String, String> requestParams);

    /**
     * Fetches a feed's category list from a fixed file name under the feed's directory.
     */
    @GET("magazine/{feedid}/category.json")
    Call<NewsSourceFeedModel> getSourceFeeds(@Path("feedid") String feedId);

    /**
     * Takes no arguments; returns the language list for the news section as an array.
     */
    @GET("webservices/getLanguages.php")
    Call<List<NewsLanguageModel>> getLanguages();

    /**
     * Sources are filtered by the lan and con pair; the same pair drives the category call below.
     */
    @GET("webservices/getSourceByCat.php")
    Call<SourceByLangModel> getSourceByLan(@Query("lan") String lan, @Query("con") String con);

    /**
     * Uses the same lan and con filter as getSourceByLan but returns categories as an array.
     */
    @GET("webservices/getCategories.php")
    Call<List<LiveCategory>> getLiveCategories(@Query("lan") String lan, @Query("con") String con);

    /**
     * Takes no parameters and returns every fence in one GeoModel.
     */
    @GET("dev/getAllGeoFence")
    Call<GeoModel> getAllGeoFence();

    /**
     * Coordinates, accuracies, altitude, speed and floor are all strings, so the caller decides
     * their format, for example lat 12.5 sent as lat=12.5. A null value, such as an unknown floor,
     * is omitted rather than sent empty.
     */
    @GET("dev/getGeoFence")
    Call<GeoModel> getGeoFence(@Query("user_id") String userId, @Query("udid") String udId, @Query("lat") String lat,
                               @Query("lng") String lng, @Query("os") String os, @Query("horizontal_accuracy") String ha,
                               @Query("vertical_accuracy") String va, @Query("alt") String alt,
                               @Query("speed") String speed, @Query("device_name") String deviceName,
                               @Query("floor") String floor, @Query("visit") String visit, @Query("visitType") String visitType);

    /**
     * Same path as getGeoFence with a smaller parameter set plus referrer and token. The two
     * methods produce different query strings for the same endpoint.
     */
    @GET("dev/getGeoFence")
    Call<GeoModel> getTcsGeoFence(@Query("user_id") String userId, @Query("udid") String udId, @Query("lat") String lat,
                               @Query("lng") String lng, @Query("os") String os, @Query("device_name") String deviceName,
                               @Query("referrer") String referrer, @Query("token") String token);

    /**
     * Overloads getBanners by argument type: this one takes a map, calls a different path and
     * parses a single BannersResponse instead of a list.
     */
    @GET("getBanners")
    Call<BannersResponse> getBanners(@QueryMap HashMap<String, String> requestParams);

    /**
     * Sent as an application/x-www-form-urlencoded body, so the three values go in the body rather
     * than the URL. The reply is parsed with the same UserFollow model as the follow call.
     */
    @FormUrlEncoded
    @POST("groupnotificationstatus")
    Call<UserFollow> updateCommunityNotification(@Field("usr_id") String usrId,@Field("grp_id") String grpId,@Field("notification_status") String status);

    /**
     * Reads back the per-group notification status set by updateCommunityNotification, using the
     * same usr_id and grp_id pair.
     */
    @GET("getgroupnotificationstatus?")
    Call<PostSetting> getPostNotificationSetting(@Query("usr_id") String usrId, @Query("grp_id") String grpId);

    /**
     * Posts whatever form fields the map holds to the shared userVerifyAuth.php endpoint. Nothing
     * here fixes which fields are present; an empty map sends an empty form, and a null key or
     * value throws.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<Object> submitPreferences(@FieldMap HashMap<String, String> requestParams);


    /**
     * As in getBanners, wifi is inserted without encoding, so the caller must pre-escape it. The
     * remaining four values are encoded normally.
     */
    @GET("getSphLib.php")
    Call<List<SphLibrary>> getSphLib(@Query("cc") String country,
                                     @Query("sid") String sid,
                                     @Query("dev") String dev,
                                     @Query("user_id") String userId, @Query(encoded = true, value = "wifi") String wifi);

    /**
     * Five plain query values; the reply is an array of Banners, like the other banner endpoints.
     */
    @GET("getBanners_android.php")
    Call<List<Banners>> getStoreBanners(@Query("cc") String cc,
                                         @Query("sid") String sid,
                                         @Query("item_id") String itemId,
                                         @Query("dev") String dev,
                                         @Query("referrer") String referrer);

    /**
     * This overload sends five explicit values, frst_dt and lst_dt among them. The dates go out as
     * the caller's strings, with no format checked here.
     */
    @GET("getSplIssues.php")
    Call<IssueVersion> getSpecialIssues(@Query("mag_id") String mag_id,
                                        @Query("frst_dt") String frst_dt,
                                        @Query("lst_dt") String lst_dt,
                                        @Query("mcv") String mcv,@Query("dev") String dev);

    /**
     * Map-based overload on a different path that parses IssueVersionNew. Java chooses it whenever
     * a HashMap is passed.
     */
    @GET("getSphSplIssues.php")
    Call<IssueVersionNew> getSpecialIssues(@QueryMap HashMap<String, String> requestParams);

    /**
     * Returns the raw ResponseBody with no conversion. The caller must read and close it, or the
     * underlying connection is not released.
     */
    @GET("getAppConfigAnd.php")
    Call<ResponseBody> getAppConfigAndroid();

    /**
     * Takes no arguments and expects an array of rate entries.
     */
    @GET("getCurrencyRate.php")
    Call<List<Forex>> getForexRates();

    /**
     * Only item_id is sent; the reply is a Banners array, like the other banner calls.
     */
    @GET("getBanners_vodafone.php")
    Call<List<Banners>> getVodafoneBanners(@Query("item_id") String item_id);


    /**
     * Form-encoded POST, so the current and new passwords travel in the request body, not in the
     * URL.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/changePwd.php")
    Call<UserChangePassword> getChangePwd(@Field("user_id") String user_id, @Field("curpass") String curpass, @Field("newpass") String newpass);

    /**
     * Registers a guest from device id, country code and dev; the reply uses the same UserNew
     * model as the full sign-in calls.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/guestAuth.php")
    Call<UserNew> guestAuth(@Field("udid") String udid,@Field("country_code") String country_code,@Field("dev") String dev);

    /**
     * One of several callers of userVerifyAuth.php. Fields are bound by annotation, not by
     * argument name, so callers must pass all twenty values in declared order. Any null value is
     * dropped from the form.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getFBUserVerify(@Field("email") String email,@Field("fbName") String fbName, @Field("type") String type, @Field("udid") String udid,@Field("token") String token,@Field("accessToken") String accessToken,@Field("dev") String dev,@Field("fbid") String fbid,@Field("cc") String cc,@Field("dob") String dob,@Field("gender") String gender, @Field("app_version") String app_version, @Field("uid") String uid,@Field("ctp") String ctp, @Field("referrer") String referrer,@Field("isLib") String isLib,@Field("device_name") String deviceName,@Field("app") String app,@Field("package_name") String packageName,@Field("version_code") String versionCode);


    /**
     * Same endpoint and reply model as the previous method, with a different set of identity
     * fields. Argument order again decides which form field each value fills.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getTwitterUserVerify(@Field("email") String email,@Field("twitter_id") String twitter_id,
                              @Field("twitter_name") String twitter_name, @Field("type") String type, @Field("accessToken") String accessToken,
                              @Field("dev") String dev, @Field("ctp") String ctp,
                              @Field("udid") String udid, @Field("token") String token, @Field("cc") String cc,
                              @Field("app_version") String app_version, @Field("uid") String uid, @Field("referrer") String referrer,@Field("isLib") String isLib,@Field("device_name") String deviceName,@Field("app") String app,@Field("package_name") String packageName,@Field("version_code") String versionCode);

    /**
     * isOTP and isLib are string flags passed through unchanged. The reply is the NewlogModel, not
     * UserNew.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userEmailAuth.php")
    Call<NewlogModel> getLoginAuth(@Field("email") String email, @Field("isOTP") String isOTP, @Field("isLib") String isLib, @Field("device_name") String deviceName);

    /**
     * This overload sends wifi as an ordinary, percent-encoded value; the next overload omits it
     * entirely.
     */
    @GET("services/mobile/v4/nl/getUserLib.php")
    Call<List<LibUser>> getUserLib(@Query("user_id") String user_id, @Query("wifi") String wifi,@Query("dev") String dev, @Query("cc") String cc, @Query("sid") String sid);

    /**
     * Four-argument overload of the same path; the wifi parameter is simply not part of this
     * request.
     */
    @GET("services/mobile/v4/nl/getUserLib.php")
    Call<List<LibUser>> getUserLib(@Query("user_id") String user_id,@Query("dev") String dev, @Query("cc") String cc, @Query("sid") String sid);


    /**
     * Despite its name, the catID argument is sent under the query key query, and articleID under
     * art_id. The GET on article is parsed here as GetDetailedArticles.
     */
    @GET("article")
    Call<GetDetailedArticles> getRelatedArticles(@Query("storeID") String storeID, @Query("query") String catID, @Query("lang") String lang, @Query("keywords") String keywords, @Query("art_id") String articleID);

    /**
     * Form fields carry the acting user, the post, the action type, the post's owner and
     * likeStatus. The server's reply is parsed as UserAction.
     */
    @FormUrlEncoded
    @POST("usrAction?")
    Call<UserAction> usrAction(@Field("usr_id") String usr_id,@Field("postid") String postid,@Field("type") String type,@Field("postusrid") String postusrid,@Field("likeStatus") String likeStatus);


    /**
     * followstatus is passed through as given; the same UserFollow model is returned by the
     * notification-status update.
     */
    @FormUrlEncoded
    @POST("usrFollow?")
    Call<UserFollow> usrFollow(@Field("grp_usr_id") String grp_usr_id,@Field("usr_id") String usr_id,@Field("type") String type,@Field("followstatus") String followstatus);


    /**
     * usr_id is the viewer and post_usr_id the user whose posts are listed; the reply is an array.
     */
    @GET("getUserPosts?")
    Call<List<PostModels>> getUserPosts(@Query("usr_id") String usr_id,@Query("post_usr_id") String post_usr_id);

    /**
     * usrid selects the profile and myid the viewer; the reply is parsed as a list even for one
     * profile.
     */
    @GET("getUserProfile?")
    Call<List<UserProfileModel>> communityUserProfile(@Query("usrid") String usrid, @Query("myid") String myid);

    /**
     * A GET request carries the delete, with postid and usrid in the query string.
     */
    @GET("deletePost?")
    Call<DeletePost> deletePost(@Query("postid") String postId, @Query("usrid") String usrid);

    /**
     * Same path as getUserGroups below but with one parameter and a PostModels list as the reply
     * type.
     */
    @GET("follow/getUserGroups.php?")
    Call<List<PostModels>> getFollowingArticle(@Query("usr_id") String usr_id);

    /**
     * page is a string, so the caller does the page arithmetic; the reply is one PostModels
     * object, not a list.
     */
    @GET("getPosts?")
    Call<PostModels> getPosts(@Query("usr_id") String usrId, @Query("grpusrid") String grpUsrId, @Query("sid") String sid, @Query("lan") String lan, @Query("page") String page);


    /**
     * All query keys come from the caller's map; the reply is a GetDetailedArticles like the other
     * article listings.
     */
    @GET("recommended-reads")
    Call<GetDetailedArticles> getRecomonddedReads(@QueryMap HashMap<String, String> requestParams);

    /**
     * Map-driven query; the reply is parsed as one TrendingClipsResponse.
     */
    @GET("clip")
    Call<TrendingClipsResponse> getTrendingClips(@QueryMap HashMap<String, String> requestParams);

    /**
     * msg is percent-encoded into the URL, so spaces and symbols in the message are escaped. The
     * reply must be convertible to a String by the configured converter.
     */
    @GET("tracking_error.php")
    Call<String> getUserReport(@Query("msg") String msg);

    /**
     * grpid selects the group and usrid the viewer; the reply is an array of users.
     */
    @GET("getUsersInGroup?")
    Call<List<TopUserModel>> getUsersInGroup(@Query("grpid") String grpid,@Query("usrid") String usrid);

    /**
     * The coupon code goes in the URL query; the reply is parsed as RedeemCoupons.
     */
    @GET("services/mobile/v4/nl/availpromo.php")
    Call<RedeemCoupons> getcoupon(@Query("uid") String uid,@Query("coupon_code") String coupon);

    /**
     * Same five query names as getAllGroups on a different path, which returns groups a user can
     * post into.
     */
    @GET("getGroupsforPost?")
    Call<List<GroupsModel>> getGroupsforPost(@Query("usr_id") String usr_id, @Query("lastopendate") String date, @Query("sid") String sid, @Query("lan") String lan, @Query("dev_type") String devType);

    /**
     * The next three methods share this usrid-only query and TopUserModel array reply; only the
     * path differs.
     */
    @GET("getTopUsers?")
    Call<List<TopUserModel>> getTopUsers(@Query("usrid") String usrid);

    @GET("getUserFollowing?")
    Call<List<TopUserModel>> getUserFollowing(@Query("usrid") String usrid);

    @GET("getUserFollower?")
    Call<List<TopUserModel>> getUserFollower(@Query("usrid") String usrid);

    @GET("getUserFrnds?")
    Call<List<TopUserModel>> getUserFrnds(@Query("usrid") String usrid);

    /**
     * id selects the post and usr_id the viewer; the reply is a single PostModels.
     */
    @GET("getPostDetails?")
    Call<PostModels> getPostDetails(@Query("id") String id,@Query("usr_id") String usr_id);

    /**
     * Note the query key is post_Id with a capital I, used exactly as written.
     */
    @GET("getLikes?")
    Call<List<TopUserModel>> getLikes(@Query("post_Id") String post_Id,@Query("usrid") String usrid);

    /**
     * Same path as getFollowingArticle, with an extra lastopendate, and parsed as GroupsModel
     * instead of PostModels.
     */
    @GET("follow/getUserGroups.php?")
    Call<List<GroupsModel>> getUserGroups(@Query("usr_id") String usr_id, @Query("lastopendate") String date);

    /**
     * Pages through liked posts with a string page value; the reply shape matches getPosts.
     */
    @GET("getUserLikedPost")
    Call<PostModels> getLikedPost(@Query("grpusrid") String grpUserId, @Query("usrid") String usrid, @Query("page") String page);

    /**
     * Values map to form fields strictly by position, and several argument names do not match
     * their field. The first argument fills grpid, the fourth title, the fifth image, the sixth
     * url, the seventh magid, the eighth issid, the ninth id and the tenth region. Callers must
     * follow the field order shown in the annotations.
     */
    @FormUrlEncoded
    @POST("insertPost.php")
    Call<InsertFollowResult> insertFollowPost(@Field("grpid") String usr_id,
                                              @Field("uid") String post_usr_id,
                                              @Field("posttype") String posttype,
                                              @Field("title") String usr_id_f,
                                              @Field("image") String post_usr_id_f,
                                              @Field("url") String posttype_f,
                                              @Field("magid") String post_id,
                                              @Field("issid") String post_content,
                                              @Field("id") String post_title,
                                              @Field("region") String post_img_url,
                                              @Field("lang") String lang,
                                              @Field("usrname") String usrName,
                                              @Field("userimg") String userImg);

    /**
     * Takes the same positional fields as insertFollowPost but posts to a different path, and its
     * thirteenth argument fills storeid instead of userimg.
     */
    @FormUrlEncoded
    @POST("insertPost?")
    Call<InsertFollowResult> insertFollowPostLocal(@Field("grpid") String usr_id,
                                              @Field("uid") String post_usr_id,
                                              @Field("posttype") String posttype,
                                              @Field("title") String usr_id_f,
                                              @Field("image") String post_usr_id_f,
                                              @Field("url") String posttype_f,
                                              @Field("magid") String post_id,
                                              @Field("issid") String post_content,
                                              @Field("id") String post_title,
                                              @Field("region") String post_img_url,
                                              @Field("lang") String lang,
                                              @Field("usrname") String usrName,
                                              @Field("storeid") String userImg);


    /**
     * The second argument is sent as grp_id whatever the caller calls it; usr_id and sid complete
     * the form.
     */
    @FormUrlEncoded
    @POST("updateCountry?")
    Call<UpdateCountry> updateCountry(@Field("usr_id") String user_id,@Field("grp_id") String followed_user_id,@Field("sid") String sid);

    /**
     * Thirteen form fields are bound by position, and a null in any of them, such as a missing
     * fb_id, is omitted from the form.
     */
    @FormUrlEncoded
    @POST("createUser?")
    Call<User> createUser(@Field("id") String id, @Field("is_fb") String is_fb, @Field("first_name") String first_name, @Field("dob") String dob,  @Field("gender") String gender, @Field("udid") String udid, @Field("device") String device, @Field("fb_id") String fb_id, @Field("image") String image, @Field("email") String email, @Field("language") String language,  @Field("country") String country,  @Field("regId") String regId);

    /**
     * data is one string field, so any list of friends must be serialised by the caller before the
     * call.
     */
    @FormUrlEncoded
    @POST("fbFrndAdd?")
    Call<UserFollow> addFbFrnd(@Field("user_id") String user_id,@Field("data") String data);

    /**
     * Sends the new regId and udid for usr_id as form fields; the reply is parsed as ChangeDevice.
     */
    @FormUrlEncoded
    @POST("changeDevice?")
    Call<ChangeDevice> changeDevice(@Field("regId") String regId,@Field("udid") String udId, @Field("usr_id") String usr_id);


    /**
     * Map-driven issue listing parsed as IssueVersionNew, the same model as the map-based
     * getIssues below.
     */
    @GET("getIssuesByMag")
    Call<IssueVersionNew> getMagIssues(@QueryMap HashMap<String, String> requestParams);

    /**
     * Four overloads named getIssues exist, and Java picks one by argument count and type. Three
     * strings select this one, which sends mag_id, mcv and dev without any date.
     */
    @GET("getIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String magId, @Query("mcv") String mcv,@Query("dev") String dev);

    /**
     * Four strings select this overload, which adds frst_dt to the same getIssues.php path.
     */
    @GET("getIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String mag_id,
                                           @Query("frst_dt") String frst_dt,
                                           @Query("mcv") String mcv,@Query("dev") String dev);

    /**
     * Five strings select this overload, which switches to getSphIssues.php and sends both frst_dt
     * and lst_dt.
     */
    @GET("getSphIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String mag_id, @Query("frst_dt") String frst_dt, @Query("lst_dt") String lst_dt,
            @Query("mcv") String mcv, @Query("dev") String dev);



    /**
     * A HashMap selects this overload, on the same path as the five-string one but parsed as
     * IssueVersionNew.
     */
    @GET("getSphIssues.php")
    Call<IssueVersionNew> getIssues(@QueryMap HashMap<String, String> requestParams);

    /**
     * Single issid lookup parsed as Issues; the map-based getIssueDetails above returns
     * CurrentIssue instead.
     */
    @GET("getIssueDetails?")
    Call<Issues> getIssuesDetails(@Query("issid") String issid);


    /**
     * cid chooses the category; cc, sid and dev are passed through unchanged.
     */
    @GET("getMagazineCategories.php")
    Call<CategoryMagazines> getMagazineForCategories(@Query("cc") String cc, @Query("sid") String sid,@Query("cid") String cid,@Query("dev") String dev);


    /**
     * mmv is sent alongside mid and dev; the reply is parsed as MagazineMetaData.
     */
    @GET("magmeta.php")
    Call<MagazineMetaData> getMagazineMetaData(@Query("mid") String magId,@Query("dev") String  dev,@Query("mmv")String mmv);


    /**
     * Map-driven metadata call on a different path, parsed into the MagazineMetaDataNew model.
     */
    @GET("magMeta")
    Call<MagazineMetaDataNew> getMagMetaData(@QueryMap HashMap<String, String> requestParams);


    /**
     * All thirteen values travel in the URL query. getIsUserPurchasedPost sends the same names in
     * a form body instead.
     */
    @GET("services/mobile/v4/nl/isPurchased.php")
    Call<IsIssuePurchased> getIsUserPurchased(@Query("item_id") String itemId, @Query("user_id") String userId, @Query("mid") String mag_id, @Query("issue_id") String issueId,@Query("lib_id") String libId,@Query("is_publisher") String isPublisher,@Query("udid") String udId,@Query("device_name") String deviceName,@Query("os") String os,@Query("downloadtype") String downloadType,@Query("token") String token,@Query("v") String v,@Query("rv") String rv);

    /**
     * Same thirteen query names as getIsUserPurchased on a different path; the reply uses the same
     * IsIssuePurchased model.
     */
    @GET("services/mobile/v4/nl/isPurchased_dev.php")
    Call<IsIssuePurchased> getIsUserPurchasedDev(@Query("item_id") String itemId, @Query("user_id") String userId, @Query("mid") String mag_id, @Query("issue_id") String issueId,@Query("lib_id") String libId,@Query("is_publisher") String isPublisher,@Query("udid") String udId,@Query("device_name") String deviceName,@Query("os") String os,@Query("downloadtype") String downloadType,@Query("token") String token,@Query("v") String v,@Query("rv") String rv);

    /**
     * POST form version of getIsUserPurchased: identical field names and order, but the values go
     * in the request body.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased.php")
    Call<IsIssuePurchased> getIsUserPurchasedPost(@Field("item_id") String itemId, @Field("user_id") String userId, @Field("mid") String mag_id, @Field("issue_id") String issueId, @Field("lib_id") String libId, @Field("is_publisher") String isPublisher, @Field("udid") String udId, @Field("device_name") String deviceName, @Field("os") String os, @Field("downloadtype") String downloadType, @Field("token") String token, @Field("v") String v, @Field("rv") String rv);

    /**
     * Same fields and order as getIsUserPurchasedPost, posted to a different path.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased_dev15nov18.php")
    Call<IsIssuePurchased> getIsUserPurchasedDevPost(@Field("item_id") String itemId, @Field("user_id") String userId, @Field("mid") String mag_id, @Field("issue_id") String issueId, @Field("lib_id") String libId, @Field("is_publisher") String isPublisher, @Field("udid") String udId, @Field("device_name") String deviceName, @Field("os") String os, @Field("downloadtype") String downloadType, @Field("token") String token, @Field("v") String v, @Field("rv") String rv);


    /**
     * Adds masid in front and drops v and rv compared with getIsUserPurchased; the other values
     * are sent as query parameters.
     */
    @GET("services/mobile/v4/nl/isPurchasedBundle_devapi.php")
    Call<IsIssuePurchased> getIsUseryctPurchased(@Query("masid") String magsid,@Query("item_id") String itemId, @Query("user_id") String userId, @Query("mid") String mag_id, @Query("issue_id") String issueId,@Query("lib_id") String libId,@Query("is_publisher") String isPublisher,@Query("udid") String udId,@Query("device_name") String deviceName,@Query("os") String os,@Query("downloadtype") String downloadType,@Query("token") String token);

    /**
     * Eleven query values, the same as the previous method minus masid. The path differs from the
     * other purchase checks.
     */
    @GET("services/mobile/v4/sph/sphIsPurchased.php")
    Call<IsIssuePurchased> getIsUserSphPurchased(@Query("item_id") String itemId, @Query("user_id") String userId, @Query("mid") String mag_id, @Query("issue_id") String issueId,@Query("lib_id") String libId,@Query("is_publisher") String isPublisher,@Query("udid") String udId,@Query("device_name") String deviceName,@Query("os") String os,@Query("downloadtype") String downloadType,@Query("token") String token);


    /**
     * The Authorization value is set as a request header per call, and a null value leaves the
     * header out. The sixteen purchase fields, including lang, go in the form body.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchasedBundle.php")
    Call<IsIssuePurchased> getIsUserPurchasedBundle(@Header("Authorization") String authorization,@Field("masid") String masid,@Field("item_id") String itemId, @Field("user_id") String userId, @Field("mid") String mag_id, @Field("issue_id") String issueId,@Field("lib_id") String libId,@Field("is_publisher") String isPublisher,@Field("udid") String udId,@Field("device_name") String deviceName,@Field("os") String os,@Field("downloadtype") String downloadType,@Field("token") String token,@Field("v") String v,@Field("rv") String rv,@Field("lang") String lang);


    /**
     * Same header and sixteen fields as getIsUserPurchasedBundle, posted to a different path.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchasedBundle_devapi.php")
    Call<IsIssuePurchased> getIsUserPurchasedBundleTest(@Header("Authorization") String authorization,@Field("masid") String masid,@Field("item_id") String itemId, @Field("user_id") String userId, @Field("mid") String mag_id, @Field("issue_id") String issueId,@Field("lib_id") String libId,@Field("is_publisher") String isPublisher,@Field("udid") String udId,@Field("device_name") String deviceName,@Field("os") String os,@Field("downloadtype") String downloadType,@Field("token") String token,@Field("v") String v,@Field("rv") String rv,@Field("lang") String lang);

/**
 * Account-scoped call: the token travels as the Authorization header and the UserId object is
 * serialised as the body by the converter.
 */
@POST("getuser_subs")
    Call<SubscribedMagazinesResponse> getUserSubscribedMagazines(@Header("Authorization") String authorization, @Body UserId userId);

    /**
     * The save is done by a GET, with every value in the query string; the SavedArticles reply is
     * shared with deleteSavedArticles.
     */
    @GET("services/mobile/v4/nl/articles/insert_fav_art.php")
    Call<SavedArticles> insertSavedArticles(@Query("art_id") String article_id,@Query("con") String con,@Query("device_name") String deviceName,@Query("udid") String udId,@Query("issue_id") String issueId,@Query("uid") String uid,@Query("user_id") String userId,@Query("mag_id") String magid);

    /**
     * Only art_id and uid are needed to remove a saved article, compared with eight values to add
     * one.
     */
    @GET("services/mobile/v4/nl/articles/delete_fav_art.php")
    Call<SavedArticles> deleteSavedArticles(@Query("art_id") String article_id, @Query("uid") String uid);


    /**
     * The add, get and delete bookmark calls all send the same Authorization header plus UserId
     * body. Each one is told apart only by its path and reply model.
     */
    @POST("add_bks")
    Call<AddBookMarkModel> addBookMark(@Header("Authorization") String authorization, @Body UserId userId);

    @POST("getbookmark")
    Call<BookMarksResponse> getUserBookMarks(@Header("Authorization") String authorization, @Body UserId userId);

    @POST("deletebookmark")
    Call<DeleteBookmark>  deleteBookMark(@Header("Authorization") String authorization, @Body UserId userId);

    /**
     * Sent as multipart. Each RequestBody becomes a part named by its annotation, and the
     * screenshot part carries its own name and filename inside MultipartBody.Part. A null part is
     * skipped, so a clip can be posted without a screenshot.
     */
    @Multipart
    @POST("addtbl_clips")
    Call<AddClipMark> addClipMark(@Header("Authorization") String authorization,
                                  @Part("uid") RequestBody uid,
                                  @Part("mid") RequestBody mid,
                                  @Part("iid") RequestBody iid,
                                  @Part("page") RequestBody page,
                                  @Part("os") RequestBody os,
                                  @Part("notes") RequestBody notes,
                                  @Part("udid") RequestBody udid,
                                  @Part MultipartBody.Part screenshot);

    /**
     * Looks up a user by email, country code and dev through a form POST; the reply is the older
     * User model.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/getUserDet.php")
    Call<User> autoLogin(@Field("email") String email, @Field("country_code") String countryCode, @Field("dev") String dev);

    /**
     * Ten profile fields, the password among them, are posted as a form. Null values are dropped,
     * so a caller can omit fields it does not want to send.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/updateUserDet.php")
    Call<Status> updateUserDet(@Field("password") String password, @Field("first_name") String first_name, @Field("last_name") String last_name, @Field("sex") String sex, @Field("dob") String dob, @Field("country_code") String country_code, @Field("dev") String dev, @Field("app_version") String app_version, @Field("udid") String udId, @Field("user_id") String user_id);

    /**
     * Only uuid is sent; the reply is the same Status model as updateUserDet.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/unlinkUsr.php")
    Call<Status> unlinkusr(@Field("uuid") String uuid);

    /**
     * The leading slash resolves this path from the host root, ignoring any path in the base URL.
     * The fourteen form fields are identical across this method and the next two, which differ
     * only in path.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new.php")
    Call<Flag> insertGoldPurchase(@Field("user_id") String userId,
                                  @Field("identifier") String identifier,
                                  @Field("payment_reciept") String paymentReceipt,
                                  @Field("device_id") String deviceId,
                                  @Field("gold_type") String goldType,
                                  @Field("price") String price,
                                  @Field("country") String country,  @Field("mode") String mode,@Field("source") String source,@Field("imei") String imei,
                                  @Field("dev_type") String devType,
                                  @Field("dev_model") String devModel,
                                  @Field("and_local_price") String andLocalPrice,
                                  @Field("and_local_cur") String andLocalCurrency);

    /**
     * Same fourteen fields and root-relative path style as insertGoldPurchase, sent to a different
     * file.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new_testing.php")
    Call<Flag> insertGoldPurchaseTesting(@Field("user_id") String userId,
                                  @Field("identifier") String identifier,
                                  @Field("payment_reciept") String paymentReceipt,
                                  @Field("device_id") String deviceId,
                                  @Field("gold_type") String goldType,
                                  @Field("price") String price,
                                  @Field("country") String country,  @Field("mode") String mode,@Field("source") String source,@Field("imei") String imei,
                                  @Field("dev_type") String devType,
                                  @Field("dev_model") String devModel,
                                  @Field("and_local_price") String andLocalPrice,
                                  @Field("and_local_cur") String andLocalCurrency);

    /**
     * Third variant with the same fields; only the final file name in the path differs.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new_test.php")
    Call<Flag> insertGoldPurchaseTest(@Field("user_id") String userId,
                                    @Field("identifier") String identifier,
                                    @Field("payment_reciept") String paymentReceipt,
                                    @Field("device_id") String deviceId,
                                    @Field("gold_type") String goldType,
                                    @Field("price") String price,
                                    @Field("country") String country,  @Field("mode") String mode,@Field("source") String source,@Field("imei") String imei,
                                    @Field("dev_type") String devType,
                                    @Field("dev_model") String devModel,
                                    @Field("and_local_price") String andLocalPrice,
                                    @Field("and_local_cur") String andLocalCurrency);

    /**
     * Seven form fields, including both the user's price and currency and a separate price value,
     * are posted; the reply is a Flag.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/upgradeFamilySharing.php")
    Call<Flag> upgradeAccount(@Field("user_id") String userId,
                              @Field("identifier") String identifier,
                              @Field("payment_reciept") String paymentReceipt,
                              @Field("usr_price") String usr_price,
                              @Field("usr_cur_code") String usr_cur_code,
                              @Field("price") String price,
                              @Field("usr_con_code") String usr_con_code);


    /**
     * Same header-plus-UserId pattern as the other account calls; the reply lists purchased
     * issues.
     */
    @POST("getuser_issues")
    Call<PurchasedMagazineResponse> getUserIssues(@Header("Authorization") String authorization, @Body UserId userId);


    /**
     * Fetches clips with the same header and body shape that addClipMark's server side is keyed
     * by.
     */
    @POST("get_clips")
    Call<GetClippings> getClippings(@Header("Authorization") String authorization, @Body UserId userId);


    /**
     * Deletes clips by posting the UserId body; which clips are removed depends on what the caller
     * sets in that object.
     */
    @POST("delete_clips")
    Call<DeleteClippings> deleteClippings(@Header("Authorization") String authorization, @Body UserId id);


    /**
     * sd and ed are date strings formatted by the caller, sent with uid and mag_id.
     */
    @GET("services/mobile/v4/nl/isMagLite.php")
    Call<GoldLiteResult> isMagLite(@Query("sd") String startDate, @Query("ed") String endDate, @Query("uid") String uid, @Query("mag_id") String magId);

    /**
     * GET variant: the payment receipt and prices go in the URL query string.
     * insertPurchaseNew_new posts similar data as a form.
     */
    @GET("services/mobile/v4/nl/insertAndroid.php")
    Call<Flag> insertPurchaseNew(@Query("user_id") String userId,
                                 @Query("mag_iss_id") String magIssId,
                                 @Query("duration") String duration,
                                 @Query("usd_price") String usdPrice,
                                 @Query("reference") String reference,
                                 @Query("mode") String mode,
                                 @Query("payment_type") String payment_type,
                                 @Query("payment_reciept") String paymentReceipt,
                                 @Query("cc_code") String ccCode,  @Query("local_cur") String localCurrency,
                                 @Query("local_price") String localPrice);

    /**
     * Logs a failed single-issue purchase with six query values; the reply is a Flag.
     */
    @GET("services/mobile/v4/nl/single_issue_failuer_log.php")
    Call<Flag> syncSingleIssueFailure(@Query("reference") String reference,
                                      @Query("mode") String mode,
                                      @Query("payment_reciept") String paymentReceipt,
                                      @Query("source") String source,
                                      @Query("dev_type") String devType,
                                      @Query("dev_model") String devModel);


    /**
     * Values are bound by position, and the argument names do not match the fields. The first
     * argument is sent as iss_id, the second as user_id, the third as reference and the fourth as
     * mode. Callers must follow the annotation order.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/InsertPurAndroid_live.php")
    Call<Flag> insertSingleIssuePurchaseGoogle(@Field("iss_id") String userId,
                                               @Field("user_id") String magIssId,
                                               @Field("reference") String duration,
                                               @Field("mode") String usdPrice,
                                               @Field("payment_reciept") String paymentReceipt,
                                               @Field("source") String source,
                                               @Field("dev_type") String devType,
                                               @Field("dev_model") String devModel,
                                               @Field("and_local_price") String andLocalPrice,
                                               @Field("and_local_cur") String andLocalCurrency);

    /**
     * Form version of insertPurchaseNew with the same eleven leading fields, plus source, device
     * and local price fields appended.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/insertAndroid_vfive_live.php")
    Call<Flag> insertPurchaseNew_new(@Field("user_id") String userId,
                                 @Field("mag_iss_id") String magIssId,
                                 @Field("duration") String duration,
                                 @Field("usd_price") String usdPrice,
                                 @Field("reference") String reference,
                                 @Field("mode") String mode,
                                 @Field("payment_type") String payment_type,
                                 @Field("payment_reciept") String paymentReceipt,
                                 @Field("cc_code") String ccCode,  @Field("local_cur") String localCurrency,
                                 @Field("local_price") String localPrice, @Field("source") String source,@Field("dev_type") String devType,
                                     @Field("dev_model") String devModel,
                                     @Field("and_local_price") String andLocalPrice,
                                     @Field("and_local_cur") String andLocalCurrency);


    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/register")
    Call<CheckSyncResponse> register(@Header("Authorization") String authorization);

    /**
     * The GetSync object is serialised as the body next to the Authorization header; register
     * returns the same CheckSyncResponse model.
     */
    @POST("checksync")
    Call<CheckSyncResponse> checkSync(@Header("Authorization") String authorization, @Body GetSync userId);


    /**
     * Password sign-in on the shared userVerifyAuth.php endpoint. As with the other sign-in calls,
     * the field order of the sixteen arguments must be followed exactly.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> signInWithPassword(@Field("email") String email, @Field("password") String password, @Field("type") String type,
                                     @Field("udid") String udid, @Field("token") String token, @Field("dev") String dev,
                                     @Field("cc") String cc, @Field("app_version") String app_version,
                                     @Field("uid") String uid, @Field("ctp") String ctp, @Field("referrer") String referrer,@Field("isLib") String isLib,@Field("device_name") String deviceName,@Field("app") String app,@Field("package_name") String packageName,@Field("version_code") String versionCode);



    /**
     * The path lacks the services prefix used by getLoginAuth, so the server path reached depends
     * on this interface's base URL. The reply is parsed as EmailExists.
     */
    @FormUrlEncoded
    @POST("userEmailAuth.php")
    Call<EmailExists> checkEmailExistsOrNot(@Field("email") String email, @Field("udid") String udid,
                                            @Field("token") String token, @Field("dev") String dev, @Field("cc") String cc,
                                            @Field("app_version") String app_version,@Field("uid") String uid,@Field("isOTP") String isOTP,
                                            @Field("isLib") String isLib,@Field("device_name") String deviceName,@Field("app") String app,
                                            @Field("package_name") String packageName,@Field("version_code") String versionCode);



    /**
     * Account creation on userVerifyAuth.php: the same endpoint as sign-in, with name and password
     * among seventeen positional fields.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> createAccount(@Field("app_version") String app_version,@Field("cc") String cc,
                                @Field("dev") String dev, @Field("email") String email, @Field("name") String name, @Field("password") String password,
                                @Field("token") String token, @Field("type") String type,@Field("udid") String udid, @Field("uid") String uid,
                                @Field("ctp") String ctp,@Field("referrer") String referrer,@Field("isLib") String isLib,
                                @Field("device_name") String deviceName,@Field("app") String app,@Field("package_name") String packageName,
                                @Field("version_code") String versionCode);



    /**
     * Builds the same request as submitPreferences: a free-form field map posted to
     * userVerifyAuth.php with an untyped reply.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<Object> submitEmailPreferences(@FieldMap HashMap<String, String> requestParams);


    /**
     * Nineteen query values in fixed order, any of which may be null and then omitted.
     * getAdCampaign sends the same names to a different path.
     */
    @GET("ads/getAds_testing.php")
    Call<AdvertisementCampign> getAdCampaignDev(@Query("age") String age, @Query("cat") String cat,
                                             @Query("con") String con, @Query("dev") String dev,
                                             @Query("dtype") String dtype, @Query("gender") String gender,
                                             @Query("issid") String issid, @Query("lan") String lan,
                                             @Query("libid") String libid, @Query("mid") String mid,
                                             @Query("mtype") String mtype, @Query("os") String os,
                                             @Query("pid") String pid, @Query("scat") String scat,
                                             @Query("sid") String sid, @Query("ucon") String ucon,
                                             @Query("uid") String uid, @Query("ulan") String ulan,
                                             @Query("pubId") String pubId);

    /**
     * Same nineteen parameters as getAdCampaignDev; the path and the declared names are all that
     * differ.
     */
    @GET("getAds_v2.php")
    Call<AdvertisementCampign> getAdCampaign(@Query("age") String age, @Query("cat") String cat,
                                                @Query("con") String con, @Query("dev") String dev,
                                                @Query("dtype") String dtype, @Query("gender") String gender,
                                                @Query("issid") String issid, @Query("lan") String lan,
                                                @Query("libid") String libid, @Query("mid") String mid,
                                                @Query("mtype") String mtype, @Query("os") String os,
                                                @Query("pid") String pid, @Query("scat") String scat,
                                                @Query("sid") String sid, @Query("ucon") String ucon,
                                                @Query("uid") String uid, @Query("ulan") String ulan,
                                             @Query("pubId") String pubId);

    /**
     * Eighteen query values describe one ad event, from campaign and page to event count and
     * issue. trackAdCampaignDev sends the identical set to another path.
     */
    @GET("trackad.php")
    Call<TrackAd> trackAdCampaign(@Query("cid") String cid, @Query("uniqid") String uniqid,
                                  @Query("pid") String pid, @Query("aid") String aid,
                                  @Query("uid") String uid, @Query("dev") String dev,
                                  @Query("os") String os, @Query("udid") String udid,
                                  @Query("intid") String intid, @Query("mid") String mid,
                                  @Query("pageno") String pageno, @Query("sess") String sess,
                                  @Query("isnews") String isnews, @Query("ucon") String ucon,
                                  @Query("mcon") String mcon, @Query("sid") String sid,
                                  @Query("eventcnt") String eventCount, @Query("issid") String issid);

    /**
     * Same eighteen parameters as trackAdCampaign, sent to a different file.
     */
    @GET("trackad_test.php")
    Call<TrackAd> trackAdCampaignDev(@Query("cid") String cid, @Query("uniqid") String uniqid,
                                  @Query("pid") String pid, @Query("aid") String aid,
                                  @Query("uid") String uid, @Query("dev") String dev,
                                  @Query("os") String os, @Query("udid") String udid,
                                  @Query("intid") String intid, @Query("mid") String mid,
                                  @Query("pageno") String pageno, @Query("sess") String sess,
                                  @Query("isnews") String isnews, @Query("ucon") String ucon,
                                  @Query("mcon") String mcon, @Query("sid") String sid,
                                  @Query("eventcnt") String eventCount, @Query("issid") String issid);


    /**
     * Paged keyword search on the same path as getCategoryArticlesbyPage, with sid instead of con
     * and cat.
     */
    @GET("webservices/searchByKey.php")
    Call<NewsLiveModel> searchByKey(
            @Query("sid") String sid, @Query("lan") String lan, @Query("key") String key, @Query("p") String page);


    /**
     * Map-driven lookup whose reply is an array of HashTagModel entries.
     */
    @GET("hashtag-user")
    Call<List<HashTagModel>> getHashtagsforSearchTxt(@QueryMap HashMap<String, String> requestParams);

    /**
     * Six-argument overload on following_keys.php. The three methods on this path differ only in
     * which parameters they send, and each sends a type value.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> deleteFollowing(@Query("language") String language, @Query("uid") String uid, @Query("type") String type, @Query("token") String token, @Query("keyword") String keyword, @Query("device") String device);

    /**
     * Three-argument overload: only uid, keyword and type are sent, so language, token and device
     * are left out of the URL.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> deleteFollowing(@Query("uid") String uid, @Query("keyword") String keyword, @Query("type") String type);


    /**
     * Same path as deleteFollowing, sending uid, keyword, language and type; the reply model is
     * shared with both deletes.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> insertFollowing(@Query("uid") String uid, @Query("keyword") String keyword, @Query("language") String language, @Query("type") String type);

    /**
     * OTP verification on userVerifyAuth.php; otp sits second among sixteen positional fields.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getUserVerify(@Field("email") String email, @Field("otp") String otp, @Field("cc") String cc,
                                @Field("app_version") String app_version, @Field("dev") String dev, @Field("type") String type,
                                @Field("uid") String uid, @Field("udid") String udid, @Field("token") String token, @Field("ctp") String ctp,
                                @Field("referrer") String referrer,@Field("isLib") String isLib,@Field("device_name") String deviceName,
                                @Field("app") String app,@Field("package_name") String packageName,@Field("version_code") String versionCode);

    /**
     * Receipt, device id and country are sent as query values; the reply is a Flag.
     */
    @GET("services/mobile/v4/nl/get_autorenewals.php")
    Call<Flag> checkPurchases(@Query("user_id") String userId, @Query("payment_reciept") String paymentReceipt,
            @Query("device_id") String deviceId, @Query("country") String countryCode);

    /**
     * Single-field form POST; the reply is parsed as UserExists.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isUserExists.php")
    Call<UserExists> isUserExists(@Field("id") String id);

    /**
     * is_parent and the identity fields are query values; the reply is a Flag.
     */
    @GET("CancelSubscription.php")
    Call<Flag> parentCancel(@Query("uid") String cuid, @Query("is_parent") String is_parent, @Query("email") String email, @Query("udid") String udid,
                                @Query("unq") String unq, @Query("dev") String dev, @Query("os") String os, @Query("cc") String cc);

    /**
     * Adds a child account from pid and cemail; isKid is a string flag passed through as given.
     */
    @GET("InsertChild.php")
    Call<Flag> insertChild(@Query("pid") String pid, @Query("cemail") String cemail, @Query("udid") String udid,
                               @Query("unq") String unq, @Query("dev") String dev, @Query("os") String os,
                               @Query("cc") String cc, @Query("isKid") String isKid);

    /**
     * Same eight parameters as insertChild, sent to a different file.
     */
    @GET("InsertChildTest.php")
    Call<Flag> insertChildTest(@Query("pid") String pid, @Query("cemail") String cemail, @Query("udid") String udid,
                           @Query("unq") String unq, @Query("dev") String dev, @Query("os") String os,
                           @Query("cc") String cc, @Query("isKid") String isKid);

    /**
     * Same sid and keyword query names as getArticleSuggest, sent to a different path.
     */
    @GET("services/mobile/v4/nl/articles/getPopularNews.php")
    Call<TrendingKeysModel> getsuggest(@Query("sid") String sid, @Query("keyword")String serach);

    /**
     * Six device and identity values select the family group returned as FamilySharing.
     */
    @GET("GetChild_v6.php")
    Call<FamilySharing> getChild(@Query("uid") String uid, @Query("udid") String udid,
                                     @Query("unq") String unq, @Query("dev") String dev,
                                     @Query("os") String os, @Query("cc") String cc);

    /**
     * Header-plus-UserId call like the other account endpoints; the reply is a GetMagGoldResponse.
     */
    @POST("getGold")
    Call<GetMagGoldResponse> getMagGold(@Header("Authorization") String authorization, @Body UserId userId);

    /**
     * Same file name and lib_id parameter as getLibMag, but without the services prefix and with a
     * typed WifiLibraryMagazines reply.
     */
    @GET("getLibMag.php")
    Call<WifiLibraryMagazines> getWifiMagazine(@Query("lib_id") String lib_id);

    /**
     * Twenty-three form fields in fixed order. Null values, such as a missing fb_id or tw_name,
     * are dropped from the body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userAuth.php")
    Call<User> getUser(@Field("email") String email, @Field("password") String password, @Field("is_fb") String is_fb, @Field("first_name") String first_name, @Field("last_name") String last_name, @Field("device_name") String device_name,
                 @Field("device_model") String device_model,  @Field("manufacturer") String manufacturer,  @Field("device_hardware") String device_hardware,  @Field("fingerprint") String fingerprint, @Field("imei") String imei,
                 @Field("os_version") String os_version,  @Field("language") String language,  @Field("device_id") String device_id,  @Field("device_type") String device_type,  @Field("user_source") String user_source,
                 @Field("country_code") String country_code, @Field("country") String country, @Field("dev") String dev,
                 @Field("tw_name") String tw_name, @Field("uid") String uid, @Field("fb_id") String fb_id,
                 @Field("udid") String udid);

    /**
     * Registration form with twenty-four positional fields, including ispromomail, sex and dob;
     * the reply is the User model.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userReg.php")
    Call<User> userReg(@Field("email") String email, @Field("password") String password, @Field("first_name") String first_name, @Field("last_name") String last_name,@Field("ispromomail") String ispromomail, @Field("sex") String sex, @Field("dob") String dob, @Field("device_name") String device_name,
                 @Field("device_model") String device_model,  @Field("manufacturer") String manufacturer,  @Field("device_hardware") String device_hardware,  @Field("fingerprint") String fingerprint, @Field("imei") String imei,
                 @Field("os_version") String os_version,  @Field("language") String language,  @Field("device_id") String device_id,  @Field("device_type") String device_type,  @Field("user_source") String user_source,
                 @Field("country_code") String country_code, @Field("country") String country, @Field("dev") String dev, @Field("app_version") String app_version, @Field("uid") String uid, @Field("udid") String udid);

    /**
     * Paged search: sid, lan and key, with the page in p as text.
     */
    @GET("services/mobile/v4/nl/getMagazines.php")
    Call<SearchMagazinesModel> getMagazines(@Query("sid") String sid, @Query("lan") String lan, @Query("key") String key, @Query("p") String page);

    /**
     * Request shape of the public YouTube Data API search, so it only works on an instance whose
     * base URL points there. On the first page pageToken can be null, which leaves it out of the
     * query.
     */
    @GET("youtube/v3/search")
    Call<YouTubeModel> getYouTubeVideos(@Query("q") String q, @Query("part") String part, @Query("maxResults") String maxResults, @Query("type") String type, @Query("key") String key, @Query("pageToken") String pageToken);


        /**
         * Header-plus-UserId call; the reply lists the user's saved articles.
         */
        @POST("get_art")
        Call<GetUserSavedArticlesResp> getUserSavedArticles(@Header("Authorization") String authorization, @Body UserId userId);


        /**
         * The AddArticle object is the body; deleteArticle below uses its own DeleteArticle body
         * type.
         */
        @POST("add_art")
        Call<AddArticleResponse> addArticle(@Header("Authorization") String authorization, @Body AddArticle addArticle);


    /**
     * The DeleteArticle body and Authorization header are the only inputs.
     */
    @POST("delete_art")
    Call<DeleteArticleResponse> deleteArticle(@Header("Authorization") String authorization, @Body DeleteArticle deleteArticle);


    /**
     * Same header and body pattern; the reply lists followed keywords.
     */
    @POST("get_followkeyword")
    Call<GetFollowingResponse> getFollowingKeyWords(@Header("Authorization") String authorization, @Body UserId userId);

    /**
     * The Feedback object is both the body and the reply type.
     */
    @POST("sendFeedback")
    Call<Feedback> postUserFeedback(@Header("Authorization") String authorization, @Body Feedback feedback);


    /**
     * Adds interests through a UserId body; the caller sets what is added inside that object.
     */
    @POST("addmy_interest")
    Call<AddInterest> addMyInterest(@Header("Authorization") String authorization, @Body UserId userId);


    /**
     * Same inputs as addMyInterest; the reply is a GetInterestResponse.
     */
    @POST("getMyInterest")
    Call<GetInterestResponse> getMyInterest(@Header("Authorization") String authorization, @Body UserId userId);


    // My Favourites

    @POST("addmy_fav")
    Call<AddMyFavourite> addMyFavourite(@Header("Authorization") String authorization, @Body UserId userId);

    /**
     * Same path style and AddMyFavourite reply model as the add call above; only the path differs.
     */
    @POST("deletemy_fav")
    Call<AddMyFavourite> deleteMyFavourite(@Header("Authorization") String authorization, @Body UserId userId);


    /**
     * Reads the favourites back with the same header and body pattern.
     */
    @POST("getMyFav")
    Call<MyFavourite> getMyFavourites(@Header("Authorization") String authorization, @Body UserId userId);


    /**
     * The first argument is sent under the query key ref, not usrId; uid, os, dev_type, device and
     * referrer follow.
     */
    @GET("services/mobile/v4/nl/getRefreshToken.php")
    Call<AccentureModel> accentureUserValidityCheck(@Query("ref") String usrId, @Query("uid") String uid,
                                          @Query("os") String os,@Query("dev_type") String devType,@Query("device") String device,
                                          @Query("referrer") String referrer);

}
