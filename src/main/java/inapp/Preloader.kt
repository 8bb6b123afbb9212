/*
 * Defines a contract for preloading a list of URLs with three callbacks. A helper starts a preload
 * that reports nothing, or reports only the completion map.
 */
package inapp

import core.UrlMeta

interface Preloader {

    fun preload(
        urls: List<UrlMeta>,
        preloadCallback: (Map<*, *>) -> Unit,
        loadErrorCallback: (UrlMeta) -> Unit,
        successCallback: (UrlMeta) -> Unit
    )

    abstract class PreloadHelper {
        companion object {
            @JvmStatic
            fun preloadUrls(preloader: Preloader, urlMeta: List<UrlMeta>) {
                // All three callbacks are no-ops, so the preload runs without any result reaching
                // the caller.
                preloader.preload(
                    urlMeta,
                    this::ignoreMap,
                    this::ignoreUrl,
                    this::ignoreError
                )
            }

            /**
             * The completion map goes to the caller, while the load-error and success callbacks
             * are discarded.
             */
            @JvmStatic
            fun preloadUrlsWithCallback(
                preloader: Preloader,
                urlMeta: List<UrlMeta>,
                completionCallback: (Map<*, *>) -> Unit
            ) = preloader.preload(urlMeta, completionCallback, this::ignoreSuccess, this::ignoreProgress)

            private fun ignoreMap(it: Map<*, *>) {
            }

            private fun ignoreUrl(it: UrlMeta) {
            }

            private fun ignoreError(it: UrlMeta) {
            }


            private fun ignoreSuccess(it: UrlMeta) {
            }

            private fun ignoreProgress(it: UrlMeta) {
            }
        }
    }

}
