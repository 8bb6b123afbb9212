/*
 * Builds Retrofit proxies of the ApiServices interface, each bound to its own base URL, with Gson
 * turning JSON bodies into objects. Each public factory call builds a new Retrofit and its HTTP
 * client. The client is a bare one from createPlainClient, a caching one from createCachedClient,
 * or, in five factories that set no client, the default OkHttpClient that Retrofit creates itself.
 * Cached clients share one lazily built disk Cache held in a static field. A network interceptor
 * rewrites response headers so that cache keeps answers for ten minutes. Nothing is kept per
 * instance; the cache and the interceptor are the only shared state.
 */
package app.api;

import android.content.Context;

import com.evrorex.mynewstand.api.ApiServices;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Abstract with only static members, so it is never instantiated and is used only through its
 * factory methods. Every factory returns a fresh proxy, and callers who want to reuse connections
 * must keep the returned object rather than calling the factory again.
 */
public abstract class ApiClientFactory {

    /**
     * Ten minutes, 10 * 60 = 600 seconds, sent as max-age=600 in the rewritten header.
     */
    private static final int CACHE_MAX_AGE_SECONDS = 10 * 60;

    // Marks every network response as publicly cacheable for CACHE_MAX_AGE_SECONDS
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request goes to the network first, so the header is set on the real response.
            // Because this is a network interceptor, it runs before OkHttp stores the response, so
            // the cache sees max-age=600 even when the server sent no-cache. Answers served from
            // the cache skip this step.
            Response response = chain.proceed(chain.request());
            // header() replaces any existing Cache-Control rather than adding a second one, so the
            // server's own caching rules are dropped for every response that passes through here.
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + CACHE_MAX_AGE_SECONDS).build();
        }
    };

    /**
     * Plain client, no disk cache; every request reaches the network unless the server's own
     * headers and some other cache say otherwise.
     */
    public static ApiServices createServicesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://services.magazines.example/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Same base URL as createServicesApi but uses a cached client. A null context gives a client
     * with the header rewrite but no cache.
     */
    public static ApiServices createServicesCachedApi(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient(context))
                .baseUrl("https://services.magazines.example/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Retrofit resolves endpoint paths against this base URL, so a relative path keeps the
     * services/mobile/v4/sph/ prefix, while a path starting with a slash would drop it. The
     * trailing slash is required when a base URL has path segments.
     */
    public static ApiServices createPlainSphApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://services.magazines.example/services/mobile/v4/sph/")
                .client(createPlainClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createCommunityApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://community.magazines.example:8081/")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    /**
     * Sets no client, so Retrofit builds its own default OkHttpClient: no cache and no interceptor
     * here.
     */
    public static ApiServices createNewsstandApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://www.magazines.example/newsstand/android/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Base URL carries a path prefix; endpoint paths declared relative to it are appended after
     * search/.
     */
    public static ApiServices createSearchApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sgapig.magazines.example/searchap/prod/search/")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    public static ApiServices createSphApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://services.magazines.example/services/mobile/v4/sph/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createUsrMetaDevApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://slsdev.magazines.example/usrmeta/prod/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createUsrMetaApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://sls.magazines.example/usrmeta/prod/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createArticlesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://magarticles.magazines.example/")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    /**
     * Also relies on Retrofit's default client, so responses are never stored by the shared cache.
     */
    public static ApiServices createGoogleApis() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://www.googleapis.com/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Same base URL as createMagSearchClientApi; this one leaves the client to Retrofit's default,
     * the other passes a plain one, and both behave as uncached clients.
     */
    public static ApiServices createMagSearchApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sgapig.magazines.example/magsearch/prod/mag/")
                .build().create(ApiServices.class);
    }

    public static ApiServices createAdsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://ads.magazines.example/")
                .build().create(ApiServices.class);
    }

    public static ApiServices createWebUserApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://sls.magazines.example/webuser/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices createCommunityApi2() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://community.magazines.example:8081/")
                .client(createPlainClient()).build()
                .create(ApiServices.class);
    }

    public static ApiServices createGetAdsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://getads.magazines.example/")
                .build().create(ApiServices.class);
    }

    public static ApiServices createDevApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://dev.magazines.example/")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    /**
     * Cached client on the dev host. The cache key is the full request URL, so entries from this
     * host never answer requests for another base URL even though the Cache object is shared.
     */
    public static ApiServices createDevCachedApi(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://dev.magazines.example/")
                .client(createCachedClient(context))
                .build().create(ApiServices.class);
    }

    /**
     * Lazily set by getSharedCache and then kept for the life of the process; all cached clients
     * point to this one object.
     */
    private static Cache sharedCache;

    /**
     * synchronized so two threads building cached clients at once cannot each create a Cache. Two
     * Cache objects on the same directory would both write the same journal files. After the first
     * call the context is only used to test for null; its cache directory is read once.
     */
    private static synchronized Cache getSharedCache(Context context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes; when stored entries pass that size OkHttp evicts
        // the least recently used ones.
        if (sharedCache == null)
            sharedCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        return sharedCache;
    }

    /**
     * Each call builds a new client with its own connection pool and dispatcher; only the Cache
     * object is shared.
     */
    private static OkHttpClient createCachedClient(Context context) {
        // Stays null when context is null, and clientBuilder.cache(null) then means no disk cache.
        // The interceptor is still added, so the only effect is the rewritten header.
        Cache cache = null;
        if (context != null)
            cache = getSharedCache(context);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Registered as a network interceptor, not an application one, so the rewritten header is
        // what the cache stores. An application interceptor would run after caching and change
        // only what the caller sees.
        clientBuilder.networkInterceptors().add(cacheControlInterceptor);
        clientBuilder.cache(cache);
        return clientBuilder.build();
    }

    public static ApiServices createMagServicesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://sls.magazines.example/magservices/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices createDevClApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://dev.magazines.example/services/mobile/v4/cl/")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    /**
     * Base URL is host only with no trailing slash; Retrofit accepts that because there are no
     * path segments to keep.
     */
    public static ApiServices createArticlesBaseApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://magarticles.magazines.example")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    /**
     * No client set; Retrofit's default client is used and nothing is cached.
     */
    public static ApiServices createNewsFeedsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://newsfeeds.magazines.example/")
                .build().create(ApiServices.class);
    }

    /**
     * Uses a plain client from createPlainClient with the same base URL as createMagSearchApi.
     */
    public static ApiServices createMagSearchClientApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sgapig.magazines.example/magsearch/prod/mag/")
                .client(createPlainClient())
                .build().create(ApiServices.class);
    }

    public static ApiServices createNewsletterApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://services.magazines.example/services/mobile/v4/nl/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createNewsletterGfpApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://services.magazines.example/services/mobile/v4/nl/gfp/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createCommunityApi3() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://community.magazines.example:8081/")
                .client(createPlainClient()).build()
                .create(ApiServices.class);
    }

    public static ApiServices createLambServicesApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.magazines.example/lambservices/")
                .client(createPlainClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createClipApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.magazines.example/clipservice/prod/")
                .client(createPlainClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createDevClApi2() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://dev.magazines.example/services/mobile/v4/cl/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Cached version of the dev cl endpoint. Its responses go into the same 10 MiB store as every
     * other cached factory, so heavy use here can evict entries from the others.
     */
    public static ApiServices createDevClCachedApi(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient(context))
                .baseUrl("https://dev.magazines.example/services/mobile/v4/cl/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createCdnLiveApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://cdnlive.magazines.example/")
                .client(createPlainClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Retrofit's default client; requests here get neither the shared cache nor the ten-minute
     * header rewrite.
     */
    public static ApiServices createLiveApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://live.magazines.example/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * A new default client on every call. It has no cache and no interceptors, and uses OkHttp's
     * default timeouts.
     */
    private static OkHttpClient createPlainClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        return clientBuilder.build();
    }

    public static ApiServices createMagListsApi() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://sls.magazines.example/maglists/prod/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Cached twin of createMagListsApi. Each call shares the one Cache on the cache directory, with
     * its 10 MiB limit.
     */
    public static ApiServices createMagListsCachedApi(Context context) {
        // Passing null for context still works and gives an uncached client with the rewritten
        // header.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient(context))
                .baseUrl("https://sls.magazines.example/maglists/prod/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createMagServicesApi2() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://sls.magazines.example/magservices/prod/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Cached counterpart of the magservices factories; requests whose URLs match within ten
     * minutes are served from disk without a network call.
     */
    public static ApiServices createMagServicesCachedApi(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient(context))
                .baseUrl("https://sls.magazines.example/magservices/prod/")
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createMagListsApi2() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createPlainClient())
                .baseUrl("https://sls.magazines.example/maglists/prod/")
                .build()
                .create(ApiServices.class);
    }

    /**
     * Uses the same base URL and client setup as createMagListsCachedApi, so both share cached
     * entries: a list fetched through one is served from disk through the other within ten
     * minutes.
     */
    public static ApiServices createMagListsCachedApi2(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createCachedClient(context))
                .baseUrl("https://sls.magazines.example/maglists/prod/")
                .build()
                .create(ApiServices.class);
    }
}
