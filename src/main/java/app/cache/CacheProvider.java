/*
 * Gives callers access to a primary store and a secondary store.
 */
package app.cache;

import store.PrimaryStore;
import store.SecondaryStore;

public interface CacheProvider {
    public  PrimaryStore getPrimaryStore();

    public  SecondaryStore getSecondaryStore();
}
