package inapp

import android.content.Context
import com.clevertap.android.sdk.inapp.images.cleanup.b_2
import com.clevertap.android.sdk.inapp.images.e_2
import com.clevertap.android.sdk.t_2
import com.clevertap.android.sdk.inapp.images.preload.c_2
import store.StoreRegistry

/**
 * The private constructor leaves create as the only entry point.
 */
abstract class InAppImageStoreFactory private constructor() {

    companion object {

        /**
         * Creates the toolkit for storing images required by in-app notifications.
         *
         * @param context A reference to the `Context`.
         * @param logger An instance of the [t_2].
         * @param storeRegistry An instance of [StoreRegistry] that provides the dependencies.
         *
         * @return An instance of [InAppImageStore].
         */
        @JvmStatic
        fun create(context: Context, logger: t_2, storeRegistry: StoreRegistry): InAppImageStore {

            val clock = storeRegistry.clock()
            val dispatchQueue = storeRegistry.dispatchQueue()
            val directoryGenerator = storeRegistry.directoryGenerator()
            // Passed as a lambda, so the store is obtained each time a task invokes it rather than
            // here; both tasks share this provider.
            val storeProvider = { e_2.g.a(context, logger) }
            val cleanUpTask = b_2(storeProvider)
            val preloadTask = c_2(storeProvider, logger)

            return InAppImageStore(
                cleanUpTask, preloadTask, clock, dispatchQueue, directoryGenerator
            )
        }
    }
}
