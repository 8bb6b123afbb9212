package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

/**
 * A simple wrapper for a class that does not pool or otherwise manage resources.
 *
 * @param <T> The type of data returned by the resource.
 */
public abstract class SimpleResource<T> implements Resource<T> {
    @NonNull
    protected final T data;

    public SimpleResource(@NonNull T data) {
        // Rejects a null payload at construction, so get() and getResourceClass() never see null.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @NonNull
    @Override
    public Class<T> getResourceClass() {
        // This is the runtime class of the wrapped object, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @NonNull
    @Override
    public final T get() {
        return data;
    }
}
