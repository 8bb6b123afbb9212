package testing;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the host's part of Retrofit's {@code retrofit2.Platform}: on a device Retrofit
 * delivers the callbacks of {@code enqueue} on the main thread, but it doesn't take Robolectric
 * for Android, so without this they would run on OkHttp's threads. Registered for every run in
 * robolectric.properties.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
