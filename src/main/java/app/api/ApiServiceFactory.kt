/*
 * Builds Retrofit implementations of ApiServicesKotlin for the clip service and the user metadata
 * service. getClipApi, buildClipApi and createClipApi set up the same clip-service base with the
 * lenient Gson instance, while getUserMetaApi uses a default Gson converter and a different base
 * path. Every call creates a new OkHttpClient and Retrofit, so the returned services share only
 * the Gson instance.
 */
package app.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.evrorex.mynewstand.api.ApiServicesKotlin
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceFactory {

	companion object {
		/**
		 * 60 * 10 gives 600 seconds, so a response passing through the interceptor may be cached
		 * for ten minutes.
		 */
		private const val CACHE_MAX_AGE = 60 * 10 // in seconds
	}

	/**
	 * Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names or
	 * single-quoted strings.
	 */
	private var gson = GsonBuilder()
		.setLenient()
		.create()

	private val cacheInterceptor =  Interceptor { chain ->
		addCacheHeader(chain)
	}

	/**
	 * Sends the request unchanged and replaces any Cache-Control header on the response, so the
	 * server's own directive is overridden.
	 */
	private fun addCacheHeader(chain: Interceptor.Chain): Response {
		val originalRequest = chain.request()
		return chain.proceed(originalRequest).newBuilder()
			.header("Cache-Control", "public, max-age=" + CACHE_MAX_AGE).build()
	}

	private fun createHttpClient(): OkHttpClient {
		// Builds a client with OkHttp's default settings.
		val client = OkHttpClient.Builder().build()

		return client
	}

	 fun getClipApi(): ApiServicesKotlin {


		val retrofit = Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create(gson)).baseUrl(
				 "https://sls.service.example/clipservice/prod/"
            ).client(createHttpClient()).build()
		return retrofit.create(ApiServicesKotlin::class.java)
	}

	fun buildClipApi(): ApiServicesKotlin {
		val retrofit = Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(createHttpClient())
			.baseUrl("https://sls.service.example/clipservice/prod/").build()
		return retrofit.create(ApiServicesKotlin::class.java)
	}

	fun getUserMetaApi(): ApiServicesKotlin {
		val retrofit = Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create())
			.client(createHttpClient())
			.baseUrl("https://sls.service.example/usrmeta/prod/").build()
		return retrofit.create(ApiServicesKotlin::class.java)
	}

	 fun createClipApi(): ApiServicesKotlin {

		val retrofit = Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(createHttpClient())
			.baseUrl("https://sls.service.example/clipservice/prod/").build()
		return   retrofit.create(ApiServicesKotlin::class.java)

	}
}
