/*
 * Callbacks for a load's start, finish and failure, plus an ActivityOptionsCompat result.
 */
package com.evrorex.mynewstand.views;

public interface GoldLoadCallback {


    void onLoadStarted();

    void onLoadFinished();

    void onLoadFailed();

    void onResult2(androidx.core.app.ActivityOptionsCompat data);
}
