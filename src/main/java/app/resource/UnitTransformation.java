package app.resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

/**
 * A transformation that returns the given resource without performing any transformations on it.
 *
 * @param <T> The type of the resource being transformed.
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every T, because the transformation keeps no state and never
     * touches the resource.
     */
    private static final Transformation<?> INSTANCE = new UnitTransformation<>();

    // Intentionally empty.
    @SuppressWarnings("UnusedParameters")
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) { }

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> getInstance() {
        // The unchecked cast holds for any T, since transform only hands back what it was given.
        return (UnitTransformation<T>) INSTANCE;
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        // Returns the same resource object, so ownership stays with the caller and nothing is
        // recycled here.
        return resource;
    }

    private UnitTransformation() { }
}
