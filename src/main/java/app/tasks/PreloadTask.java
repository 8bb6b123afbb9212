package app.tasks;

import android.content.Context;

import java.util.List;

/**
 * The banner preload that the home grid and the banner strip run before they read banners from
 * the database: BannersTask fetches the store's banners and saves them, and the list it reads back
 * is handed to onBannersLoaded on the main thread.
 */
public abstract class PreloadTask extends BannersTask {

    public PreloadTask(Context context) {
        super(context);
    }

    public abstract void onBannersLoaded(List banners);

    @Override
    public void showBanners(List banners) {
        onBannersLoaded(banners);
    }
}
